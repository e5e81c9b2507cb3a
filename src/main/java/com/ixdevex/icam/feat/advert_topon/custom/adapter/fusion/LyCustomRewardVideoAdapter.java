/*
 * Adapts the ad SDK's rewarded video ads to AnyThink's custom rewarded-video adapter. A load reads
 * slot_id, waits for LyCustomInitManager to initialise the SDK, and then requests an ad. The
 * loaded RewardVideoAd is kept in mRewardVideoAd, which isAdReady, show and destory all use. SDK
 * interaction events are forwarded one to one to mImpressionListener. If startBiddingRequest has
 * set isC2SBidding first, a loaded ad is reported to mBiddingListener with its eCPM instead of to
 * mLoadListener. The mIsDestroyed flag covers an ad that arrives after destory.
 */
package com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.pelvavik.sdk.ads.AdSdk;
import com.pelvavik.sdk.ads.api.RewardVideoAd;
import com.pelvavik.sdk.ads.config.AdCode;
import com.pelvavik.sdk.ads.interfaces.FusionAdNative;

import java.util.Map;

public class LyCustomRewardVideoAdapter extends CustomRewardVideoAdapter {
    public static String TAG = "LyCustomRewardVideoAdapter";

    String mUnitId;
    RewardVideoAd mRewardVideoAd;
    /**
     * Set by destory and checked when a load finishes. It is volatile so the load callback sees
     * the write even if it runs on another thread.
     */
    volatile boolean mIsDestroyed = false;

    @Override
    public String getNetworkName() {
        return LyCustomInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return LyCustomInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo) {
        parseSlotId(serverInfo, localInfo);

        // A missing slot id fails without touching the SDK.
        if (TextUtils.isEmpty(mUnitId)) {
            notifyATLoadFail("", "Ly unitId is empty.");
            return;
        }

        // The ad request starts only after SDK init succeeds; an init failure becomes a load
        // failure with an empty code.
        LyCustomInitManager.getInstance().initSDK(context, serverInfo, new MediationInitCallback() {
            @Override
            public void onFail(String message) {
                notifyATLoadFail("", message);
            }

            @Override
            public void onSuccess() {
                startLoad(LyCustomRewardVideoAdapter.this, context, serverInfo);
            }
        });
    }

    @Override
    public void destory() {
        // The flag is set before the ad is released, so a load still in flight destroys its result
        // instead of storing it.
        mIsDestroyed = true;
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
            mRewardVideoAd = null;
        }
    }

    @Override
    public ATInitMediation getMediationInitManager() {
        return LyCustomInitManager.getInstance();
    }

    @Override
    public String getNetworkPlacementId() {
        return mUnitId;
    }

    @Override
    public boolean isAdReady() {
        // With no ad loaded, or after destory, this returns false; otherwise readiness is whatever
        // isValid reports.
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.isValid();
        }
        return false;
    }

    @Override
    public void show(Activity activity) {
        // Calling show before a successful load, or after destory, does nothing and reports no
        // error.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.showAd(activity);
        }
    }

    private void parseSlotId(Map<String, Object> serverInfo, Map<String, Object> localInfo) {
        // Only slot_id is read from serverInfo.
        mUnitId = ATInitMediation.getStringFromMap(serverInfo, "slot_id");
    }

    private void loadRewardVideoAd(Context context, Map<String, Object> serverInfo) {
        // The request carries only the slot id, with no size or count.
        AdCode adCode = new AdCode.Builder().setCodeId(mUnitId).build();

        AdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(adCode, new FusionAdNative.RewardVideoAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                notifyATLoadFail(String.valueOf(code), message);
            }

            @Override
            public void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd) {

                // A null ad is reported as a load failure.
                if (rewardVideoAd == null) {
                    notifyATLoadFail("", "Ly: ad had been destroy.");
                } else {

                    // If the adapter was destroyed while loading, the new ad is destroyed at once
                    // and no listener is told.
                    if (mIsDestroyed) {
                        rewardVideoAd.destroy();
                        return;
                    }

                    // The ad is stored before the listener is attached and before success is
                    // reported, so isAdReady and show can use it as soon as the framework hears of
                    // the load.
                    mRewardVideoAd = rewardVideoAd;

                    // Each SDK event maps to exactly one impression callback; onReward passes no
                    // part of the SDK's rewardInfo string.
                    mRewardVideoAd.setAdInteractionListener(new RewardVideoAd.AdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayStart();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayClicked();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdClosed();
                            }
                        }

                        @Override
                        public void onReward(String rewardInfo) {
                            if (mImpressionListener != null) {
                                mImpressionListener.onReward();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayEnd();
                            }
                        }
                    });

                    if(isC2SBidding) {
                        if(mBiddingListener != null) {
                            double ecpm = 0; //ECPM 为广告当前的预期收益，单位是人民币 分
                            if(mRewardVideoAd != null) {
                                ecpm = mRewardVideoAd.getEcpm();
                                LyBiddingNotice notice = new LyBiddingNotice(mRewardVideoAd);
                                // null is passed as the cached ad; the ad stays in mRewardVideoAd
                                // for show.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm,
                                        System.currentTimeMillis() + "", notice, ATAdConst.CURRENCY.RMB_CENT), null);
                            }
                        }
                    } else {
                        //load success
                        if(mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded();
                        }
                    }
                }
            }
        });
    }

    /**
     * Static entry point called from the init success callback; it forwards to loadRewardVideoAd.
     */
    public static void startLoad(LyCustomRewardVideoAdapter adapter, Context context, Map<String, Object> serverInfo) {
        adapter.loadRewardVideoAd(context,serverInfo);
    }

    /**
     * Read by the load callback; startBiddingRequest sets it before calling loadCustomNetworkAd,
     * so the result goes to the bidding listener.
     */
    boolean isC2SBidding = false;

    /**
     * 标记为C2S竞价并发起加载
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        isC2SBidding = true;
        loadCustomNetworkAd(context, serverInfo, localInfo);
        return true;
    }
}
