/*
 * Adapts a banner from the Evvitra SDK to TopOn's custom banner contract. TopOn calls
 * loadCustomNetworkAd or startBiddingRequest, and each one checks the server extras, reads the
 * slot ID and makes sure the SDK is set up through the shared EvvitraTopOnInitManager. It then
 * builds and loads a new EvvitraBannerAd. SDK callbacks are turned into TopOn's load, impression
 * and bidding events: load success stores the price and signals that data has loaded, and render
 * success marks the ad ready and signals that it is cached. getBannerView hands over the banner
 * itself, and destory detaches it and releases it.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import cn.evvitra.ad.inland.core.banner.EvvitraBannerAd;
import cn.evvitra.ad.inland.core.banner.EvvitraBannerListener;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;

import java.util.Map;

/**
 * Bridges a Evvitra banner into TopOn's custom banner API. The plain load path and the bidding path
 * both end in startLoad. Only the bidding path passes a listener, and that listener is what makes
 * a render success report a client-side bid.
 */
public class EvvitraTopOnBannerAdapter extends CustomBannerAdapter {
    /**
     * The view given to TopOn. A new one is created by each startLoad, and destory sets it to
     * null, after which getBannerView returns null and isAdReady returns false.
     */
    public EvvitraBannerAd bannerAd;
    /**
     * Slot ID from the latest load attempt. It stays "" until one is extracted, and it is what
     * getNetworkPlacementId reports.
     */
    public String placementId = "";
    /**
     * Set false just before each loadAd call and set true only in onAdRenderSuccess, so together
     * with bannerAd it decides isAdReady.
     */
    boolean isAdLoaded;


