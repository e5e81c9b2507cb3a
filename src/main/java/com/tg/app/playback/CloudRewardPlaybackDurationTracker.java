/*
 * Counts real playback progress in milliseconds from a stream of position updates. Small forward
 * steps accumulate in pendingPlaybackMs and are released in chunks capped by the caller's
 * available amount. settle releases the remainder, and reset clears the anchor and pending time
 * for a new session.
 */
package com.tg.app.playback;

/**
 * 云资源看视频真实播放耗时节拍器。
 */
public final class CloudRewardPlaybackDurationTracker {

    public static final long MAX_STEP_MS = 10_000L;

    public static final long MIN_SETTLE_MS = 1_000L;

    public long lastPlaybackPositionMs = -1L;

    public long pendingPlaybackMs;

    public long getLastPlaybackPositionMs() {
        return lastPlaybackPositionMs;
    }

    public void reset() {
        lastPlaybackPositionMs = -1L;
        pendingPlaybackMs = 0L;
    }

    public long update(long playbackPositionMs, long availablePlaybackMs) {
        // Non-positive inputs return 0 and leave all state untouched.
        if (playbackPositionMs <= 0 || availablePlaybackMs <= 0) {
            return 0L;
        }
        // The first valid position only sets the anchor and counts nothing.
        if (lastPlaybackPositionMs < 0) {
            lastPlaybackPositionMs = playbackPositionMs;
            return 0L;
        }
        // Backward or repeated positions count nothing and leave the anchor at the higher value.
        if (playbackPositionMs <= lastPlaybackPositionMs) {
            return 0L;
        }

        long deltaMs = playbackPositionMs - lastPlaybackPositionMs;
        lastPlaybackPositionMs = playbackPositionMs;
        // A jump over 10 s moves the anchor but is not counted. Only time already pending is
        // released.
        if (deltaMs > MAX_STEP_MS) {
            return drainPendingMs(availablePlaybackMs);
        }

        pendingPlaybackMs += deltaMs;
        // Release waits until at least 1 s is pending, or until pending reaches the available
        // amount. For example, last 5000 and position 5400 with 3000 available returns 0, then
        // position 6100 returns 1100.
        if (pendingPlaybackMs < MIN_SETTLE_MS && pendingPlaybackMs < availablePlaybackMs) {
            return 0L;
        }
        return drainPendingMs(availablePlaybackMs);
    }

    public long settle(long availablePlaybackMs) {
        if (availablePlaybackMs <= 0) {
            // With nothing available, pending time is discarded rather than carried over.
            pendingPlaybackMs = 0L;
            return 0L;
        }
        return drainPendingMs(availablePlaybackMs);
    }

    public final long drainPendingMs(long availablePlaybackMs) {
        // Whatever exceeds the available amount stays pending. For example, 1100 pending with 500
        // available returns 500 and keeps 600.
        long settledMs = Math.min(pendingPlaybackMs, availablePlaybackMs);
        pendingPlaybackMs -= settledMs;
        return settledMs;
    }
}
