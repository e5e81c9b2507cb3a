/*
 * Wraps a native express (feed) ad from the com.ja.adx.qiming SDK in the EvvitraBaseAdAdapterFeed
 * bidding contract. The constructor builds a NativeExpressAd sized to the slot and registers a
 * listener. loadAd then requests the slot, and onAdReceive keeps the first returned ad, reads its
 * bid price and reports that price to the load listener. renderAD is meant to follow a successful
 * load: it sends the win notice at that price, renders the ad view and hands the view to the
 * action listener, which also receives exposure, click and close events. destroy releases the SDK
 * ad and clears the stored ad, and every method uploads any Throwable through EvvitraSDkManager
 * instead of throwing it.
 */
package com.nordatra.ad.qiming.adapter;

import android.content.Context;
import android.view.View;

import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdAdapterFeed;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraReportMaterialBean;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.ja.adx.qiming.ad.NativeExpressAd;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.base.BaseNativeAd;
import com.ja.adx.qiming.ad.bean.NativeExpressAdInfo;
import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.ad.listener.NativeExpressAdListener;

import java.util.List;

/**
 * qiming Feed适配器
 *
 */
public class QiMingFeed extends EvvitraBaseAdAdapterFeed {

    /**
     * SDK loader created in the constructor; it stays null if construction threw and is set to
     * null by destroy, and in both cases loadAd sends no request.
     */
    public NativeExpressAd expressAd;

    /**
     * First ad from the latest successful load, read by renderAD, getPrice, isAdValid and
     * handleReportMaterialBean; destroy clears it.
     */
    public NativeExpressAdInfo expressAdInfo;

