/*
 * Connects the InterstitialAd of the com.ja.adx.qiming SDK to EvvitraBaseAdAdapterInterstitial.
 * The constructor creates the ad bound to the given Activity, sets mute from the config and
 * installs a listener; loadAd requests the slot, and onAdReceive stores the ad and passes its bid
 * price to the load listener. renderAD only confirms that a stored ad exists and has not expired,
 * and the ad appears only when showAd sends the win notice and displays it on an Activity.
 * Exposure, click and close events go to the action listener while video events are only logged,
 * and destroy releases the SDK object and drops the stored ad.
 */
package com.nordatra.ad.qiming.adapter;

import android.app.Activity;

import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdAdapterInterstitial;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraReportMaterialBean;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.ja.adx.qiming.ad.InterstitialAd;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.bean.InterstitialAdInfo;
import com.ja.adx.qiming.ad.listener.InterstitialAdListener;

/**
 * Interstitial adapter: loads through InterstitialAd, reports bid and lifecycle events to the
 * evvitra listeners, and displays the ad in showAd.
 */
public class QiMingInterstitial extends EvvitraBaseAdAdapterInterstitial {
    /**
     * Created in the constructor; it stays null if construction threw and is set to null by
     * destroy, and in both cases loadAd sends no request.
     */
    public InterstitialAd interstitialAd;
    /**
     * Ad from the latest onAdReceive. Its presence decides what renderAD, showAd and isAdValid do,
     * and destroy clears it.
     */
    public InterstitialAdInfo interstitialAdInfo;

