/*
 * Connects TopOn's custom splash adapter contract to the Evvitra splash SDK, along the same path
 * as the reward video adapter. Either entry point validates its inputs, extracts the slot id,
 * initialises the SDK config and calls startLoad. startLoad creates the Evvitra splash object and
 * a listener that maps its events to TopOn load, bidding and splash impression callbacks. Load
 * success stores the price, and render success marks the ad ready and submits that price as the
 * bid. show, isAdReady and destory act on the splash object from the latest startLoad.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.inland.core.splash.EvvitraSplashAd;
import cn.evvitra.ad.inland.core.splash.EvvitraSplashListener;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ErrorCode;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;

/**
 * @Description 开屏适配器
 */
public class EvvitraTopOnSplashAdapter extends CustomSplashAdapter {
    /**
     * Holds the splash object from the latest startLoad; destory sets it to null.
     */
    public EvvitraSplashAd splashAd;
    // 开屏广告位 id
    public String placementId = "";
    // 价格
    public double price;
    // 渲染成功
    public boolean rendered;

    /**
     * Non-bidding load path. A missing context or serverExtra, or an empty slot id, is reported
     * through notifyATLoadFail with an empty code. A Throwable from any step, including startLoad,
     * is reported with its message instead.
     */
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            String error = "";
            if (context != null && serverExtra != null) {
                placementId = SlotIdExtractor.extractSlotId(serverExtra);
                if (!TextUtils.isEmpty(placementId)) {
                    EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
                    LogEvvitra.e("EvvitraTopOnSplashAdapter loadCustomNetworkAd");
                    LogEvvitra.e("EvvitraTopOnSplashAdapter unit_id = " + placementId + " this=" + this);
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
            LogEvvitra.e("EvvitraTopOnSplashAdapter loadCustomNetworkAd Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    /**
     * Returns true in every case, and failures surface only through notifyATLoadFail. The bid
     * result later goes to the inherited mBiddingListener, not to the biddingListener argument.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        startBidding(context, serverExtra, localExtra);
        return true;
    }


    /**
     * Makes the same checks as loadCustomNetworkAd and differs only in its log text; localExtra is
     * not read.
     */
    private void startBidding(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            String error = "";
            if (context != null && serverExtra != null) {
                placementId = SlotIdExtractor.extractSlotId(serverExtra);
                if (!TextUtils.isEmpty(placementId)) {
                    EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
                    LogEvvitra.e("EvvitraTopOnSplashAdapter startBiddingRequest placementId=" + placementId + " this=" + this);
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
            LogEvvitra.e("EvvitraTopOnSplashAdapter startBid Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    /**
     * Uses the same fixed size and tolerate time as the reward video adapter, but image scale 1.
     * The listener is set before loadAd, so events raised during loading have somewhere to go.
     */
    private void startLoad(Context context, String unitID) {
        LogEvvitra.e("EvvitraTopOnSplashAdapter startLoad");
        EvvitraSlotConfig evvitraSplashAdConfig =
                new EvvitraSlotConfig.Builder()
                        .setSlotID(unitID).setSize(1080, 1920).setTolerateTime(4)
                        .setImageScale(1).build();
        splashAd = new EvvitraSplashAd(context, evvitraSplashAdConfig);
        splashAd.setEvvitraSplashListener(new EvvitraSplashListener() {
            @Override
            public void onAdLoadSuccess(double ecpm) {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdLoadSuccess" + ecpm);
                int win = 0;
                // Scaled as in the reward adapter: an ecpm of 800 is stored as 8.0 and later bid
                // in RMB.
                price = ecpm / 100;
                if (splashAd != null) {
                    // Sends the win notice, with 0 and OtherReason, to the SDK at load time, ahead
                    // of the bid submission in onAdRenderSuccess.
                    splashAd.notifyWinPrice(win, EvvitraBidderSource.OtherReason);
                }
                if (null != mLoadListener) {
                    mLoadListener.onAdDataLoaded();
                }
            }

            @Override
            public void onAdLoadFailure(EvvitraAdError adError) {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdLoadFailure" + adError.getCode() + adError.getDesc());
                notifyATLoadFail(adError.getCode(), adError.getDesc());
            }

            @Override
            public void onAdRenderSuccess() {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdRenderSuccess" + price);
                // Marked ready before the bidding and cache callbacks, so an isAdReady call from
                // within them sees true.
                rendered = true;
                if (null != mBiddingListener) {
                    // Bids the last stored price, with a SplashBiddingNotice to receive the
                    // outcome notices.
                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, "", new SplashBiddingNotice(), ATAdConst.CURRENCY.RMB), null);
                }
                if (null != mLoadListener) {
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onAdRenderFailure(EvvitraAdError adError) {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdRenderFailure" + adError.getCode() + adError.getDesc());
                // A render failure is reported as a load failure, the same way as onAdLoadFailure.
                notifyATLoadFail(adError.getCode(), adError.getDesc());
            }

            // The Evvitra code goes in as the platform code, with getPlatformMSG as the message.
            @Override
            public void onAdShowFailure(EvvitraAdError adError) {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdShowFailure");
                if (null != mImpressionListener) {
                    mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", String.valueOf(adError.getCode()), adError.getPlatformMSG()));
                }
            }

            // TopOn receives the SDK's exposure event as the splash show event.
            @Override
            public void onAdExposure() {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdExposure (mImpressionListener != null)=" + (mImpressionListener != null));
                if (null != mImpressionListener) {
                    mImpressionListener.onSplashAdShow();
                }
            }

            @Override
            public void onAdClick() {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdClick (mImpressionListener != null)=" + (mImpressionListener != null));
                if (null != mImpressionListener) {
                    mImpressionListener.onSplashAdClicked();
                }
            }

            // Skip and close both map to onSplashAdDismiss, so TopOn receives a dismiss for each
            // one the SDK reports.
            @Override
            public void onAdSkip() {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdSkip (mImpressionListener != null)=" + (mImpressionListener != null));
                if (null != mImpressionListener) {
                    mImpressionListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onAdClose() {
                LogEvvitra.e("EvvitraTopOnSplashAdapter  onAdClose (mImpressionListener != null)=" + (mImpressionListener != null));
                if (null != mImpressionListener) {
                    mImpressionListener.onSplashAdDismiss();
                }
            }
        });
        // Cleared before loadAd, not after, so a render success raised during loadAd is kept and
        // an earlier render cannot mark this new load ready.
        rendered = false;
        splashAd.loadAd();
        LogEvvitra.e("EvvitraTopOnSplashAdapter loadSplash");
    }

    /**
     * Unlike the reward adapter, this shows whenever a splash object exists, without checking
     * rendered; the container view is passed straight to the SDK.
     */
    @Override
    public void show(Activity activity, ViewGroup viewGroup) {
        LogEvvitra.e("EvvitraTopOnSplashAdapter show");
        if (splashAd != null) {
            splashAd.showAd(activity, viewGroup);
        }
    }

    /**
     * True only after the current splash object has rendered and before destory clears it.
     */
    @Override
    public boolean isAdReady() {
        if (splashAd != null && rendered) {
            LogEvvitra.e("EvvitraTopOnSplashAdapter  isAdReady() return true");
            return true;
        } else {
            LogEvvitra.e("EvvitraTopOnSplashAdapter isAdReady=false");
            return false;
        }
    }

    /**
     * Destroys the splash object and drops it, so isAdReady returns false afterwards. The listener
     * is not detached here, and any exception from destroy propagates to the caller.
     */
    @Override
    public void destory() {
        LogEvvitra.e("EvvitraTopOnSplashAdapter destory");
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    /**
     * Name, version and consent come from the shared EvvitraTopOnInitManager instance.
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
     * The field starts as an empty string, so before any load this returns an empty string rather
     * than null.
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
