package com.tg.app.activity.device.ui.cameraview;

/**
 * What the playback view (time rule and controls) tells its fragment.
 */
public interface PlaybackViewListener {
    /** The time rule stopped at a time, in seconds of the day. */
    void onPlayTime(int time, boolean autoScrollRule, boolean isAutoClick);

    void onPlaybackPause();

    /** The time rule is being scrolled; the text is the time shown. */
    void onTimeScrolled(String timeStr);
}
