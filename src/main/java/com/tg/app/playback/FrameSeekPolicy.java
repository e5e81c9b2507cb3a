/*
 * Turns one playback frame's state into a PlaybackDecision made of a dispatch flag, a second flag
 * and a reason string. decideFrameDispatch checks four things in order: the filter switch, whether
 * both UTC times are known, a warm-up exception for the first key frame after a seek, and a drop
 * test before the seek anchor. The last two use TimelapseFilesHelper time comparisons.
 */
package com.tg.app.playback;

import com.tg.oss.TimelapseFilesHelper;

public final class FrameSeekPolicy {

    public static PlaybackDecision decideFrameDispatch(boolean playbackFilterEnabled,
                                                     long frameUtcMs,
                                                     long seekAnchorUtcMs,
                                                     boolean firstKeyFrameAfterSeek) {
        if (!playbackFilterEnabled) {
            return PlaybackDecision.dispatchDecision(false, "filter_inactive");
        } else if (frameUtcMs <= 0 || seekAnchorUtcMs <= 0) {
            return PlaybackDecision.dispatchDecision(true, "utc_unresolved");
        } else if (firstKeyFrameAfterSeek && !TimelapseFilesHelper.shouldDropIFrameBeforeSeek(frameUtcMs, seekAnchorUtcMs)) {
            return PlaybackDecision.dispatchDecision(true, "warmup_keyframe");
        } else if (TimelapseFilesHelper.shouldDropFrameBeforeSeek(frameUtcMs, seekAnchorUtcMs)) {
            return PlaybackDecision.holdDecision(firstKeyFrameAfterSeek ? "warmup_keyframe" : "hold_before_seek");
        } else {
            return PlaybackDecision.dispatchDecision(false, "dispatch_ready");
        }
    }

    public static final class PlaybackDecision {
        public final boolean shouldDispatch;
        public final boolean shouldHold;
        public final String reason;

        public PlaybackDecision(boolean shouldDispatch, boolean shouldHold, String reason) {
            this.shouldDispatch = shouldDispatch;
            this.shouldHold = shouldHold;
            this.reason = reason;
        }

        public static PlaybackDecision holdDecision(String reason) {
            return new PlaybackDecision(false, true, reason);
        }

        /**
         * clearPendingHold is stored in shouldHold, so on a dispatch decision that field carries
         * this flag rather than a hold.
         */
        public static PlaybackDecision dispatchDecision(boolean clearPendingHold, String reason) {
            return new PlaybackDecision(true, clearPendingHold, reason);
        }

    }
}
