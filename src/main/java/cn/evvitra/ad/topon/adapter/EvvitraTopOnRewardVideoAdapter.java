/*
 * Connects TopOn's custom reward video adapter contract to the Evvitra rewarded video SDK. The
 * plain load entry and the bidding entry both validate their inputs, read the slot id from the
 * server extras, initialise the Evvitra SDK config and hand off to startLoad. startLoad builds one
 * Evvitra ad object and a listener that turns each SDK event into a TopOn load, bidding or
 * impression callback. The fields price and rendered carry state between callbacks: load success
 * stores the price, and the later render success submits it as the bid and marks the ad ready.
 * isAdReady, show and destory all act on the ad object built by the latest startLoad.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.inland.core.reward.EvvitraRewardVideoListener;
import cn.evvitra.ad.inland.core.reward.EvvitraRewardedVideoAd;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

/**
 * @Description 激励视频适配器
 */
public class EvvitraTopOnRewardVideoAdapter extends CustomRewardVideoAdapter {

    /**
     * Replaced on every startLoad and set to null by destory; show and isAdReady act only while it
     * is non-null.
     */
    public EvvitraRewardedVideoAd rewardedVideoAd;

    // 激励视频广告位 id
    public String placementId;
    // 价格
    public double price;
    // 渲染成功
    public boolean rendered;