    public QiMingInterstitial(Activity activity, EvvitraAdapterADConfig config, EvvitraBiddingLoadListener listener) {
        // slotID and the listener fields used below are not declared here; they come from the base
        // adapter that the super call sets up.
        super(activity, config, listener);
        try {
            if (LogEvvitra.isSdkOpenLog)
                LogEvvitra.e("QiMingInterstitial:slotID=" + slotID);
            interstitialAd = new InterstitialAd(activity);
            // Sound is muted only when the configured video voice is exactly 0.
            interstitialAd.setMute(config.getVideoVoice() == 0);
            interstitialAd.setListener(new InterstitialAdListener() {
                @Override
                public void onAdReceive(InterstitialAdInfo adInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingInterstitial " + "onAdReceive");
                        // Stored without a null check; a null adInfo would make getPrice return -1
                        // and leave the report bean empty, and success would still be reported
                        // with that -1.
                        interstitialAdInfo = adInfo;
                        // price is set before handleReportMaterialBean so that the bean carries
                        // this load's bid rather than an earlier one.
                        price = getPrice();
                        handleReportMaterialBean();
                        if (listener != null)
                            listener.onAdLoadSuccess(price);
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdExpose(InterstitialAdInfo interstitialAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingInterstitial " + "onAdExpose");
                        if (evvitraBiddingActionListener != null)
                            evvitraBiddingActionListener.onAdExposure();
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdClose(InterstitialAdInfo interstitialAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingInterstitial " + "onAdClose");
                        if (evvitraBiddingActionListener != null)
                            evvitraBiddingActionListener.onAdClose();
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdFailed(com.ja.adx.qiming.ad.error.Error error) {
                    try {
                        String msg = "";
                        if (error != null) {
                            msg = error.getError();
                        }
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingInterstitial " + "onAdFailed:" + msg);
                        // Load failures use the fixed code -1 with the SDK message, or with an
                        // empty message when the error is null.
                        if (listener != null)
                            listener.onAdLoadFailure(-1, msg);
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onVideoStart(InterstitialAdInfo interstitialAdInfo) {
                    // All four video callbacks only log; none of them reaches an evvitra listener.
                    if (LogEvvitra.isSdkOpenLog)
                        LogEvvitra.e("QiMingInterstitial " + "onVideoStart");
                }

                @Override
                public void onVideoPause(InterstitialAdInfo interstitialAdInfo) {
                    if (LogEvvitra.isSdkOpenLog)
                        LogEvvitra.e("QiMingInterstitial " + "onVideoPause");
                }

                @Override
                public void onVideoFinish(InterstitialAdInfo interstitialAdInfo) {
                    if (LogEvvitra.isSdkOpenLog)
                        LogEvvitra.e("QiMingInterstitial " + "onVideoFinish");
                }

                @Override
                public void onVideoError(InterstitialAdInfo interstitialAdInfo) {
                    if (LogEvvitra.isSdkOpenLog)
                        LogEvvitra.e("QiMingInterstitial " + "onVideoError");
                }

                @Override
                public void onAdClick(InterstitialAdInfo interstitialAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingInterstitial " + "onAdClick");
                        if (evvitraBiddingActionListener != null)
                            evvitraBiddingActionListener.onAdClick();
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }
            });
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    @Override
    public void loadAd() {
        try {
            super.loadAd();
            if (LogEvvitra.isSdkOpenLog) LogEvvitra.e("QiMingInterstitial " + "loadAd");
            if (interstitialAd != null) {
                // The result comes back through the constructor's listener, as onAdReceive or
                // onAdFailed.
                interstitialAd.loadAd(slotID);
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    @Override
    public boolean isAdValid() {
        boolean isvalid = false;
        try {
            // An exception during the expiry check leaves isvalid at false.
            isvalid = interstitialAdInfo != null && !interstitialAdInfo.isOvertime();
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }
        return isvalid;
    }

    @Override
    public void showAd(Activity activity) {
        try {
            if (LogEvvitra.isSdkOpenLog) LogEvvitra.e("QiMingInterstitial " + "showAd");
            // onAdShowFailure with OTHER_AD_IS_DESTROY is raised only when the ad is missing; the
            // ad is shown only when both the ad and the activity are present.
            if (interstitialAdInfo == null || activity == null) {
                if (interstitialAdInfo == null) {
                    if (evvitraBiddingActionListener != null) {
                        evvitraBiddingActionListener.onAdShowFailure(EvvitraAdBaseError.OTHER_AD_IS_DESTROY.getErrorCode(), EvvitraAdBaseError.OTHER_AD_IS_DESTROY.getErrorMessage());
                    }
                }
            } else {
                // The win notice is sent at the stored price just before display, so it goes out
                // only for an ad that is handed to an activity.
                interstitialAdInfo.sendWinNotice(price);
                interstitialAdInfo.showInterstitial(activity);
            }
        } catch (Throwable throwable) {
            // A throw while showing is reported to the action listener as
            // OTHER_AD_SHOW_EXCEPTION_ERROR and is also uploaded.
            if (evvitraBiddingActionListener != null) {
                evvitraBiddingActionListener.onAdShowFailure(EvvitraAdBaseError.OTHER_AD_SHOW_EXCEPTION_ERROR.getErrorCode(), EvvitraAdBaseError.OTHER_AD_SHOW_EXCEPTION_ERROR.getErrorMessage());
            }
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    @Override
    public void renderAD() {
        try {
            super.renderAD();
            if (LogEvvitra.isSdkOpenLog) LogEvvitra.e("QiMingInterstitial " + "renderAD");
            //判断广告是否失效
            if (interstitialAdInfo == null || interstitialAdInfo.isOvertime()) {
                // A missing ad and an expired ad both fail with OTHER_AD_RENDER_ERROR.
                if (evvitraBiddingActionListener != null)
                    evvitraBiddingActionListener.onAdRenderFailure(EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorCode(), EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorMessage());
            } else {

                // Success carries a null view because an interstitial has no view to embed; it is
                // displayed later by showAd.
                if (evvitraBiddingActionListener != null)
                    evvitraBiddingActionListener.onAdRenderSuccess(null);
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    @Override
    public void notifyFailPrice(EvvitraLossBiddingReason evvitraLossBiddingReason) {
    }

    @Override
    public int getPrice() {
        // -1 means no price: it is returned when no ad is stored or when reading the bid throws.
        int price = -1;
        try {
            // The local copy makes the null check and the getBidPrice call use the same reference.
            BaseAdInfo interstitialAdInfo = this.interstitialAdInfo;
            if (interstitialAdInfo != null) {
                price = interstitialAdInfo.getBidPrice();
                if (LogEvvitra.isSdkOpenLog)
                    LogEvvitra.e("QiMingInterstitial " + "getPrice=" + price);
            }
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }

        return price;
    }

    @Override
    public EvvitraReportMaterialBean handleReportMaterialBean() {
        EvvitraReportMaterialBean reportMaterialBean = new EvvitraReportMaterialBean();
        try {
            if (interstitialAdInfo != null) {
                // The price is stored as text, so 80 becomes "80"; with no stored ad the bean
                // stays empty and the config keeps its previous bean.
                reportMaterialBean.setS_price(price + "");
                EvvitraAdapterADConfig adapterADConfig = evvitraAdapterADConfig;
                if (adapterADConfig != null) {
                    adapterADConfig.setEvvitraReportMaterialBean(reportMaterialBean);
                }
            }
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }
        return reportMaterialBean;
    }

    @Override
    public void destroy() {
        try {
            if (interstitialAd != null) {
                interstitialAd.release();
                // Null afterwards, so a later loadAd sends no request.
                interstitialAd = null;
            }
            // Cleared even when interstitialAd was already null, so isAdValid returns false and
            // showAd reports OTHER_AD_IS_DESTROY.
            interstitialAdInfo = null;
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }
}
