/*
 * Bridges the network SDK's rewarded video ads into the mediation framework's
 * CustomRewardVideoAdapter. loadCustomNetworkAd and startBiddingRequest both read appid and unitid
 * from the server map and hand startLoadAds to YFUtil.switchMainThread. startLoadAds initialises
 * the SDK, builds a YFAdRewardAds with this adapter as its listener, and calls loadOnly. The SDK
 * answers through the YFRewardVideoListener callbacks. Load outcomes go to the bidding listener if
 * startLoadAds received one, and to mLoadListener otherwise, while playback and reward events go
 * to mImpressionListener.
 */
package com.pribefen.android.taku.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.pribefen.android.core.reward.YFAdRewardAds;
import com.pribefen.android.core.reward.YFRewardServerCallBackInf;
import com.pribefen.android.core.reward.YFRewardVideoListener;
import com.pribefen.android.model.YFAdError;
import com.pribefen.android.utils.YFLog;
import com.pribefen.android.utils.YFUtil;

import java.util.Map;
import java.util.UUID;

/**
 * 类说明：激励广告适配器
 */
public class YFRewardVideoAdapter extends CustomRewardVideoAdapter implements YFRewardVideoListener {

    private static final String TAG = "YFRewardVideoAdapter";
    /**
     * Rebuilt on every startLoadAds call, replacing any earlier instance; it is null until the
     * first load, which is why isAdReady, show and destory check it.
     */
    private YFAdRewardAds fcAdReward;

    /**
     * Set only by startBiddingRequest from the local map's "user_id"; a plain load uses whatever
     * an earlier bidding request left here, or nothing.
     */
    private String userId;
    private String appid, mUnitid;

    /**
     * Null for a plain load and set for a bidding load; every load-result callback branches on it
     * to choose where to report.
     */
    private ATBiddingListener biddingListener;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> map, Map<String, Object> map1) {
        if (map.containsKey("unitid")) {
            appid = (String) map.get("appid");
            mUnitid = (String) map.get("unitid");
            // Passes null as the bidding listener, so load results from this request go to
            // mLoadListener.
            YFUtil.switchMainThread("reward",()->startLoadAds(context,map1,null));
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "appid or unitid is empty!");
            }
        }
    }

    private void startLoadAds(Context context, Map<String, Object> map1,ATBiddingListener listener) {
        YFLog.info("YFRewardVideoAdapter startLoadAds");
        // Stored before loadOnly so that the callbacks triggered by this load see which reporting
        // path applies.
        this.biddingListener = listener;
        YFInitManager.getInstance().initSDK(context, appid);
        // A null or empty userId is replaced by a one-space string before it reaches the SDK.
        fcAdReward = new YFAdRewardAds(context, this,
                TextUtils.isEmpty(userId) ? " " : userId);
        fcAdReward.loadOnly(mUnitid);
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> map, Map<String, Object> localMap, ATBiddingListener listener) {
        try {
            // Any throw here, for example toString on a null value, is caught and logged; userId
            // keeps its old value and bidding still goes ahead.
            if (localMap.containsKey("user_id")) {
                userId = localMap.get("user_id").toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (map.containsKey("unitid")) {
            appid = (String) map.get("appid");
            mUnitid = (String) map.get("unitid");
            // Passes the bidding listener through, so onVideoCached reports a price instead of
            // calling onAdCacheLoaded.
            YFUtil.switchMainThread("reward",()->startLoadAds(context,localMap,listener));
        } else {
            if (listener != null) {
                listener.onC2SBiddingResultWithCache(ATBiddingResult.fail("appid or unitid is empty!"), null);
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "appid or unitid is empty!");
            }
        }
        YFLog.debug(TAG + " startBiddingRequest appid_" + appid + ",mUnitid_" + mUnitid);
        // This returns true even when "unitid" is missing. In that case the error goes to the
        // bidding listener, or to mLoadListener when there is none.
        return true;
    }

    @Override
    public String getNetworkPlacementId() {
        return mUnitid;
    }

    @Override
    public String getNetworkSDKVersion() {
        return YFInitManager.sdkVersion;
    }

    @Override
    public String getNetworkName() {
        return YFInitManager.networkName;
    }

    @Override
    public boolean isAdReady() {
        // False before any load; after that it reflects whatever the SDK object reports.
        return fcAdReward != null && fcAdReward.isReady();
    }

    @Override
    public void destory() {
        YFLog.debug(TAG + " destroy");
        if(fcAdReward != null){
            fcAdReward.destroy();
        }
    }

    @Override
    public void show(Activity activity) {
        if (fcAdReward != null) {
            fcAdReward.showAds(activity);
        }
    }

    @Override
    public void onAdExposure() {
        YFLog.debug(TAG + " onAdExposure");
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayStart();
        }
    }

    @Override
    public void onAdClosed() {
        YFLog.debug(TAG + " onAdClosed");
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onAdClicked() {
        YFLog.debug(TAG + " onAdClicked");
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayClicked();
        }
    }

    @Override
    public void onAdFailed(YFAdError e) {
        YFLog.debug(TAG + " onAdFailed "+ e.toString());
        // During bidding only the message goes into the failed bidding result; a plain load passes
        // both code and message to mLoadListener.
        if(biddingListener != null) {
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(e.msg),null);
        }else{
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(e.code, e.msg);
            }
        }
    }

    @Override
    public void onAdSuccess() {
        // Only logs; for rewarded video, a load counts as finished once the video is cached.
        YFLog.debug(TAG + " onAdSuccess");
    }

    @Override
    public void onVideoSkip() {

    }

    @Override
    public void onVideoComplete() {
        YFLog.debug(TAG + " onVideoComplete");
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayEnd();
        }
    }

    @Override
    public void onVideoCached() {
        YFLog.debug(TAG + " onVideoCached");
        // During a bidding load, the price from getEcpm is reported as RMB cents with a fresh
        // random request id.
        if(biddingListener != null && fcAdReward != null) {
            long ecpm = fcAdReward.getEcpm();
            YFLog.debug(TAG + " ecpm : " + ecpm);

            // Negative prices are clamped, so -1 is reported as 0.
            if(ecpm < 0){
                ecpm = 0;
            }
            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
            String requestId = UUID.randomUUID().toString();
            ATBiddingResult result = ATBiddingResult.success(ecpm,requestId,null,currency);
            if(biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(result, null);
            }
        }else{
            // Without a bidding listener, or while fcAdReward is null, caching counts as a
            // finished plain load.
            if (mLoadListener != null) {
                mLoadListener.onAdCacheLoaded();
            }
        }
    }

    @Override
    public void onAdRenderFailed() {
        YFLog.debug(TAG + " onAdRenderFailed");
        if (mImpressionListener != null) {
            mImpressionListener.onRewardFailed();
        }
    }

    @Override
    public void onVideoCacheFailed() {
        YFLog.debug(TAG + " onVideoCacheFailed");
        // Routed the same way as onAdFailed, with a fixed message and an empty code.
        if (biddingListener != null) {
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("video cache failed"), null);
        } else if (mLoadListener != null) {
            mLoadListener.onAdLoadError("", "video cache failed");
        }
    }

    @Override
    public void onRewardServerInf(YFRewardServerCallBackInf yfRewardServerCallBackInf) {
        YFLog.debug(TAG + " onRewardServerInf");
        if (mImpressionListener != null) {
            // The reward is passed to the impression listener on this server-side callback, not on
            // onVideoComplete.
            mImpressionListener.onReward();
        }
    }
}
