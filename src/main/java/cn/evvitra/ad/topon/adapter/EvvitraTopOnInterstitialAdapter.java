/*
 * Loads and shows an Evvitra interstitial for the TopOn mediation SDK, on both the plain load path
 * and the client-side bidding path. loadCustomNetworkAd and startBiddingRequest check the context
 * and server extras, read the slot id, initialise the shared init manager and then call startLoad.
 * startLoad builds the ad and wires a listener that turns SDK events into TopOn calls. Load
 * success stores the price, and render success marks the ad ready and reports the bid and the
 * cache. Exposure, click, close and show failure go to the impression listener, and adRendered
 * decides isAdReady and show.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.inland.core.interstitial.EvvitraInterstitialAd;
import cn.evvitra.ad.inland.core.interstitial.EvvitraInterstitialListener;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;

/**
 * 插屏广告适配器
 */
public class EvvitraTopOnInterstitialAdapter extends CustomInterstitialAdapter {

    /**
     * Set from the server extras before the emptiness check, so after a rejected request it holds
     * the empty id that was read.
     */
    public String placementId;

    /**
     * Replaced on each startLoad and set to null by destory.
     */
    public EvvitraInterstitialAd interstitialAd;

    /**
     * Set true only by onAdRenderSuccess and reset to false at the start of each load. isAdReady
     * needs this flag and a non-null ad.
     */
    public boolean adRendered;
    /**
     * The SDK's load price divided by 100. It is read when rendering succeeds.
     */
    public double price;

    /**
     * Bidding entry; it runs the same checks as loadCustomNetworkAd. Any throwable, including one
     * from init or startLoad, is logged and reported as a load failure with an empty code and the
     * throwable's message.
     */
    private void startBidding(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            if (null == context || null == serverExtra) {
                String msg = "The context or serverExtra of Evvitra can not be null";
                notifyATLoadFail("", msg);
                return;
            }
            String slotId = SlotIdUtil.getSlotId(serverExtra);
            this.placementId = slotId;
            if (TextUtils.isEmpty(slotId)) {
                String msg = "The slot_ID of Evvitra can not be null.";
                notifyATLoadFail("", msg);
                return;
            }
            // Init gets the application context, while the original context goes on to startLoad
            // so that an Activity can reach the ad.
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
            LogEvvitra.e("EvvitraTopOnInterstitialAdapter startBiddingRequest placementId=" + placementId + " this=" + this);
            startLoad(context, slotId);
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnInterstitialAdapter startBid Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    public final void startLoad(Context context, String slotId) {
        LogEvvitra.e("EvvitraTopOnInterstitialAdapter startLoad");
        EvvitraSlotConfig evvitraSlotConfig = new EvvitraSlotConfig.Builder()
                .setSlotID(slotId)
                .setSize(300, 400)
                .setTolerateTime(4)
                .setImageScale(3)
                .build();
        // A context that is not an Activity gives the ad constructor a null activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        interstitialAd = new EvvitraInterstitialAd(activity, evvitraSlotConfig);
        interstitialAd.setEvvitraInterstitialListener(new EvvitraInterstitialListener() {
            @Override
            public void onAdRenderFailure(EvvitraAdError evvitraAdError) {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdRenderFailure" + evvitraAdError.getCode() + evvitraAdError.getDesc());
                notifyATLoadFail(evvitraAdError.getCode(), evvitraAdError.getDesc());
            }

            @Override
            public void onAdRenderSuccess() {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdRenderSuccess" + price);
                adRendered = true;
                ATBiddingListener biddingListener = mBiddingListener;
                // The bid is reported only when a bidding listener is set. It carries the stored
                // price, a new notice and RMB. The price comes from onAdLoadSuccess having run
                // first; otherwise the default 0.0 or the previous load's price is sent.
                if (null != biddingListener)
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, "", new EvvitraBiddingNotice(), ATAdConst.CURRENCY.RMB), null);
                // Cache-loaded is signalled only after rendering, which matches when isAdReady
                // turns true.
                if (mLoadListener != null)
                    mLoadListener.onAdCacheLoaded();
            }

            @Override
            public void onAdExposure() {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdExposure");
                if (mImpressListener != null)
                    mImpressListener.onInterstitialAdShow();
            }

            @Override
            public void onAdLoadSuccess(double price) {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdLoadSuccess" + price);
                // Example: an SDK price of 250 is stored as 2.5, and that is the value reported in
                // the bidding result.
                EvvitraTopOnInterstitialAdapter.this.price = price / 100.0;

                // On every successful load where the ad is still held, this reports a win price of
                // 0 with reason OtherReason back to the SDK.
                if (null != interstitialAd)
                    interstitialAd.notifyWinPrice(0, EvvitraBidderSource.OtherReason);
                // onAdDataLoaded reports data only, and the ad stays not ready until render
                // success.
                if (mLoadListener != null)
                    mLoadListener.onAdDataLoaded();
            }

            @Override
            public void onAdLoadFailure(EvvitraAdError evvitraAdError) {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdLoadFailure" + evvitraAdError.getCode() + evvitraAdError.getDesc());
                notifyATLoadFail(evvitraAdError.getCode(), evvitraAdError.getDesc());
            }

            @Override
            public void onAdClick() {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdClick");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdClose");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }
            }

