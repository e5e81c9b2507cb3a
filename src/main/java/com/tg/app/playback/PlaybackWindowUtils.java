/*
 * Static tests of a UTC millisecond time against a window end, where zero or negative values count
 * as unknown, plus a readiness check for anchoring.
 */
package com.tg.app.playback;

public final class PlaybackWindowUtils {

    /**
     * Exact negation of isInsideWindow; for example, end 1000 with time 1000 counts as outside.
     */
    public static boolean isOutsideWindow(long utcTimeMs, long windowEndMs) {
        if (windowEndMs <= 0) {
            return true;
        }
        if (utcTimeMs <= 0) {
            return true;
        }
        return utcTimeMs >= windowEndMs;
    }

    public static boolean isInsideWindow(long utcTimeMs, long windowEndMs) {
        return windowEndMs > 0 && utcTimeMs > 0 && utcTimeMs < windowEndMs;
    }

    public static boolean isReadyToAnchor(boolean endReached, long seekAnchorUtcMs, boolean isShowFrame, boolean isFrameHeld) {
        return endReached && seekAnchorUtcMs > 0 && isShowFrame && !isFrameHeld;
    }
}