    /**
     * Non-bidding load path. A null context or serverExtra, or an empty slot id, becomes an error
     * string that is reported through notifyATLoadFail with an empty code. Any Throwable raised
     * along the way, including from startLoad, is reported the same way with its message.
     */
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            String error = "";
            if (context != null && serverExtra != null) {
                placementId = SlotIdExtractor.extractSlotId(serverExtra);
                if (!TextUtils.isEmpty(placementId)) {
                    // SDK setup gets the application context, while startLoad still gets the
                    // context exactly as passed in.
                    EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
                    LogEvvitra.e("EvvitraTopOnRewardVideoAdapter loadCustomNetworkAd");
                    LogEvvitra.e("EvvitraTopOnRewardVideoAdapter unit_id = " + placementId + " this=" + this);
                    startLoad(context, placementId);
                } else {
                    error = "The slot_ID of Evvitra can not be null.";
                }
            } else {
                error = "The context or serverExtra of Evvitra can not be null";
            }
            // error stays empty on the success path, so a failure is reported only when one of the
            // checks above has set it.
            if (!TextUtils.isEmpty(error)) {
                notifyATLoadFail("", error);
            }
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnRewardVideoAdapter loadCustomNetworkAd Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    /**
     * Always returns true, even when validation fails; such failures reach TopOn only through
     * notifyATLoadFail. The biddingListener argument is not used here, and the bid result is later
     * sent to the inherited mBiddingListener field.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        startBidding(context, serverExtra, localExtra);
        return true;
    }


    /**
     * Makes the same checks and the same hand-off as loadCustomNetworkAd; localExtra is accepted
     * but never read.
     */
    private void startBidding(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            String error = "";
            if (context != null && serverExtra != null) {
                placementId = SlotIdExtractor.extractSlotId(serverExtra);
                if (!TextUtils.isEmpty(placementId)) {
                    EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
                    LogEvvitra.e("EvvitraTopOnRewardVideoAdapter startBiddingRequest placementId=" + placementId + " this=" + this);
                    startLoad(context, placementId);
                } else {
                    error = "The slot_ID of Evvitra can not be null.";
                }
            } else {
                error = "The context or serverExtra of Evvitra can not be null";
            }
            if (!TextUtils.isEmpty(error)) {
                notifyATLoadFail("", error);
            }
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnRewardVideoAdapter startBid Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    /**
     * Builds the Evvitra slot config with the same fixed size, tolerate time and image scale for
     * every slot. It then creates a fresh ad object, attaches the listener and starts loading.
     */
    private void startLoad(Context context, String unitId) {
        LogEvvitra.e("EvvitraTopOnRewardVideoAdapter startLoad");
        EvvitraSlotConfig evvitraSlotConfig = new EvvitraSlotConfig.Builder().setSlotID(unitId)
                .setSize(1080, 1920).setTolerateTime(4).setImageScale(3).build();
        rewardedVideoAd = new EvvitraRewardedVideoAd(context, evvitraSlotConfig);
        rewardedVideoAd.setEvvitraRewardVideoListener(new EvvitraRewardVideoListener() {

            @Override
            public void onAdLoadSuccess(double ecpm) {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdLoadSuccess" + ecpm + " null!=mBiddingListener" + (mBiddingListener != null));
                int win = 0;
                // Divides the SDK's ecpm by 100 before storing it, so an ecpm of 1500 becomes a
                // price of 15.0; that is the value later submitted as the bid.
                price = ecpm / 100;
                if (rewardedVideoAd != null) {
                    // Sends notifyWinPrice to the SDK with 0 and OtherReason as soon as data
                    // loads, while the bid itself is not submitted to TopOn until render success.
                    rewardedVideoAd.notifyWinPrice(win, EvvitraBidderSource.OtherReason);
                }
                if (null != mLoadListener) {
                    // Signals only that data has loaded; readiness and the cache-loaded signal
                    // wait for onAdRenderSuccess.
                    mLoadListener.onAdDataLoaded();
                }
            }

            @Override
            public void onAdLoadFailure(EvvitraAdError adError) {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdLoadFailure" + adError.getCode() + adError.getDesc());
                // Load failures and render failures both go to notifyATLoadFail with the SDK's
                // code and description.
                notifyATLoadFail(adError.getCode(), adError.getDesc());
            }

            @Override
            public void onAdRenderSuccess() {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdRenderSuccess" + price);
                // Set before TopOn is notified, so any isAdReady call made from inside the
                // callbacks below already sees true.
                rendered = true;
                if (null != mBiddingListener) {
                    // Submits, in RMB, whatever price onAdLoadSuccess last stored, with a
                    // RewardVideoBiddingNotice to receive TopOn's outcome notices and null as the
                    // second argument.
                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, "", new RewardVideoBiddingNotice(), ATAdConst.CURRENCY.RMB), null);
                }
                if (null != mLoadListener) {
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onAdRenderFailure(EvvitraAdError adError) {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdRenderFailure" + adError.getCode() + adError.getDesc());
                notifyATLoadFail(adError.getCode(), adError.getDesc());
            }

            @Override
            public void onAdShowFailure(EvvitraAdError adError) {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdShowFailure");
                // Show failures and play failures both map to TopOn's play-failed callback. The
                // code and description are turned into strings by concatenation, so a null
                // description arrives as the text null.
                if (null != mImpressionListener) {
                    mImpressionListener.onRewardedVideoAdPlayFailed("" + adError.getCode(), "" + adError.getDesc());
                }
            }

            @Override
            public void onAdPlayFailure(EvvitraAdError adError) {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdRenderSuccess");
                if (null != mImpressionListener) {
                    mImpressionListener.onRewardedVideoAdPlayFailed("" + adError.getCode(), "" + adError.getDesc());
                }
            }

            @Override
            public void onAdExposure() {
                // TopOn receives the SDK's exposure event as play start; onVideoStart below only
                // logs.
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onRewardedVideoImpression");
                if (null != mImpressionListener) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onAdClick() {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdClick");
                if (null != mImpressionListener) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onVideoStart() {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onRewardedVideoAdStart");
            }


            @Override
            public void onVideoCompleted() {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onVideoCompleted");
                // Completion maps to play end, separately from onAdReward, which forwards
                // onReward.
                if (null != mImpressionListener) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                }
            }

            // A skip is only logged, and TopOn receives no callback for it.
            @Override
            public void onAdVideoSkip() {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdVideoSkip");
            }

            @Override
            public void onAdReward() {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdReward");
                if (null != mImpressionListener) {
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onAdClose() {
                LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  onAdClose");
                if (null != mImpressionListener) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }
        });
        // Reset before loadAd, not after, so a render success raised during loadAd is not
        // overwritten and a render from an earlier load cannot make this one look ready.
        rendered = false;
        rewardedVideoAd.loadAd();
        LogEvvitra.e("EvvitraTopOnRewardVideoAdapter loadRewardedVideo");
    }

    /**
     * Ready only once the current ad object has rendered; an ad that has loaded but not rendered,
     * or one cleared by destory, reports false.
     */
    @Override
    public boolean isAdReady() {
        if (rewardedVideoAd != null && rendered) {
            LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  isAdReady() return true");
            return true;
        } else {
            LogEvvitra.e("EvvitraTopOnRewardVideoAdapter isAdReady=false");
            return false;
        }
    }

    /**
     * Does nothing when the ad is not ready, and raises no TopOn callback in that case.
     */
    @Override
    public void show(Activity activity) {
        LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  show mEvvitraRewardedVideoAd != null" + (rewardedVideoAd != null) + "isAdReady()=" + isAdReady());
        if (rewardedVideoAd != null && isAdReady()) {
            rewardedVideoAd.showAd(activity);
        }
    }

    /**
     * Detaches the listener before destroying, so later SDK events have no listener here to reach.
     * It then drops the reference, so isAdReady returns false. Exceptions from the SDK are logged
     * and swallowed.
     */
    @Override
    public void destory() {
        LogEvvitra.e("EvvitraTopOnRewardVideoAdapter  destory");
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.setEvvitraRewardVideoListener(null);
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
        } catch (Exception exception) {
            LogEvvitra.e("EvvitraTopOnRewardVideoAdapter destory Exception=" + exception.getMessage());
        }
    }

    /**
     * Name, version and consent are all delegated to the shared EvvitraTopOnInitManager instance.
     */
    @Override
    public String getNetworkName() {
        return EvvitraTopOnInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return EvvitraTopOnInitManager.getInstance().getNetworkVersion();
    }

    /**
     * Returns the slot id from the last load or bid request, or null before the first one, since
     * the field has no initialiser.
     */
    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isUserDataConsent, boolean isEURegionUser) {
        return EvvitraTopOnInitManager.getInstance().setUserDataConsent(context, isUserDataConsent, isEURegionUser);
    }

}
