package com.pribefen.android.core.reward;

import com.pribefen.android.model.YFAdError;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. Reward-video events.
 */
public interface YFRewardVideoListener {
    void onAdSuccess();

    void onAdFailed(YFAdError error);

    void onAdExposure();

    void onAdClicked();

    void onAdClosed();

    void onAdRenderFailed();

    void onVideoCached();

    void onVideoCacheFailed();

    void onVideoComplete();

    void onVideoSkip();

    void onRewardServerInf(YFRewardServerCallBackInf info);
}
