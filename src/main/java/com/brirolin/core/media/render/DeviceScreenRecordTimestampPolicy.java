/*
 * Decides whether the jump between two video timestamps breaks continuity, and supplies a
 * timestamp for a frame that has none. Both methods are static and stateless, using the constants
 * as thresholds.
 */
package com.brirolin.core.media.render;

import org.jetbrains.annotations.NotNull;

public final class DeviceScreenRecordTimestampPolicy {
    public static final long syncToleranceMs = 500L;
    public static final long maxJumpMs = 10_000L;
    public static final long syntheticStepMs = 200L;
    @NotNull
    public static final DeviceScreenRecordTimestampPolicy INSTANCE = new DeviceScreenRecordTimestampPolicy();

    public static boolean isVideoTimestampDiscontinuous(
            long timestampDeltaMs,
            int previousZeroBasedIndex,
            int currentZeroBasedIndex,
            boolean currentIsKeyFrame,
            boolean hasReference) {
        // Any delta within 500 ms either way counts as continuous, whatever the indexes or
        // key-frame flag say.
        if (Math.abs(timestampDeltaMs) <= syncToleranceMs) {
            return false;
        }
        if (timestampDeltaMs < 0L) {
            return true;
        }
        // A forward jump beyond tolerance is accepted only at a key frame or with a reference, and
        // even then a skipped index or a jump over 10 s is a break; e.g. delta 3000 at a key frame
        // with indexes 4 then 5 gives false, but 4 then 7 gives true.
        boolean hasResetBoundary = currentIsKeyFrame || hasReference;
        // An index of zero on either side turns the gap check off.
        boolean hasKnownGap = previousZeroBasedIndex > 0
                && currentZeroBasedIndex > 0
                && currentZeroBasedIndex != previousZeroBasedIndex + 1;
        boolean hasLargeForwardJump = timestampDeltaMs > maxJumpMs;
        return !hasResetBoundary || hasKnownGap || hasLargeForwardJump;
    }

    public static long initialSyntheticTimestamp(long currentMs, long lastValidMs) {
        // A nonzero time is kept; zero becomes the last valid time plus 200 ms, or stays 0 when
        // there is none, e.g. 0 with last 1000 gives 1200.
        if (currentMs != 0L) {
            return currentMs;
        }
        return lastValidMs == 0L ? 0L : lastValidMs + syntheticStepMs;
    }
}
