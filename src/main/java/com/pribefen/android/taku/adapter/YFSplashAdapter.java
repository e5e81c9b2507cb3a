/*
 * Bridges the network SDK's splash ads into the mediation framework's CustomSplashAdapter.
 * loadCustomNetworkAd and startBiddingRequest both require appid and unitid, then schedule
 * startLoadAds through YFUtil.switchMainThread. startLoadAds reads optional pixel sizes from the
 * local map, initialises the SDK, creates a YFAdSplashAds with this adapter as its listener, and
 * calls loadOnly. onAdSuccess and onAdFailed report to the bidding listener when one was passed,
 * and to mLoadListener otherwise. show later places the ad in the caller's container, and
 * exposure, click, close and render failure go to mImpressionListener.
 */
package com.pribefen.android.taku.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ErrorCode;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.pribefen.android.core.splash.YFAdSplashAds;
import com.pribefen.android.core.splash.YFSplashListener;
import com.pribefen.android.libs.utils.ActivityUtils;
import com.pribefen.android.model.YFAdError;
import com.pribefen.android.utils.ScreenUtil;
import com.pribefen.android.utils.YFLog;
import com.pribefen.android.utils.YFUtil;

import java.util.Map;
import java.util.UUID;

/**
 * 类说明：开屏广告适配器
 */
public class YFSplashAdapter extends CustomSplashAdapter implements YFSplashListener {
    private static final String TAG = "YFSplashAdapter";
    private String appid, mUnitid;

    /**
     * Sizes in pixels from key_width and key_height, where 0 means not given; a value set by one
     * load stays on this instance for later loads unless a new one replaces it.
     */
    private int width = 0;
    private int height= 0;

