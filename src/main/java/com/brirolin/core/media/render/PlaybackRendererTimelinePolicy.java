/*
 * Decides, without state, whether a frame is published, held until a seek target is reached, or
 * dropped as a step backwards, and what a frame timeout shows.
 */
package com.brirolin.core.media.render;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlaybackRendererTimelinePolicy {

    public enum Decision {
        WAIT_FOR_TARGET,
        DROP_REGRESSION,
        PUBLISH,
    }

    public enum TimeoutDecision {
        KEEP_SHARED_FAILURE_HIDDEN,
        SHOW_LOCAL_UNAVAILABLE,
        NONE,
    }

    @NotNull
    public static final PlaybackRendererTimelinePolicy INSTANCE = new PlaybackRendererTimelinePolicy();

    @NotNull
    public final Decision evaluate(long sourceDataUtc, @Nullable Long targetUtc, long lastRenderedUtc) {
        // A null or non-positive target skips this check; e.g. target 5000 with source 4000 waits.
        if (targetUtc != null && targetUtc > 0L && sourceDataUtc < targetUtc) {
            return Decision.WAIT_FOR_TARGET;
        }
        // A last rendered time of 0 or less means nothing is rendered yet, so no regression is
        // possible.
        if (lastRenderedUtc > 0L && sourceDataUtc < lastRenderedUtc) {
            return Decision.DROP_REGRESSION;
        }
        return Decision.PUBLISH;
    }

    @NotNull
    public final TimeoutDecision evaluateTimeout(boolean sharedMediaFailed, boolean localFrameUnavailable) {
        // A shared failure outranks a missing local frame.
        if (sharedMediaFailed) {
            return TimeoutDecision.KEEP_SHARED_FAILURE_HIDDEN;
        }
        if (localFrameUnavailable) {
            return TimeoutDecision.SHOW_LOCAL_UNAVAILABLE;
        }
        return TimeoutDecision.NONE;
    }
}
