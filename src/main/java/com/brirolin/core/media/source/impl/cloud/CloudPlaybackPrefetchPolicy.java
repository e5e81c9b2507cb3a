/*
 * Stateless helpers that work out the next fetch index from the playback position, whether seek
 * recovery may start, and when the playback end may be emitted.
 */
package com.brirolin.core.media.source.impl.cloud;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudPlaybackPrefetchPolicy {
    public static final long windowMs = 2_000L;

    @NotNull
    public static final CloudPlaybackPrefetchPolicy INSTANCE = new CloudPlaybackPrefetchPolicy();

    /**
     * Rounds up for a positive numerator and gives 0 otherwise; assumes a positive denominator,
     * e.g. ceilDiv(4500, 2000) is 3.
     */
    public static long ceilDiv(long numerator, long denominator) {
        boolean positiveNumerator = numerator > 0L;
        return positiveNumerator ? (numerator + denominator - 1) / denominator : 0L;
    }

    @Nullable
    public static Long nextFetchDelayMs(long playbackPositionMs, int maxFileDurationMs, long totalDurationMs) {
        // Clamping keeps the divisor at least 1 and treats negative positions as 0.
        long safeDurationMs = RangesKt.coerceAtLeast(maxFileDurationMs, 1);
        long safePositionMs = RangesKt.coerceAtLeast(playbackPositionMs, 0L);
        long safeTotalDurationMs = RangesKt.coerceAtLeast(totalDurationMs, 1L);
        long currentIntervalMs = safeDurationMs;
        long retentionWindowMs = 2_000L * currentIntervalMs;
        // Null once the position passes the total plus the window; e.g. a 1 ms file duration gives
        // a 2000 ms window, and position 5000 with total 60000 yields ceilDiv(3000, 1) = 3000.
        if (safePositionMs >= safeTotalDurationMs + retentionWindowMs) {
            return null;
        }
        long nextStartMs = RangesKt.coerceAtLeast(safePositionMs - retentionWindowMs, 0L);
        return ceilDiv(nextStartMs, currentIntervalMs);
    }

    public static boolean canAttemptSeekRecovery(
            boolean seekTargetPresent,
            boolean videoReady,
            boolean pendingInitialSeek,
            boolean hasRecord,
            boolean currentFileFailed) {
        return seekTargetPresent && videoReady && !pendingInitialSeek && hasRecord && !currentFileFailed;
    }

    public static boolean shouldEmitEnd(
            boolean playbackEndRequested,
            boolean hasPendingFile,
            boolean downloaderRunning,
            boolean downloaderBusy,
            int queuedMapCount,
            boolean alreadyEmitted) {
        // The end is emitted only when it was requested, nothing is pending, queued or running,
        // and it was not emitted before.
        if (!playbackEndRequested || hasPendingFile
                || downloaderRunning || downloaderBusy
                || queuedMapCount != 0 || alreadyEmitted) {
            return false;
        }
        return true;
    }
}
