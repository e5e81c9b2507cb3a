/*
 * Connects the BeiZi interstitial SDK to AnyThink's custom interstitial mediation.
 * loadCustomNetworkAd, for a plain load, and startBiddingRequest, for client-side bidding, both
 * read appid and unitid from serverExtras and then call startLoad. startLoad, run on the UI
 * thread, starts the SDK through BeiZiATInitManager, builds the InterstitialAd once and loads it.
 * SDK callbacks send load results to the bidding listener when one was given, or else to
 * mLoadListener, and send show, click and close events to mImpressListener. notifyBidWin and
 * notifyBidLoss report the auction outcome to the same ad object, and destory releases it.
 */
package com.ixdevex.icam.feat.advert_topon.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.beizi.fusion.BeiZis;
import com.beizi.fusion.InterstitialAd;
import com.beizi.fusion.InterstitialAdListener;
import com.ixdevex.icam.feat.advert_topon.custom.adapter.util.ThreadUtils;
import com.tg.icam.appcommon.android.TGLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BeiZiATInterstitialAdapter extends CustomInterstitialAdapter implements ATBiddingNotice {
    /**
     * Created lazily in startLoad, reused by later loads and set to null in destory. isAdReady,
     * show and the notify methods do nothing, or return false, while it is null.
     */
    public InterstitialAd interstitialAd;
    /**
     * Empty until serverExtras are parsed. startLoad and getNetworkPlacementId read the value
     * stored by the latest load or bidding request.
     */
    public String unitId = "";
    public String appId = "";
    public final String tag = "TGAdvertLog_BeiZiATInterstitialAdapter";
    /**
     * Passed to the InterstitialAd constructor. Only loadCustomNetworkAd replaces the default,
     * taken from the "timeout" extra.
     */
    public int timeout = 5000;

    /**
     * The second parameter is passed localExtras by both callers. The SDK is started on every
     * call, but the ad and its listener are built only when interstitialAd is null. That listener
     * therefore keeps the biddingListener of the call that built it.
     */
    private void startLoad(final Context context, Map<String, Object> serverExtras, final ATBiddingListener biddingListener) {
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                BeiZiATInitManager.getInstance().initSDK(context, BeiZiATInterstitialAdapter.this.appId);
                if (BeiZiATInterstitialAdapter.this.interstitialAd == null) {
                    TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "appId : " + BeiZiATInterstitialAdapter.this.appId + " , unitid : " + BeiZiATInterstitialAdapter.this.unitId);
                    BeiZiATInterstitialAdapter beiZiATInterstitialAdapter = BeiZiATInterstitialAdapter.this;
                    beiZiATInterstitialAdapter.interstitialAd = new InterstitialAd(context, beiZiATInterstitialAdapter.unitId, new InterstitialAdListener() {
                        @Override
                        public void onAdClick() {
                            TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "InterstitialAd onAdClicked()");
                            if (BeiZiATInterstitialAdapter.this.mImpressListener != null) {
                                BeiZiATInterstitialAdapter.this.mImpressListener.onInterstitialAdClicked();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "InterstitialAd onAdClosed()");
                            if (BeiZiATInterstitialAdapter.this.mImpressListener != null) {
                                BeiZiATInterstitialAdapter.this.mImpressListener.onInterstitialAdClose();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "InterstitialAd onAdLoaded()");
                            if (biddingListener != null) {
                                // The ECPM is read from the loaded ad. A negative value is clamped
                                // to 0, so -1 is bid as 0.0, and the bid is sent in RMB cents with
                                // a fresh random UUID as its token.
                                double price = BeiZiATInterstitialAdapter.this.interstitialAd.getECPM();
                                TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "InterstitialAd  ecpm : " + price);
                                if (price < 0.0d) {
                                    price = 0.0d;
                                }
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, UUID.randomUUID().toString(), BeiZiATInterstitialAdapter.this, ATAdConst.CURRENCY.RMB_CENT), null);
                                // Returning here keeps a bidding load from also firing
                                // mLoadListener.onAdCacheLoaded.
                                return;
                            }
                            if (BeiZiATInterstitialAdapter.this.mLoadListener != null) {
                                BeiZiATInterstitialAdapter.this.mLoadListener.onAdCacheLoaded();
                            }
                        }

                        @Override
                        public void onAdFailed(int errorCode) {
                            TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "InterstitialAd onAdFailedToLoad() code : " + errorCode);
                            if (biddingListener != null) {
                                // The int error code becomes the failure message through string
                                // concatenation. A plain load reports the same text as the error
                                // code, with an empty message.
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("" + errorCode), null);
                            } else if (BeiZiATInterstitialAdapter.this.mLoadListener != null) {
                                BeiZiATInterstitialAdapter.this.mLoadListener.onAdLoadError("" + errorCode, "");
                            }
                        }

                        @Override
                        public void onAdShown() {
                            TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "InterstitialAd onAdShown()");
                            if (BeiZiATInterstitialAdapter.this.mImpressListener != null) {
                                BeiZiATInterstitialAdapter.this.mImpressListener.onInterstitialAdShow();
                            }
                        }
                    }, BeiZiATInterstitialAdapter.this.timeout, 0);
                }
                // Runs on every call, including when an existing ad object is reused for a new
                // load.
                BeiZiATInterstitialAdapter.this.interstitialAd.setAdVersion(1);
                BeiZiATInterstitialAdapter.this.interstitialAd.loadAd();
            }
        });
    }

    @Override
    public void destory() {
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            // destroy runs before the field is cleared, and clearing it makes the next startLoad
            // build a fresh ad and listener.
            interstitialAd.destroy();
        }
        this.interstitialAd = null;
    }

    @Override
    public String getNetworkName() {
        return "BeiZi";
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // Matches the RMB_CENT currency used in the bidding result sent from onAdLoaded.
        return ATAdConst.CURRENCY.RMB_CENT;
    }

    @Override
    public String getNetworkPlacementId() {
        return this.unitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return BeiZis.getSdkVersion();
    }

    @Override
    public boolean isAdReady() {
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            // Readiness comes from the SDK's own isValid check, not from whether onAdLoaded fired.
            return interstitialAd.isValid();
        }
        return false;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        try {
            // Both keys must be present, otherwise mLoadListener, if set, gets an error. Values
            // are cast to String, and any exception is printed and reported to mLoadListener, if
            // set.
            if (serverExtras.containsKey("appid") && serverExtras.containsKey("unitid")) {
                this.appId = (String) serverExtras.get("appid");
                this.unitId = (String) serverExtras.get("unitid");
                TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "loadCustomNetworkAd appId : " + this.appId + " , unitid : " + this.unitId);
                if (serverExtras.containsKey("timeout") && !TextUtils.isEmpty((String) serverExtras.get("timeout"))) {
                    // A non-numeric value throws NumberFormatException. The catch reports it, and
                    // the load never starts.
                    this.timeout = Integer.parseInt((String) serverExtras.get("timeout"));
                }
                // A null biddingListener routes every load callback to mLoadListener.
                startLoad(context, localExtras, null);
            } else if (this.mLoadListener != null) {
                this.mLoadListener.onAdLoadError("", "appid or unitid is empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.mLoadListener != null) {
                this.mLoadListener.onAdLoadError("", String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void notifyBidDisplay(boolean isWin, double secondPrice) {
    }

    @Override
    public void notifyBidLoss(String lossType, double secondPrice, Map<String, Object> tk) {
        try {
            // Skipped silently when the ad was never built or was already destroyed. Any
            // exception, including a null lossType in getLossReason, is printed and dropped.
            if (this.interstitialAd == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // The winner's price is sent as text, so a secondPrice of 120.5 becomes "120.5".
            // lossType "103" is reported as lossReason "1".
            params.put("winPrice", String.valueOf(secondPrice));
            params.put("adnId", "9999");
            params.put("lossReason", BeiZiATInitManager.getInstance().getLossReason(lossType));
            this.interstitialAd.sendLossNotificationWithInfo(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyBidWin(double secondPrice, double loseBidPrice, Map<String, Object> tk) {
        try {
            if (this.interstitialAd == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // winPrice here is this ad's own ECPM, not secondPrice. highestLossPrice is
            // loseBidPrice rounded to an int, and non-positive values become 0: 88.6 gives "89"
            // and -1 gives "0".
            params.put("winPrice", String.valueOf(this.interstitialAd.getECPM()));
            params.put("highestLossPrice", String.valueOf(loseBidPrice > 0.0d ? (int) Math.round(loseBidPrice) : 0));
            params.put("adnId", "9999");
            this.interstitialAd.sendWinNotificationWithInfo(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(final Activity activity) {
        // Showing is posted to the UI thread, and nothing is shown if destory cleared the ad
        // before the task runs.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (BeiZiATInterstitialAdapter.this.interstitialAd != null) {
                    BeiZiATInterstitialAdapter.this.interstitialAd.showAd(activity);
                }
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        // The bidding path ignores the "timeout" extra. Missing keys are reported to the bidding
        // listener, or to mLoadListener when there is none, and the method returns true regardless.
        if (serverExtras.containsKey("appid") && serverExtras.containsKey("unitid")) {
            this.appId = (String) serverExtras.get("appid");
            this.unitId = (String) serverExtras.get("unitid");
            TGLog.i("TGAdvertLog_BeiZiATInterstitialAdapter", "startBiddingRequest appId : " + this.appId + " , unitid : " + this.unitId);
            // Passing the bidding listener makes success and failure go through
            // onC2SBiddingResultWithCache instead of mLoadListener.
            startLoad(context, localExtras, biddingListener);
        } else if (biddingListener != null) {
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("appid or unitid is empty!"), null);
        } else if (this.mLoadListener != null) {
            this.mLoadListener.onAdLoadError("", "appid or unitid is empty!");
        }
        return true;
    }
}
