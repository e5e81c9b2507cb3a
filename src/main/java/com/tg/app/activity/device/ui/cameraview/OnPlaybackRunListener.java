package com.tg.app.activity.device.ui.cameraview;

/**
 * Tells a host when playback runs or stops.
 */
public interface OnPlaybackRunListener {
    /** Playback runs; isJump is true when it jumped over a gap. */
    void onPlaybackRun(boolean isJump);

    void onStopPlayback();
}
