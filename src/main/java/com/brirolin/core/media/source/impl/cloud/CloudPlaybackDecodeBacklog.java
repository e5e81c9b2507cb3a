/*
 * Counts files queued for decoding under the object lock. enqueueFile and completeFile return the
 * new count. completeFile never goes below zero, so an extra completion on an empty backlog leaves
 * 0.
 */
package com.brirolin.core.media.source.impl.cloud;

import kotlin.ranges.RangesKt;

public final class CloudPlaybackDecodeBacklog {
    public int pendingCount;

    public final synchronized int enqueueFile() {
        return ++pendingCount;
    }

    public final synchronized int completeFile() {
        return pendingCount = RangesKt.coerceAtLeast(pendingCount - 1, 0);
    }

    public final synchronized int count() {
        return pendingCount;
    }

    public final synchronized boolean hasPending() {
        return pendingCount > 0;
    }

    public final synchronized void clear() {
        pendingCount = 0;
    }
}
