/*
 * Lets a capture expose direct-preview details, which may be null, and accept a SurfaceTexture to
 * preview into, which may also be null.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import android.graphics.SurfaceTexture;

import org.jetbrains.annotations.Nullable;

public interface DirectPreviewCapture {
    @Nullable
    DirectPreviewInfo directPreviewInfo();

    void setPreviewSurface(@Nullable SurfaceTexture surface);
}
