/*
 * Adapts a BeiZi rewarded video ad to the AnyThink custom rewarded-video adapter contract, for
 * both plain loads and client-side bidding. loadCustomNetworkAd and startBiddingRequest read appid
 * and unitid from serverExtras into fields, then both call startLoad, which hands work to
 * ThreadUtils, initializes the SDK, creates the RewardedVideoAd once and loads it. Its listener
 * sends load results either to the bidding listener, priced by ECPM, or to mLoadListener, and
 * sends play events to mImpressionListener. notifyBidWin and notifyBidLoss forward auction
 * outcomes to the ad, while show, isAdReady and destory act on the same shared ad field.
 */
package com.ixdevex.icam.feat.advert_topon.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.beizi.fusion.BeiZis;
import com.beizi.fusion.RewardedVideoAd;
import com.beizi.fusion.RewardedVideoAdListener;
import com.ixdevex.icam.feat.advert_topon.custom.adapter.util.ThreadUtils;
import com.tg.icam.appcommon.android.TGLog;
import com.tg.icam.appcommon.android.TGThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BeiZiATRewardVideoAdapter extends CustomRewardVideoAdapter implements ATBiddingNotice {
    /**
     * The single ad instance, created lazily in startLoad and cleared by destory; null means
     * nothing was built yet or it was destroyed, and each method that uses it checks for null
     * first.
     */
    public RewardedVideoAd ad;
    public final String logTag = "TGAdvertLog_BeiZiATRewardVideoAdapter";
    public String appId = "";
    public String unitId = "";
    /**
     * Passed to the RewardedVideoAd constructor; it stays 5000 unless a "timeout" server extra
     * overrides it in loadCustomNetworkAd, while startBiddingRequest never reads that extra and
     * keeps whatever value the field already holds.
     */
    public int timeoutMillis = 5000;

    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtras, final Map<String, Object> localExtras) {
        try {
            // Only the presence of the keys is checked, so a key mapped to null or an empty string
            // passes and is stored as is.
            if (!serverExtras.containsKey("appid") || !serverExtras.containsKey("unitid")) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", "appid or unitid is empty!");
                }
                return;
            }
            // A value that is not a String makes the cast throw ClassCastException, which the
            // catch below reports as a load error.
            appId = (String) serverExtras.get("appid");
            unitId = (String) serverExtras.get("unitid");

            TGLog.i(logTag, "loadCustomNetworkAd appId : " + appId + " , unitid : " + unitId);

            // The timeout arrives as a string. A non-numeric value makes parseInt throw, the catch
            // below reports it as a load error, and startLoad is never reached.
            if (serverExtras.containsKey("timeout") && !TextUtils.isEmpty((String) serverExtras.get("timeout"))) {
                timeoutMillis = Integer.parseInt((String) serverExtras.get("timeout"));
            }
            // Passing null as the bidding listener makes the ad listener report through
            // mLoadListener instead of a bidding result.
            startLoad(context, localExtras, null);

        } catch (Exception e) {
            // The error code is always empty here; only the exception message describes the
            // failure.
            e.printStackTrace();
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", e.getMessage());
            }
        }

    }

    @Override
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        if (!serverExtras.containsKey("appid") || !serverExtras.containsKey("unitid")) {
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("appid or unitid is empty!"), null);
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "appid or unitid is empty!");
            }
            // A missing key is reported through biddingListener, or mLoadListener when there is
            // none, and the method still returns true.
            return true;
        }
        // These casts sit outside any try block, so a non-String value throws out of
        // startBiddingRequest to its caller.
        appId = (String) serverExtras.get("appid");
        unitId = (String) serverExtras.get("unitid");

        TGLog.i(logTag, "startBiddingRequest appId : " + appId + " , unitid : " + unitId);

        startLoad(context, localExtras, biddingListener);
        return true;
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    private void startLoad(final Context context, Map<String, Object> localExtras, ATBiddingListener atBiddingListener) {
        // The Runnable reads appId, unitId and timeoutMillis from the fields when it runs, so they
        // must be set before startLoad is called.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                BeiZiATInitManager.getInstance().initSDK(context, appId);

                // The ad is built only on the first load and reused after that. A later change to
                // unitId or timeoutMillis does not reach the existing instance, and the listener
                // keeps the atBiddingListener captured by the call that built it.
                if (ad == null) {
                    ad = new RewardedVideoAd(context, unitId, new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            TGLog.i(logTag, "RewardedVideoAd onAdLoaded()");
                            if (atBiddingListener != null) {
                                double ecpm = ad.getECPM();

                                TGLog.i(logTag, "RewardedVideoAd  ecpm : " + ecpm);
                                // A negative ECPM is clamped, so -1 becomes a bid of 0; the price
                                // is reported in RMB cents with a fresh random UUID as the token
                                // for this result.
                                ecpm = ecpm < 0 ? 0 : ecpm;
                                atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm, UUID.randomUUID().toString(), BeiZiATRewardVideoAdapter.this, ATAdConst.CURRENCY.RMB_CENT), null);
                            } else {
                                if (BeiZiATRewardVideoAdapter.this.mLoadListener != null) {
                                    BeiZiATRewardVideoAdapter.this.mLoadListener.onAdCacheLoaded();
                                }
                            }
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int code) {
                            TGLog.i(logTag, "RewardedVideoAd onAdFailedToLoad() code : " + code);
                            if (atBiddingListener != null) {
                                // The numeric failure code becomes the message, so code 3 is
                                // reported as "3".
                                atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(code + ""), null);
                            } else {
                                if (BeiZiATRewardVideoAdapter.this.mLoadListener != null) {
                                    BeiZiATRewardVideoAdapter.this.mLoadListener.onAdLoadError(code + "", "");
                                }
                            }
                        }

                        @Override
                        public void onRewardedVideoAdShown() {
                            TGLog.i(logTag, "RewardedVideoAd onRewardedVideoAdShown()");
                            if (BeiZiATRewardVideoAdapter.this.mImpressionListener != null) {
                                BeiZiATRewardVideoAdapter.this.mImpressionListener.onRewardedVideoAdPlayStart();
                            }
                        }

                        @Override
                        public void onRewardedVideoPlayError() {

                        }

                        @Override
                        public void onRewardedVideoClick() {
                            TGLog.i(logTag, "RewardedVideoAd onRewardedVideoClick()");
                            if (BeiZiATRewardVideoAdapter.this.mImpressionListener != null) {
                                BeiZiATRewardVideoAdapter.this.mImpressionListener.onRewardedVideoAdPlayClicked();
                            }
                        }

                        @Override
                        public void onRewarded() {
                            if (BeiZiATRewardVideoAdapter.this.mImpressionListener != null) {
                                BeiZiATRewardVideoAdapter.this.mImpressionListener.onReward();
                            }
                        }

                        @Override
                        public void onRewardedVideoComplete() {
                            TGLog.i(logTag, "RewardedVideoAd onRewardedVideoComplete()");
                            if (BeiZiATRewardVideoAdapter.this.mImpressionListener != null) {
                                BeiZiATRewardVideoAdapter.this.mImpressionListener.onRewardedVideoAdPlayEnd();
                            }
                        }

                        @Override
                        public void onRewardedVideoCacheSuccess() {

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            TGLog.i(logTag, "RewardedVideoAd onRewardedVideoAdClosed()");
                            if (BeiZiATRewardVideoAdapter.this.mImpressionListener != null) {
                                BeiZiATRewardVideoAdapter.this.mImpressionListener.onRewardedVideoAdClosed();
                            }
                        }
                    },
                            timeoutMillis,
                            1);

                }

                // Both values come from the base adapter; TextUtils.isEmpty treats null and ""
                // alike, so either one skips its setter.
                String userId = getUserId();
                String userCustomData = getUserCustomData();

                if (!TextUtils.isEmpty(userId)) {
                    ad.setUserId(userId);
                }

                if (!TextUtils.isEmpty(userCustomData)) {
                    ad.setExtra(userCustomData);
                }
                // loadAd runs on each startLoad, whether the ad was just built or reused.
                ad.loadAd();

            }
        });


    }


    @Override
    public void notifyBidWin(double price, double secondPrice, Map<String, Object> extra) {
        try {
            // Bid notices are dropped when no ad exists, for example after destory.
            if (ad != null) {
                Map<String, String> map = new HashMap<>();
                // winPrice is the ad's own ECPM, not the price argument; highestLossPrice rounds
                // secondPrice to an int, so 12.6 gives "13" and 0 or a negative value gives "0".
                map.put("winPrice", String.valueOf(ad.getECPM()));
                map.put("highestLossPrice", String.valueOf((secondPrice > 0) ? (int) Math.round(secondPrice) : 0));
                map.put("adnId", "9999");
                ad.sendWinNotificationWithInfo(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void notifyBidLoss(String requestId, double price, Map<String, Object> extra) {
        try {
            if (ad != null) {
                Map<String, String> map = new HashMap<>();
                // Here winPrice is the winning price passed in, written as a double string, so 15
                // gives "15.0"; the loss reason is looked up by requestId in BeiZiATInitManager.
                map.put("winPrice", String.valueOf(price));
                map.put("adnId", "9999");
                map.put("lossReason", BeiZiATInitManager.getInstance().getLossReason(requestId));

                ad.sendLossNotificationWithInfo(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyBidDisplay(boolean isWin, double price) {

    }

    @Override
    public boolean isAdReady() {
        // Reports false until an ad exists, then defers to the SDK's own validity check.
        if (ad != null) {
            return ad.isValid();
        }
        return false;
    }

    @Override
    public void show(Activity activity) {
        // Showing is posted to the UI thread; if destory clears ad before it runs, displayAd does
        // nothing.
        TGThreadPool.executeOnUiThread(()->{
            displayAd(activity);
        });
    }


    public final void displayAd(Activity activity) {
        if (ad != null) {
            ad.showAd(activity);
        }
    }

    @Override
    public void destory() {
        // After destroy the field is nulled, so the next startLoad builds a new ad with the
        // current unitId and timeoutMillis.
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
    }

    @Override
    public String getNetworkName() {
        return "BeiZi";
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns the empty string until a load or bid request has read the extras.
        return unitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return BeiZis.getSdkVersion();
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // Same currency unit as the bidding success result, so AnyThink reads the notice prices in
        // RMB cents.
        return ATAdConst.CURRENCY.RMB_CENT;
    }
}
