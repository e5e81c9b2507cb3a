package com.tg.data.media;

/**
 * The wait before the next video frame is shown.
 */
public final class VideoPlaybackDelayHelper {

    private VideoPlaybackDelayHelper() {
    }

    /**
     * The frame interval shortened by the play speed. A cloud time-lapse file already carries
     * time-lapse timestamps, so its interval is used as it is.
     */
    public static long resolveScheduledDelayMs(boolean cloudTimelapse, long frameIntervalMs, int speed) {
        long interval = Math.max(0L, frameIntervalMs);
        if (cloudTimelapse || speed <= 1) {
            return interval;
        }
        return interval / speed;
    }

    /** Frames of a seek's preroll are shown without waiting. */
    public static long resolveSeekPrerollDelayMs(boolean preroll, long scheduledDelayMs) {
        return preroll ? 0L : scheduledDelayMs;
    }
}
