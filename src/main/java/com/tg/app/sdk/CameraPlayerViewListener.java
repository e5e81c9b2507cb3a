/*
 * Declares the callbacks a camera player view implementation receives: setup and refresh steps,
 * SurfaceTexture lifecycle events tagged with a videoBits value, incoming full and mini video
 * frames, zoom gestures and zoom label updates, and anchoring or floating extra views.
 */
package com.tg.app.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.tg.data.http.entity.AVFrames;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CameraPlayerViewListener {
    void init(@Nullable Context context);

    void updateView();

    void setListener();

    void updateListener();

    /**
     * Each texture callback carries videoBits with the surface, so one listener can tell apart the
     * surfaces it serves.
     */
    void surfaceTextureUpdated(int videoBits, @NotNull SurfaceTexture surface);

    boolean surfaceTextureDestroyed(int videoBits, @NotNull SurfaceTexture surface);

    void surfaceTextureSizeChanged(int videoBits, @NotNull SurfaceTexture surface, int width, int height);

    void surfaceTextureAvailable(int videoBits, @NotNull SurfaceTexture surface, int width, int height);

    /**
     * Full and mini frame data arrive through separate callbacks.
     */
    void receiveVideoData(@NotNull AVFrames avFrames);

    void receiveVideoMiniData(@NotNull AVFrames avFrames);

    void setBackgroundClick();

    void analogZoom(float scale, boolean displayScaleIsEnable, int screenWidth, int screenHeight, @Nullable String url);

    void analogOverZoom(float rawX, float rawY, int lastX, int lastY);

    void hideZoomTextView(int sx);

    void setZoomTextView(@Nullable String sx, int sy);

    void initView(@Nullable Context context);

    void playerViewHide();

    void setAnchorView(@Nullable View url);

    void setFloatView(@Nullable View view);
}
