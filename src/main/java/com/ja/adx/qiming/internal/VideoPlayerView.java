package com.ja.adx.qiming.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * A video player view: a texture view that shows what the {@link BasePlayer} plays, centred and
 * fitted to the video's shape on the player's background colour. The player is made when the
 * view is built; subclasses give it its source.
 */
public abstract class VideoPlayerView extends FrameLayout implements BasePlayer.PlayerEventListener,
        TextureView.SurfaceTextureListener {
    public BasePlayer player;
    public TextureView textureView;
    public Surface surface;
    /** The video's width and height, 0 until the player reports them. */
    public int[] videoSize = {0, 0};
    public int backgroundColor = Color.BLACK;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayerView();
    }

    public void initPlayerView() {
        setBackgroundColor(backgroundColor);
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player = new AndroidVideoPlayer(getContext());
        player.setPlayerEventListener(this);
        player.createPlayer();
    }

    public void setPlayerBackgroundColor(int color) {
        backgroundColor = color;
        setBackgroundColor(color);
    }

    /** Releases the player and its surface; the view shows nothing more. */
    public void onRelease() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onSizeChanged(w, h);
    }

    /** The view's new size; fits the video into it. */
    public void onSizeChanged(int w, int h) {
        fitVideo(w, h);
    }

    public final void fitVideo(int width, int height) {
        if (videoSize[0] <= 0 || videoSize[1] <= 0 || width <= 0 || height <= 0) {
            return;
        }
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        if ((long) width * videoSize[1] > (long) height * videoSize[0]) {
            params.height = height;
            params.width = height * videoSize[0] / videoSize[1];
        } else {
            params.width = width;
            params.height = width * videoSize[1] / videoSize[0];
        }
        textureView.setLayoutParams(params);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoSize[0] = width;
        videoSize[1] = height;
        fitVideo(getWidth(), getHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onPrepared() {
    }
}