    public QiMingFeed(Context context, EvvitraAdapterADConfig evvitraAdapterADConfig, EvvitraBiddingLoadListener biddingLoadListener) {
        super(context, evvitraAdapterADConfig, biddingLoadListener);
        try {
            // slotID, widthPx and heightPx are not declared in this class and come from the base
            // adapter, which the super call has already set up.
            if (LogEvvitra.isSdkOpenLog) LogEvvitra.e("QiMingFeed:slotID=" + slotID + " width=" + widthPx
                    + " height=" + heightPx);
            // The float pixel sizes are cut to whole pixels by the int casts, so a width of 359.7
            // becomes 359.
            expressAd = new NativeExpressAd(context, new AdSize((int) widthPx, (int) heightPx));
            // Video sound is muted only when the configured video voice is exactly 0; any other
            // value leaves the sound on.
            expressAd.setMute(evvitraAdapterADConfig.getVideoVoice() == 0);
            expressAd.setListener(new NativeExpressAdListener() {
                @Override
                public void onAdFailed(com.ja.adx.qiming.ad.error.Error error) {
                    try {
                        // Starts empty, so a null SDK error still produces a failure report, just
                        // with an empty message.
                        String msg = "";
                        if (error != null) {
                            msg = error.getError();
                        }
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingFeed " + "onAdFailed:" + msg);
                        // Load failures always use the fixed code -1, and the SDK's message is the
                        // only detail passed on.
                        if (biddingLoadListener != null)
                            biddingLoadListener.onAdLoadFailure(-1, msg);
                    } catch (Throwable throwable) {
                        // Exceptions thrown inside callbacks are uploaded and swallowed, so they
                        // never propagate back into the SDK.
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdReceive(List<NativeExpressAdInfo> adInfos) {
                    try {
                        // A null list and an empty list are both reported as "list is empty".
                        if (adInfos != null && !adInfos.isEmpty()) {
                            // Only the first ad is kept; any further ads in the list are dropped.
                            expressAdInfo = adInfos.get(0);
                            if (expressAdInfo != null) {
                                // price must be set before handleReportMaterialBean copies it into
                                // the report bean and before onAdLoadSuccess reports it; getPrice
                                // gives -1 if reading the bid throws.
                                price = getPrice();
                                handleReportMaterialBean();
                                if (LogEvvitra.isSdkOpenLog)
                                    LogEvvitra.e("QiMingFeed " + "onAdReceive price=" + price);
                                if (biddingLoadListener != null)
                                    biddingLoadListener.onAdLoadSuccess(price);
                            } else {
                                if (biddingLoadListener != null)
                                    biddingLoadListener.onAdLoadFailure(-1, "nativeExpressAdInfo is null");
                            }
                        } else {
                            if (biddingLoadListener != null)
                                biddingLoadListener.onAdLoadFailure(-1, "list is empty");
                        }
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onRenderFailed(NativeExpressAdInfo nativeExpressAdInfo, com.ja.adx.qiming.ad.error.Error error) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingFeed " + "onRenderFailed");
                        // Render failure is sent to the action listener rather than the load
                        // listener, because it can only happen after a successful load.
                        if (evvitraBiddingActionListener != null)
                            evvitraBiddingActionListener.onAdRenderFailure(-1, "onRenderFailed");
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdExpose(NativeExpressAdInfo nativeExpressAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingFeed " + "onAdExpose");
                        if (evvitraBiddingActionListener != null)
                            evvitraBiddingActionListener.onAdExposure();
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdClose(NativeExpressAdInfo nativeExpressAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingFeed " + "onAdClose");
                        if (evvitraBiddingActionListener != null)
                            evvitraBiddingActionListener.onAdClose();
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }

                @Override
                public void onAdClick(NativeExpressAdInfo nativeExpressAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog)
                            LogEvvitra.e("QiMingFeed " + "onAdClick");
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
            if (LogEvvitra.isSdkOpenLog)
                LogEvvitra.e("QiMingFeed loadAd");
            if (expressAd != null) {
                // The outcome is delivered through the listener registered in the constructor, not
                // through a return value.
                expressAd.loadAd(slotID);
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    @Override
    public void renderAD() {
        try {
            super.renderAD();
            if (LogEvvitra.isSdkOpenLog) LogEvvitra.e("QiMingFeed " + "renderAD");
            if (this.expressAdInfo != null) {
                // The win notice goes out at the stored price before the view is checked, so it is
                // sent even when adView turns out to be null.
                expressAdInfo.sendWinNotice(price);
                View adView = expressAdInfo.getNativeExpressAdView();
                if (adView != null) {
                    // render() runs only once a view exists, and that same view object is then
                    // passed to onAdRenderSuccess.
                    expressAdInfo.render();
                    if (evvitraBiddingActionListener != null)
                        evvitraBiddingActionListener.onAdRenderSuccess(adView);
                } else {
                    if (evvitraBiddingActionListener != null)
                        evvitraBiddingActionListener.onAdRenderFailure(-1, "adView is null");
                }
            } else {
                if (evvitraBiddingActionListener != null)
                    evvitraBiddingActionListener.onAdRenderFailure(-1, "ad is not load");
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    @Override
    public boolean isAdValid() {
        try {
            // Valid means an ad was received and the SDK does not report it as expired; an
            // exception while checking counts as invalid.
            return expressAdInfo != null && !expressAdInfo.isOvertime();
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }
        return false;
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
            BaseAdInfo expressAdInfo = this.expressAdInfo;
            if (expressAdInfo != null) {
                price = expressAdInfo.getBidPrice();
                if (LogEvvitra.isSdkOpenLog)
                    LogEvvitra.e("QiMingFeed " + "getPrice=" + price);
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
            if (expressAdInfo != null) {
                // The price is stored as text, so 150 becomes "150"; when no ad is stored the
                // returned bean has no price and the config is left unchanged.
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
            // release() is called through the BaseNativeAd type, and expressAd is then set to null
            // so a later loadAd sends no request.
            BaseNativeAd ad = expressAd;
            if (ad != null) {
                ad.release();
                expressAd = null;
            }
            // Cleared even when expressAd was already null, so afterwards isAdValid returns false
            // and renderAD reports "ad is not load".
            expressAdInfo = null;
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }
    }

}
