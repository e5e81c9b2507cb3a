package com.tg.data.media;

/**
 * Told when the device's playback moves on to the recording that starts at startTime.
 */
public interface OnICameraPlaybackListener {

    void receivePlaybackNext(long startTime);
}
