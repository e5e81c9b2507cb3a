/*
 * Decides how a source that ran out completes, and whether a recovery that never moved playback
 * should fail.
 */
package com.brirolin.core.media.source.impl.cloud;

import org.jetbrains.annotations.NotNull;

public final class CloudPlaybackSourceCompletionPolicy {
    @NotNull
    public static final CloudPlaybackSourceCompletionPolicy INSTANCE = new CloudPlaybackSourceCompletionPolicy();

    public enum Decision {
        COMPLETE,
        WAIT_FOR_RENDER,
        FAIL_SEEK,
    }

    @NotNull
    public static Decision evaluate(boolean expectedTerminal, long targetDisplayTime, long renderedDisplayTime) {
        // A non-terminal end completes at once. A terminal end waits for rendering only if
        // rendering reached a positive target; e.g. target 8000 with 8000 rendered waits, while
        // 7000 rendered or target 0 fails the seek.
        if (!expectedTerminal) {
            return Decision.COMPLETE;
        }
        if (targetDisplayTime > 0 && renderedDisplayTime >= targetDisplayTime) {
            return Decision.WAIT_FOR_RENDER;
        }
        return Decision.FAIL_SEEK;
    }

    public static boolean shouldFailUnadvancedRecovery(
            boolean recoveryAttempt,
            boolean seeking,
            boolean playbackClockAdvanced,
            boolean lastFrameRendered) {
        return recoveryAttempt && seeking && !playbackClockAdvanced && !lastFrameRendered;
    }
}
