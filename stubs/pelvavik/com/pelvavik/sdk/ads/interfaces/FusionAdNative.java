package com.pelvavik.sdk.ads.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.pelvavik.sdk.ads.api.FeedAd;
import com.pelvavik.sdk.ads.api.NativeExpressAd;
import com.pelvavik.sdk.ads.api.RewardVideoAd;
import com.pelvavik.sdk.ads.api.SplashAd;
import com.pelvavik.sdk.ads.config.AdCode;

import java.util.List;

/*
 * Stand-in for the pelvavik fusion ad SDK, which no registry serves. Load requests; every one is answered with no fill.
 */
public class FusionAdNative {
    public static final int NO_FILL = 20001;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface SplashAdLoadListener {
        void onError(int code, String message);

        void onSplashAdLoad(SplashAd splashAd);
    }

    public interface RewardVideoAdLoadListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd);
    }

    public interface FeedAdLoadListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<FeedAd> ads);
    }

    public interface NativeExpressAdLoadListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<NativeExpressAd> ads);
    }

    public void loadSplashAd(AdCode code, SplashAdLoadListener listener) {
        MAIN.post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }

    public void loadRewardVideoAd(AdCode code, RewardVideoAdLoadListener listener) {
        MAIN.post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }

    public void loadFeedAd(AdCode code, FeedAdLoadListener listener) {
        MAIN.post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }

    public void loadNativeExpressAd(AdCode code, NativeExpressAdLoadListener listener) {
        MAIN.post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }
}
