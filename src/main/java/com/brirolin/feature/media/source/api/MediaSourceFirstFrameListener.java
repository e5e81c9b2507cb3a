package com.brirolin.feature.media.source.api;

/**
 * The first frame of a media source arrived.
 */
public interface MediaSourceFirstFrameListener {
    void onReceiveFirstFrame();
}
