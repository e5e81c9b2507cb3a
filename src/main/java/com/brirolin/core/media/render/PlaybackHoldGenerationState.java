/*
 * Coordinates one held-frame capture per generation. requestHold tells the caller to start a
 * capture, wait for one in flight, reuse a finished one, or ignore a stale request.
 * completeCapture and cancelCapture act only while that generation's capture is still outstanding.
 * release and releaseUnconditionally drop the hold. Both fields are guarded by the object lock.
 */
package com.brirolin.core.media.render;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlaybackHoldGenerationState {
    public enum HoldRequest {
        CAPTURE,
        CAPTURE_ALREADY_REQUESTED,
        REUSE,
        IGNORE_STALE,
    }

    @Nullable
    public Long pendingGeneration;
    public boolean captureCompleted;

    @NotNull
    public final synchronized HoldRequest requestHold(long generation) {
        if (pendingGeneration == null) {
            pendingGeneration = generation;
            captureCompleted = false;
            return HoldRequest.CAPTURE;
        }
        // Generations move only forward, so one lower than the pending generation is stale.
        if (generation < pendingGeneration) {
            return HoldRequest.IGNORE_STALE;
        }
        // A finished capture is handed to an equal or newer generation instead of capturing again;
        // e.g. pending 3 completed, then a request for 5 returns REUSE and pending becomes 5.
        if (captureCompleted) {
            pendingGeneration = generation;
            return HoldRequest.REUSE;
        }
        if (generation == pendingGeneration) {
            return HoldRequest.CAPTURE_ALREADY_REQUESTED;
        }
        // A newer generation replaces one still capturing, so completeCapture for the old
        // generation then returns false.
        pendingGeneration = generation;
        return HoldRequest.CAPTURE;
    }

    public final synchronized boolean completeCapture(long generation) {
        if (!isCaptureRequested(generation)) {
            return false;
        }
        captureCompleted = true;
        return true;
    }

    public final synchronized boolean cancelCapture(long generation) {
        if (!isCaptureRequested(generation)) {
            return false;
        }
        pendingGeneration = null;
        captureCompleted = false;
        return true;
    }

    public final synchronized boolean release(long generation) {
        // Unlike cancelCapture, this also clears a capture that has already completed.
        if (pendingGeneration == null || pendingGeneration != generation) {
            return false;
        }
        pendingGeneration = null;
        captureCompleted = false;
        return true;
    }

    public final synchronized void releaseUnconditionally() {
        pendingGeneration = null;
        captureCompleted = false;
    }

    @Nullable
    public final synchronized Long activeGeneration() {
        return pendingGeneration;
    }

    public final synchronized boolean isCaptureRequested(long generation) {
        return pendingGeneration != null && pendingGeneration == generation && !captureCompleted;
    }
}
