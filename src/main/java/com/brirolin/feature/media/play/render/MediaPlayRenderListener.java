package com.brirolin.feature.media.play.render;

/**
 * Rendering events of a media play combination.
 */
public interface MediaPlayRenderListener {
    void onVideoPlayStateChanged(boolean started);

    void onVideoFirstFrameRendered();

    void onVideoSizeChanged(int width, int height, boolean swapped);
}
