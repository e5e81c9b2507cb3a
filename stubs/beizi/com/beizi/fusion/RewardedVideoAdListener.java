package com.beizi.fusion;

/*
 * Stand-in for the BeiZi (fusion) ad SDK, which no registry serves. It keeps the init settings and
 * answers every load with no fill, as an ad service with nothing to show would.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdShown();

    void onRewardedVideoAdClosed();

    void onRewardedVideoClick();

    void onRewardedVideoComplete();

    void onRewarded();

    default void onRewardedVideoCacheSuccess() {
    }

    default void onRewardedVideoPlayError() {
    }
}
