/*
 * Maps an event's flags to one of four message cloud-video playback modes in a fixed priority
 * order.
 */
package com.tg.app.playback;

/**
 * 消息云录像回放模式策略。
 */
public final class MessageCloudRewardPlaybackPolicy {

    public enum PlaybackMode {
        IMAGE_ONLY,
        WAITING_FOR_AD_CONFIG,
        REWARD_UNLOCK,
        ORIGINAL_VIDEO
    }

    public static PlaybackMode resolve(boolean adConfigFetched,
                                       boolean rewardPlaySystemAdEnabled,
                                       boolean unlocked) {
        // This overload always passes isAigc as true, so it never yields IMAGE_ONLY.
        return resolve(true, adConfigFetched, rewardPlaySystemAdEnabled, unlocked);
    }

    public static PlaybackMode resolve(boolean isAigc,
                                       boolean adConfigFetched,
                                       boolean rewardPlaySystemAdEnabled,
                                       boolean unlocked) {
        // Priority order: non-AIGC returns image only, then an unlock returns the original video,
        // then an enabled reward ad requires unlocking. A fetched config without reward falls back
        // to the original video, and anything else waits for the config.
        if (!isAigc) {
            return PlaybackMode.IMAGE_ONLY;
        }
        if (unlocked) {
            return PlaybackMode.ORIGINAL_VIDEO;
        }
        if (rewardPlaySystemAdEnabled) {
            return PlaybackMode.REWARD_UNLOCK;
        }
        if (adConfigFetched) {
            return PlaybackMode.ORIGINAL_VIDEO;
        }
        return PlaybackMode.WAITING_FOR_AD_CONFIG;
    }
}