            // Show failures are logged and passed to the impression listener.
            @Override
            public void onAdShowFailure(EvvitraAdError evvitraAdError) {
                LogEvvitra.e("EvvitraTopOnInterstitialAdapter  onAdShowFailure");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdVideoError(evvitraAdError.getCode(), evvitraAdError.getDesc());
                }
            }
        });
        // Cleared after the listener is attached and before loadAd. A reload therefore hides the
        // earlier ad from isAdReady until the new one renders, and a render callback raised during
        // loadAd is not overwritten.
        adRendered = false;
        interstitialAd.loadAd();
        LogEvvitra.e("EvvitraTopOnInterstitialAdapter loadInterstitial");
    }

    @Override
    public void destory() {
        LogEvvitra.e("EvvitraTopOnInterstitialAdapter destory");
        // Exceptions from teardown are logged and swallowed.
        try {
            if (interstitialAd != null) {
                // The listener is detached first so that no callback reaches this adapter while
                // the ad is destroyed or afterwards.
                interstitialAd.setEvvitraInterstitialListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Exception e) {
            LogEvvitra.e("EvvitraTopOnInterstitialAdapter destory Exception=" + e.getMessage());
        }
    }

    @Override
    public String getNetworkName() {
        return EvvitraTopOnInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        // May be empty or left over from an earlier request; see the field.
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return EvvitraTopOnInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        boolean isReady = interstitialAd != null && adRendered;
        LogEvvitra.e(isReady ? "EvvitraTopOnInterstitialAdapter  isAdReady() return true" : "EvvitraTopOnInterstitialAdapter isAdReady=false");
        return isReady;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            if (null == context || null == serverExtra) {
                String msg = "The context or serverExtra of Evvitra can not be null";
                notifyATLoadFail("", msg);
                return;
            }
            String slotId = SlotIdUtil.getSlotId(serverExtra);
            this.placementId = slotId;
            if (TextUtils.isEmpty(slotId)) {
                String msg = "The slot_ID of Evvitra can not be null.";
                notifyATLoadFail("", msg);
                return;
            }
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra, mUserId);
            LogEvvitra.e("EvvitraTopOnInterstitialAdapter loadCustomNetworkAd");
            LogEvvitra.e("EvvitraTopOnInterstitialAdapter unit_id = " + slotId + " this=" + this);
            startLoad(context, slotId);
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnInterstitialAdapter loadCustomNetworkAd Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isEUTraffic, boolean isUnderAgeOfConsent) {
        return EvvitraTopOnInitManager.getInstance().setUserDataConsent(context, isEUTraffic, isUnderAgeOfConsent);
    }

    @Override
    public void show(Activity activity) {
        LogEvvitra.e("EvvitraTopOnInterstitialAdapter mEvvitraInterstitialAd != null=" + (interstitialAd != null) + "isAdReady()=" + isAdReady());
        // When the ad is not ready this does nothing and sends no callback to TopOn.
        if (interstitialAd != null && isAdReady()) {
            interstitialAd.showAd(activity);
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener atBiddingListener) {
        // Always returns true. Check and load failures go through notifyATLoadFail, and the bid
        // arrives later through mBiddingListener in onAdRenderSuccess.
        startBidding(context, serverExtra, localExtra);
        return true;
    }
}
