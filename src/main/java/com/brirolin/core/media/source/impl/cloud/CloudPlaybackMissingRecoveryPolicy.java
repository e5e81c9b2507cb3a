/*
 * Decides, from flags alone, what seek recovery does with a pending missing file: drop it, wait,
 * consume it, or fail the cursor. shouldReserve says whether a replacement should be reserved.
 */
package com.brirolin.core.media.source.impl.cloud;

import org.jetbrains.annotations.NotNull;

public final class CloudPlaybackMissingRecoveryPolicy {
    @NotNull
    public static final CloudPlaybackMissingRecoveryPolicy INSTANCE = new CloudPlaybackMissingRecoveryPolicy();

    public enum PendingDecision {
        DROP,
        WAIT,
        CONSUME,
        FAIL_CURSOR,
    }

    @NotNull
    public static PendingDecision evaluatePending(
            boolean seekActive,
            boolean hasPendingMissing,
            boolean isLastFile,
            boolean cursorFailed,
            boolean hasValidRecord,
            boolean preparingReplacement,
            boolean localReady,
            boolean replaceReserved) {
        // Each of these ends recovery before the record is checked, so a cursor that already
        // failed is dropped rather than failed again.
        if (!seekActive || !hasPendingMissing || isLastFile || cursorFailed) {
            return PendingDecision.DROP;
        }
        if (!hasValidRecord) {
            return PendingDecision.FAIL_CURSOR;
        }
        // A replacement being prepared, a local file ready, or an existing reservation each cause
        // a wait instead of consumption.
        if (preparingReplacement || localReady || replaceReserved) {
            return PendingDecision.WAIT;
        }
        return PendingDecision.CONSUME;
    }

    public static boolean shouldReserve(
            boolean seekActive,
            boolean hasPendingMissing,
            boolean hasValidRecord,
            boolean isLastFile,
            boolean cursorFailed,
            boolean replaceReserved) {
        // Holds under the same conditions that lead to WAIT or CONSUME, but is false while a
        // replacement is already reserved.
        return seekActive && hasPendingMissing && hasValidRecord && !isLastFile && !cursorFailed && !replaceReserved;
    }
}
