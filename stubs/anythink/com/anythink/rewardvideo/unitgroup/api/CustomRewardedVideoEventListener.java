package com.anythink.rewardvideo.unitgroup.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. How a custom reward-video adapter reports show events.
 */
public interface CustomRewardedVideoEventListener {
    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayClicked();

    void onReward();

    default void onRewardFailed() {
    }
}