    private YFAdSplashAds fcAdSplash;
    /**
     * Null for a plain load and set for a bidding load; onAdSuccess and onAdFailed branch on it.
     */
    private ATBiddingListener biddingListener;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> map, Map<String, Object> localMap) {
        // Both keys must be present here, not just unitid.
        if (map.containsKey("appid") && map.containsKey("unitid")) {
            appid = (String) map.get("appid");
            mUnitid = (String) map.get("unitid");
            YFLog.debug(TAG + " loadCustomNetworkAd appid_" + appid + ",mUnitid_" + mUnitid);
            YFUtil.switchMainThread("splash",()->startLoadAds(context,localMap,null));
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "appid or unitid is empty!");
            }
        }
    }

    @Override
    public boolean startBiddingRequest(Context context,Map<String, Object> map,Map<String, Object> map1, ATBiddingListener listener){
        if (map.containsKey("appid") && map.containsKey("unitid")) {
            appid = (String) map.get("appid");
            mUnitid = (String) map.get("unitid");
            YFLog.info(TAG+" startBiddingRequest appid_" + appid + ",mUnitid_" + mUnitid+" "+this);
            YFUtil.switchMainThread("splash",()->startLoadAds(context,map1,listener));
        } else {
            if (listener != null) {
                listener.onC2SBiddingResultWithCache(ATBiddingResult.fail("appid or unitid is empty!"), null);
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "appid or unitid is empty!");
            }
        }
        // Returns true even when keys are missing; the error then goes to the bidding listener, or
        // to mLoadListener when there is none.
        return true;
    }

    private void startLoadAds(Context context, Map<String, Object> map1,ATBiddingListener listener) {
        biddingListener = listener;
        try {
            // A non-numeric value such as "abc" makes parseInt throw, which is caught and logged;
            // width keeps its previous value, which is 0 on the first load.
            if (map1.containsKey("key_width")) {
                width  = Integer.parseInt(map1.get("key_width").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (map1.containsKey("key_height")) {
                height  = Integer.parseInt(map1.get("key_height").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        YFLog.info(TAG + " startLoadAds appid_" + appid + ",mUnitid_" + mUnitid+" "+width+"|"+height);
        // The SDK is initialised with appid before the splash object is built and loaded.
        YFInitManager.getInstance().initSDK(context, appid);
        fcAdSplash = new YFAdSplashAds(context, this);
        // Only positive sizes are passed on, each run through ScreenUtil.px2dip first; zero or
        // negative sizes are not set at all.
        if(width > 0){
            fcAdSplash.setWidth(ScreenUtil.px2dip(context,width));
        }
        if(height > 0){
            fcAdSplash.setHeight(ScreenUtil.px2dip(context,height));
        }
        fcAdSplash.loadOnly(mUnitid);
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
        return fcAdSplash != null && fcAdSplash.isReady();
    }

    @Override
    public void destory() {
        YFLog.debug(TAG + " destroy");
        if(fcAdSplash != null) {
            fcAdSplash.destroy();
        }
    }

    @Override
    public void show(Activity activity, ViewGroup viewGroup) {
        // With no container, the show fails with code 4006 followed by a dismiss; mDismissType is
        // set to 99 before either callback runs.
        if(viewGroup == null){
            if (mImpressionListener != null) {
                mDismissType = 99;
                mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", "Container is null"));
                mImpressionListener.onSplashAdDismiss();
            }
            return;
        }
        if (fcAdSplash != null) {
            // The show runs later from the container's message queue, so fcAdSplash is checked
            // again inside before use.
            viewGroup.post(() -> {
                try {
                    // The current top activity is preferred; the activity passed in is used only
                    // when none is found.
                    Activity act = ActivityUtils.getTopActivity();
                    if(act == null){
                        act = activity;
                    }
                    YFLog.debug("show: " + act + "|" + activity);
                    if (fcAdSplash != null) {
                        fcAdSplash.showAds(act, viewGroup);
                    }
                } catch (Throwable error) {
                    // Any exception during show is reported like a null container: mDismissType
                    // 99, show-fail code 4006, then dismiss.
                    if (mImpressionListener != null) {
                        mDismissType = 99;
                        mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", "GDT Splash show with exception"));
                        mImpressionListener.onSplashAdDismiss();
                    }
                    return;
                }
            });
        }
    }

    @Override
    public void onAdSuccess() {
        // During bidding, the loaded splash's eCPM is reported as RMB cents with a new random
        // request id; negatives are clamped, so -5 becomes 0.
        if(biddingListener != null && fcAdSplash != null) {
            long ecpm = fcAdSplash.getEcpm();
            YFLog.debug(TAG+ " SplashAd ecpm : " + ecpm);
            if(ecpm < 0){
                ecpm = 0;
            }
            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
            String requestId = UUID.randomUUID().toString();
            ATBiddingResult result = ATBiddingResult.success(ecpm,requestId,null,currency);
            biddingListener.onC2SBiddingResultWithCache(result, null);
        }else{
            // A plain load, or one where fcAdSplash is null, signals success through
            // onAdCacheLoaded.
            if (mLoadListener != null) {
                mLoadListener.onAdCacheLoaded();
            }
        }
    }

    @Override
    public void onAdFailed(YFAdError e) {
        YFLog.debug(TAG+ " onAdFailed " + e.toString());
        // During bidding only e.msg goes into the failed result; a plain load passes both e.code
        // and e.msg to mLoadListener.
        if(biddingListener != null) {
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(e.msg),null);
        }else{
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(e.code,e.msg);
            }
        }
    }

    @Override
    public void onAdExposure() {
        YFLog.debug(TAG + " onAdExposure");
        if (mImpressionListener != null) {
            mImpressionListener.onSplashAdShow();
        }
    }

    @Override
    public void onAdClosed() {
        YFLog.debug(TAG + " onAdClosed");
        if (mImpressionListener != null) {
            mImpressionListener.onSplashAdDismiss();
        }
    }

    @Override
    public void onAdClicked() {
        YFLog.debug(TAG + " onAdClicked");
        if (mImpressionListener != null) {
            mImpressionListener.onSplashAdClicked();
        }
    }

    @Override
    public void onAdRenderFailed() {
        YFLog.debug(TAG + " onAdRenderFailed");
        // A render failure ends the splash in the same way as the show failures: mDismissType 99,
        // show-fail code 4006, then dismiss.
        mDismissType = 99;
        mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", "onAdRenderFailed is null"));
        mImpressionListener.onSplashAdDismiss();
    }
}
