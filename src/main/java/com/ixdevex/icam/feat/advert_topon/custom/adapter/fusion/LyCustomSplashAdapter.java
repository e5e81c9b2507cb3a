/*
 * Adapts the ad SDK's splash ads to AnyThink's custom splash adapter. loadCustomNetworkAd reads
 * slot_id, waits for LyCustomInitManager to initialise the SDK, and loads with the application
 * context. The loaded ad is kept in splashAd, which isAdReady and show read later. A successful
 * load is reported to mLoadListener, or, once startBiddingRequest has set isC2SBidding, to
 * mBiddingListener with the ad's eCPM. A missing container, a throw during show, and a load error
 * each become, when mImpressionListener is set, a show failure with code 4006 followed by a
 * dismiss, with mDismissType set to 99 beforehand.
 */
package com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ErrorCode;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.pelvavik.sdk.ads.AdSdk;
import com.pelvavik.sdk.ads.api.SplashAd;
import com.pelvavik.sdk.ads.config.AdCode;
import com.pelvavik.sdk.ads.interfaces.FusionAdNative;

import java.util.Map;

public class LyCustomSplashAdapter extends CustomSplashAdapter {

    final String TAG = LyCustomSplashAdapter.class.getSimpleName();

    public String unitId;
    public SplashAd splashAd;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo) {
        parseSlotId(serverInfo, localInfo);
        // An empty slot id fails before SDK init.
        if (TextUtils.isEmpty(unitId)) {
            notifyATLoadFail("", "Ly unitId is empty.");
            return;
        }

        // Captured once, so the init callback starts the load with the application context instead
        // of the caller's.
        Context appContext = context.getApplicationContext();
        LyCustomInitManager.getInstance().initSDK(context, serverInfo, new MediationInitCallback() {
            @Override
            public void onFail(String message) {
                notifyATLoadFail("", message);
            }

            @Override
            public void onSuccess() {
                startLoad(LyCustomSplashAdapter.this, appContext, serverInfo);
            }
        });
    }

    @Override
    public String getNetworkName() {
        return LyCustomInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return LyCustomInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public void destory() {
        // Only drops the reference; afterwards isAdReady returns false and show returns early.
        splashAd = null;
    }

    @Override
    public ATInitMediation getMediationInitManager() {
        return LyCustomInitManager.getInstance();
    }

    @Override
    public String getNetworkPlacementId() {
        return unitId;
    }

    @Override
    public boolean isAdReady() {
        if (splashAd != null) {
            return splashAd.isValid();
        }
        return false;
    }

    @Override
    public void show(Activity activity, final ViewGroup container) {
        // With no container, mDismissType is set to 99 before both callbacks, and the framework
        // gets a 4006 show failure followed by a dismiss; without an impression listener it simply
        // returns.
        if (container == null) {
            if (mImpressionListener != null) {
                mDismissType = 99;
                mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", "Container is null"));
                mImpressionListener.onSplashAdDismiss();
            }
            return;
        }

        // If no ad is ready, including when none was loaded, show returns silently with no
        // callback.
        if (!isAdReady()) {
            return;
        }
        if (splashAd == null) {
            return;
        }

        // Posting to the container runs showAd later on the container's thread, so splashAd is
        // checked again inside, where destory may already have cleared it.
        container.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (splashAd != null) {
                        splashAd.showAd(container);
                    }
                } catch (Throwable e) {
                    // A throw from showAd produces the same 4006 failure-plus-dismiss pair as a
                    // null container, here with its own message.
                    if (mImpressionListener != null) {
                        mDismissType = 99;
                        mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", "Ly Splash show with exception"));
                        mImpressionListener.onSplashAdDismiss();
                    }
                }
            }
        });
    }


    private void parseSlotId(Map<String, Object> serverInfo, Map<String, Object> localInfo) {
        unitId = ATInitMediation.getStringFromMap(serverInfo, "slot_id");
    }

    private void loadSplashAd(Context context, Map<String, Object> serverInfo) {
        // Only the slot id is sent, with no size or count.
        AdCode adCode = new AdCode.Builder().setCodeId(unitId).build();

        AdSdk.getAdManager().createAdNative(context).loadSplashAd(adCode, new FusionAdNative.SplashAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                // A load error is reported twice: once as a load failure, and again, if an
                // impression listener is set, as a show failure plus dismiss carrying the SDK's
                // code and message.
                notifyATLoadFail(code + "", message);
                if (mImpressionListener != null) {
                    mDismissType = 99;
                    mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", code + "", message));
                    mImpressionListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onSplashAdLoad(SplashAd loadedAd) {
                // A null ad is reported as a load failure.
                if (loadedAd == null) {
                    notifyATLoadFail("", "Ly: ad had been destroy.");
                } else {

                    // The ad is stored before success is reported, so isAdReady can return true
                    // when the framework is told.
                    splashAd = loadedAd;

                    // SDK events map to impression callbacks: the ad's close becomes the dismiss,
                    // and onAdExposure is ignored.
                    splashAd.setAdInteractionListener(new SplashAd.AdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            if (mImpressionListener != null) {
                                mImpressionListener.onSplashAdShow();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            if (mImpressionListener != null) {
                                mImpressionListener.onSplashAdClicked();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            if (mImpressionListener != null) {
                                mImpressionListener.onSplashAdDismiss();
                            }
                        }

                        @Override
                        public void onAdExposure() {}
                    });

                    if (isC2SBidding) {
                        if (mBiddingListener != null) {
                            double ecpm = splashAd.getEcpm(); //ECPM 为广告当前的预期收益，单位是人民币 分
                            LyBiddingNotice notice = new LyBiddingNotice(splashAd);
                            // null is passed as the cached ad; splashAd stays in the field for
                            // show.
                            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm,
                                    System.currentTimeMillis() + "", notice, ATAdConst.CURRENCY.RMB_CENT), null);
                        }
                    } else {
                        //load success
                        if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded();
                        }
                    }
                }
            }
        });
    }

    /**
     * Static entry point called from the init success callback; it forwards to loadSplashAd.
     */
    public static void startLoad(LyCustomSplashAdapter adapter, Context context, Map<String, Object> serverInfo) {
        adapter.loadSplashAd(context,serverInfo);
    }

    /**
     * Read in the load callback; startBiddingRequest sets it before starting the load.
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
