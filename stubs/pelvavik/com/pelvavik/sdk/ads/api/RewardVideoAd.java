package com.pelvavik.sdk.ads.api;

import android.app.Activity;

/*
 * Stand-in for the pelvavik fusion ad SDK, which no registry serves. Ad objects as the SDK hands them out; the stand-in never creates one.
 */
public interface RewardVideoAd {
    interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdClose();

        void onVideoComplete();

        void onReward(String rewardInfo);
    }

    void setAdInteractionListener(AdInteractionListener listener);

    double getEcpm();

    boolean isValid();

    void showAd(Activity activity);

    void destroy();
}
