package com.tg.raldavo;

/**
 * Advertisement debug mocks. Driven by a single master switch so that enabling or
 * disabling everything stays in one place.
 */
public final class RewardAdDebugConfig {

    /**
     * Global switch for mock data.
     */
    public static final boolean ENABLE_REWARD_AD_DEBUG = false;

    /**
     * Every mock flag copies the master switch. It is a compile-time constant, so while it is
     * false the mock branches never run.
     */
    public static final boolean ENABLE_BANNER_MOCK = ENABLE_REWARD_AD_DEBUG;
    public static final boolean ENABLE_VIDEO_MOCK = ENABLE_REWARD_AD_DEBUG;
    public static final boolean ENABLE_CLAIM_MOCK = ENABLE_REWARD_AD_DEBUG;
    public static final boolean ENABLE_AUTO_CLAIM_ON_BANNER = ENABLE_REWARD_AD_DEBUG;

    public static boolean isBannerMockEnabled() {
        return ENABLE_BANNER_MOCK;
    }

    public static boolean isVideoMockEnabled() {
        return ENABLE_VIDEO_MOCK;
    }

    public static boolean isClaimMockEnabled() {
        return ENABLE_CLAIM_MOCK;
    }

    public static boolean isAutoClaimOnBannerEnabled() {
        // Auto-claim also needs the banner mock.
        return ENABLE_AUTO_CLAIM_ON_BANNER && ENABLE_BANNER_MOCK;
    }
}
