/*
 * Gives the pending seek time clamped to at least 0 when a seek is pending, and 0 otherwise, so a
 * negative pending time also yields 0.
 */
package com.brirolin.core.media.source.impl.cloud;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class CloudPlaybackSeekGateTargetPolicy {
    @NotNull
    public static final CloudPlaybackSeekGateTargetPolicy INSTANCE = new CloudPlaybackSeekGateTargetPolicy();

    public static long targetUtcMs(boolean hasPendingSeek, long pendingUtc) {
        if (hasPendingSeek) {
            return RangesKt.coerceAtLeast(pendingUtc, 0L);
        }
        return 0L;
    }
}
