package com.brirolin.feature.media.source.control;

/**
 * Device storage playback moved on to the recording starting at time.
 */
public interface CameraPlaybackCallback {
    void onReceiveNextTime(long time);
}