    /**
     * The price from onAdLoadSuccess divided by 100, so 1250 becomes 12.5. Render success on the
     * bidding path reports this value as the bid, in RMB.
     */
    public double bidPrice;
    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        // Consent is not handled here. The call and its result are passed to the init manager,
        // which delegates to the TopOn base class.
        return EvvitraTopOnInitManager.getInstance().setUserDataConsent(context,isConsent,isEUTraffic);
    }


    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // Returns true at once. The real outcome arrives later through notifyATLoadFail or through
        // the listener that startBidding hands to startLoad.
        this.startBidding(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            // Both are needed below: context for the application context and the Activity check,
            // and serverExtra for the slot ID, the credentials and the size.
            if (context == null || serverExtra == null) {
                notifyATLoadFail("", "The context or serverExtra of Evvitra can not be null");
                return;
            }
            // Overwritten on every attempt, even one that then fails, so getNetworkPlacementId
            // reflects this attempt.
            placementId = SlotIdExtractor.extractSlotId(serverExtra);
            //The slot_id cannot be null
            if (TextUtils.isEmpty(placementId)) {
                notifyATLoadFail("", "The slot_ID of Evvitra can not be null.");
                return;
            }
            // initSDK catches its own errors, so a failed init does not stop the load here. The
            // next load tries the init again.
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra,mUserId);
            LogEvvitra.e("EvvitraTopOnBannerAdapter loadCustomNetworkAd");
            LogEvvitra.e("EvvitraTopOnBannerAdapter unit_id = " + placementId + " this=" + this);
            // The size may arrive as any object and is turned into a string. If it is missing or
            // null, size stays "", which startLoad maps to the 320x50 default.
            String size = "";
            if (serverExtra.containsKey("size")) {
                Object size1 = serverExtra.get("size");
                if (null != size1) {
                    size = size1.toString();
                }
            }
            LogEvvitra.e("EvvitraTopOnBannerAdapter size=" + size);
            // With a null listener this path never reports a bid, only the load and cache events.
            startLoad(context, placementId, size, null);
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnBannerAdapter loadCustomNetworkAd Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    /**
     * Does every check that loadCustomNetworkAd does. The only difference is the listener passed
     * to startLoad, which here is mBiddingListener.
     */
    public final void startBidding(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            if (context == null || serverExtra == null) {
                notifyATLoadFail("", "The context or serverExtra of Evvitra can not be null");
                return;
            }
            placementId = SlotIdExtractor.extractSlotId(serverExtra);
            //The slot_id cannot be null
            if (TextUtils.isEmpty(placementId)) {
                notifyATLoadFail("", "The slot_ID of Evvitra can not be null.");
                return;
            }
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra,mUserId);
            LogEvvitra.e("EvvitraTopOnBannerAdapter startBiddingRequest placementId=" + placementId + "  this=" + this);
            String size = "";
            if (serverExtra.containsKey("size")) {
                Object size1 = serverExtra.get("size");
                if (null != size1) {
                    size = size1.toString();
                }
            }
            LogEvvitra.e("EvvitraTopOnBannerAdapter size=" + size);
            startLoad(context, placementId, size, mBiddingListener);
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnBannerAdapter startBid Throwable=" + throwable.getMessage());
            notifyATLoadFail("", throwable.getMessage());
        }
    }

    /**
     * Builds the slot config, wires the SDK callbacks to the TopOn listeners and starts the load.
     * The captured biddingListener decides whether render success reports a bid.
     */
    private void startLoad(Context context, String placeid, String size, ATBiddingListener biddingListener) {
        LogEvvitra.e("EvvitraTopOnBannerAdapter startLoad");
        // These defaults of 320x50 stay in place for a null size and for any string not matched
        // below, such as "728x90" or "".
        int width = 320;
        int height = 50;

        if (size != null) {
            // Matching is exact, so "300X250" or " 300x250" falls through to the default.
            switch (size) {
                case "300x250":
                    width = 300;
                    height = 250;
                    break;
                case "320x250":
                    width = 320;
                    height = 250;
                    break;
                case "320x480":
                    width = 320;
                    height = 480;
                    break;
                case "320x50":
                    width = 320;
                    height = 50;
                    break;
                case "320x90":
                    width = 320;
                    height = 90;
                    break;
                default:
                    break;
            }
        }
        EvvitraSlotConfig.Builder builder = new EvvitraSlotConfig.Builder();
        // Tolerate time 4.0 and image scale 3 are the same for every slot, whatever its size.
        EvvitraSlotConfig evvitraSlotConfig = builder.setSlotID(placeid).setSize(width, height).setTolerateTime(4.0F).setImageScale(3).build();
        // Only an Activity is passed on. An application context or any other context gives the
        // banner a null Activity.
        Activity sdkContext = null;
        if (context instanceof Activity) {
            sdkContext = (Activity) context;
        }
        bannerAd = new EvvitraBannerAd(sdkContext, evvitraSlotConfig);
        bannerAd.setEvvitraBannerListener(new EvvitraBannerListener() {
            @Override
            public void onAdLoadFailure(EvvitraAdError error) {
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onAdLoadFailure" + error.getCode() + error.getDesc());
                // Load failure goes straight to TopOn with the SDK's error code and description.
                notifyATLoadFail(error.getCode(),error.getDesc());
            }

            @Override
            public void onAdLoadSuccess(double price) {
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onAdLoadSuccess" + price+" (biddingListener != null)="+(biddingListener != null));
                // bidPrice is stored before onAdDataLoaded, so it is already set when
                // onAdRenderSuccess builds the bid result.
                bidPrice = price / 100.0;
                if (bannerAd != null) {
                    // Called on every load success, on both paths, with a price of 0.0 and
                    // OtherReason, before TopOn hears that data has loaded.
                    bannerAd.notifyWinPrice(0.0,EvvitraBidderSource.OtherReason);
                }
                if (mLoadListener != null) {
                    mLoadListener.onAdDataLoaded();
                }
            }

            @Override
            public void onAdRenderFailure(EvvitraAdError error) {
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onAdRenderFailure" + error.getCode() + error.getDesc());
                // Render failure is reported the same way as load failure, so TopOn sees this load
                // as failed.
                notifyATLoadFail(error.getCode(), error.getDesc());
            }

            @Override
            public void onAdRenderSuccess() {
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onAdRenderSuccess"+bidPrice);
                // Readiness changes only here, after rendering, so isAdReady stays false between
                // onAdDataLoaded and onAdCacheLoaded.
                isAdLoaded = true;
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }

                if (biddingListener != null) {
                    // The bid uses the stored bidPrice in RMB with an empty token. The notice
                    // callbacks only log, and getNoticePriceCurrency returns null.
                    ATBiddingResult bidResult = ATBiddingResult.success(bidPrice, "", new ATBiddingNotice() {
                        @Override
                        public void notifyBidLoss(String winBidder, double winPrice, Map<String, Object> extrasForLoss) {
                            LogEvvitra.e("EvvitraTopOnBannerAdapter  notifyBidLoss lossCode=" + winBidder + " winPrice=" + winPrice);
                        }

                        @Override
                        public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> extrasForWin) {
                            LogEvvitra.e("EvvitraTopOnBannerAdapter  notifyBidWin costPrice=" + costPrice + " secondPrice=" + secondPrice+" (null != adView)="+(null != bannerAd));
                        }

                        @Override
                        public ATAdConst.CURRENCY getNoticePriceCurrency() {
                            return null;
                        }

                        @Override
                        public void notifyBidDisplay(boolean win, double secondPrice) {
                            LogEvvitra.e("EvvitraTopOnBannerAdapter  notifyBidDisplay isWinner=" + win + " displayPrice=" + secondPrice);
                        }
                    }, ATAdConst.CURRENCY.RMB);
                    // Sent after onAdCacheLoaded, so on this path the cache event always comes
                    // before the bid result.
                    biddingListener.onC2SBiddingResultWithCache(bidResult, null);
                }
            }

            @Override
            public void onAdShowFailure(EvvitraAdError error) {
                // A show failure is only logged. No TopOn listener is told about it.
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onAdShowFailure");
            }

            @Override
            public void onAdClose() {
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onAdClose");
                // Each impression event is forwarded only when mImpressionEventListener is set;
                // otherwise it is dropped.
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdClose();
                }
            }

            @Override
            public void onAdClick() {
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onAdClick");
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdClicked();
                }
            }

            @Override
            public void onAdExposure() {
                LogEvvitra.e("EvvitraTopOnBannerAdapter  onBannerAdShow");
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdShow();
                }
            }
        });
        // Cleared before the load starts. isAdReady stays false until onAdRenderSuccess sets it.
        isAdLoaded = false;
        // The listener is set before loadAd so that callbacks fired during the load reach it.
        bannerAd.loadAd();
        LogEvvitra.e("EvvitraTopOnBannerAdapter loadBanner");
    }

    @Override
    public View getBannerView() {
        LogEvvitra.e("EvvitraTopOnBannerAdapter getBannerView="+(bannerAd == null));
        // The banner is itself the View. It is null after destory.
        return bannerAd;
    }

    @Override
    public String getNetworkSDKVersion() {
        // The version and the name both come from the shared init manager.
        return EvvitraTopOnInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return EvvitraTopOnInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destory() {
        LogEvvitra.e("EvvitraTopOnBannerAdapter destory");
        if (bannerAd != null) {
            // The listener is detached before destroy so that no callback reaches this adapter
            // during or after teardown.
            bannerAd.setEvvitraBannerListener(null);
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        LogEvvitra.e("EvvitraTopOnBannerAdapter  isAdReady() isAdLoaded="+isAdLoaded);
        // Needs both a live banner and a completed render.
        if(bannerAd != null && isAdLoaded){
            LogEvvitra.e("EvvitraTopOnBannerAdapter  isAdReady() return true");
            return true;
        }else{
            LogEvvitra.e("EvvitraTopOnBannerAdapter isAdReady=false");
            return false;
        }
    }
}
