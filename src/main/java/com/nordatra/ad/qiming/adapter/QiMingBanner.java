/*
 * Wraps a QiMing BannerAd for the Evvitra bidding flow. The constructor creates the SDK banner and
 * registers a listener, loadAd requests the slot, and the listener turns a received ad into a bid
 * price for the load listener. After the adapter wins, renderAD passes the ad view up, sends the
 * win notice and renders the ad. The received BannerAdInfo kept in adInfo is the shared state:
 * price, validity, material reporting and rendering all read it, and destroy clears it. Display
 * events from QiMing are forwarded to the action listener, which may still be null when they fire,
 * so each forward is null-checked.
 */
package com.nordatra.ad.qiming.adapter;

import android.app.Activity;
import android.view.View;

import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdAdapterBanner;
import cn.evvitra.ad.inland.base.adapter.EvvitraLossBiddingReason;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraReportMaterialBean;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.ja.adx.qiming.ad.BannerAd;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.bean.BannerAdInfo;
import com.ja.adx.qiming.ad.listener.BannerAdListener;

/**
 * banner
 */
public class QiMingBanner extends EvvitraBaseAdAdapterBanner {

    public BannerAd bannerAd;
    public BannerAdInfo adInfo;

    /**
     * The listener is registered once, here. Load results go to the loadListener captured at
     * construction, while close, click and expose events go to whichever action listener is set at
     * the moment they fire. If building the BannerAd throws, the Throwable is uploaded and
     * bannerAd stays null, a case that loadAd handles.
     */
    public QiMingBanner(Activity activity, final EvvitraAdapterADConfig adConfig, final EvvitraBiddingLoadListener loadListener) {
        super(activity, adConfig, loadListener);
        try {
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingBanner:slotID=" + slotID);
            }
            bannerAd = new BannerAd(activity);
            bannerAd.setListener(new BannerAdListener() {
                @Override
                public void onAdClose(BannerAdInfo bannerAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingBanner onAdClose");
                        }
                        if (evvitraBiddingActionListener != null) {
                            evvitraBiddingActionListener.onAdClose();
                        }
                    } catch (Throwable e) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }

                @Override
                public void onAdClick(BannerAdInfo bannerAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingBanner onAdClick");
                        }
                        if (evvitraBiddingActionListener != null) {
                            evvitraBiddingActionListener.onAdClick();
                        }
                    } catch (Throwable e) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }

                @Override
                public void onAdExpose(BannerAdInfo bannerAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingBanner onAdExpose");
                        }
                        if (evvitraBiddingActionListener != null) {
                            evvitraBiddingActionListener.onAdExposure();
                        }
                    } catch (Throwable e) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }

                @Override
                public void onAdReceive(BannerAdInfo bannerAdInfo) {
                    try {
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingBanner onAdReceive");
                        }
                        // The order of these steps matters. adInfo must be set before getPrice
                        // reads the bid from it, and price must be set before
                        // handleReportMaterialBean writes it. For example, a bid of 350 gives
                        // price 350, s_price "350" and onAdLoadSuccess(350).
                        adInfo = bannerAdInfo;
                        price = getPrice();
                        handleReportMaterialBean();
                        if (loadListener != null) {
                            loadListener.onAdLoadSuccess(price);
                        }
                    } catch (Throwable e) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }

                @Override
                public void onAdFailed(com.ja.adx.qiming.ad.error.Error error) {
                    try {
                        // A null error is reported as an empty message, and the failure code
                        // passed on is always -1.
                        String errorInfo = error == null ? "" : error.getError();
                        if (LogEvvitra.isSdkOpenLog) {
                            LogEvvitra.e("QiMingBanner onAdFailed:" + errorInfo);
                        }
                        if (loadListener != null) {
                            loadListener.onAdLoadFailure(-1, errorInfo);
                        }
                    } catch (Throwable e) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }
            });
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            // After release both fields are null, so isAdValid returns false and renderAD reports
            // "ad is not load".
            if (bannerAd != null) {
                bannerAd.release();
                bannerAd = null;
            }
            adInfo = null;
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public int getPrice() {
        // adInfo is read once into a local. A result of -1 means no ad has been received or the
        // read threw, so before onAdReceive the price is -1.
        BaseAdInfo info = adInfo;
        int price = -1;
        if (info != null) {
            try {
                price = info.getBidPrice();
                if (LogEvvitra.isSdkOpenLog) {
                    LogEvvitra.e("QiMingBanner getPrice=" + price);
                }
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        }
        return price;
    }

    @Override
    public EvvitraReportMaterialBean handleReportMaterialBean() {
        EvvitraReportMaterialBean reportMaterialBean = new EvvitraReportMaterialBean();
        try {
            // The material bean is attached to the config only once an ad has been received.
            // Otherwise an empty bean is returned and nothing is stored.
            if (adInfo != null) {
                reportMaterialBean.setS_price("" + price);
                if (evvitraAdapterADConfig != null) {
                    evvitraAdapterADConfig.setEvvitraReportMaterialBean(reportMaterialBean);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return reportMaterialBean;
    }

    @Override
    public boolean isAdValid() {
        return adInfo != null;
    }

    @Override
    public void loadAd() {
        try {
            super.loadAd();
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingBanner loadAd");
            }
            // bannerAd is null only if the constructor failed or after destroy. In that case the
            // failure goes to the action listener, not to the load listener.
            if (bannerAd != null) {
                bannerAd.loadAd(slotID);
            } else {
                if (evvitraBiddingActionListener != null) {
                    evvitraBiddingActionListener.onAdShowFailure(EvvitraAdBaseError.OTHER_AD_SHOW_ERROR.getErrorCode(), EvvitraAdBaseError.OTHER_AD_SHOW_ERROR.getErrorMessage());
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void notifyFailPrice(EvvitraLossBiddingReason lossBiddingReason) {
    }

    @Override
    public void renderAD() {
        try {
            super.renderAD();
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingBanner renderAD");
            }
            // Rendering needs both a received ad and a view from it. A missing view reports the
            // framework's render error code, and a missing ad reports -1.
            if (adInfo != null) {
                View adView = adInfo.getAdView();
                if (adView != null) {
                    if (evvitraBiddingActionListener != null) {
                        evvitraBiddingActionListener.onAdRenderSuccess(adView);
                    }
                    // The win notice uses a fresh getPrice read. It is sent after the listener has
                    // the view and before the SDK renders it.
                    adInfo.sendWinNotice(getPrice());
                    adInfo.render();
                } else {
                    if (evvitraBiddingActionListener != null) {
                        evvitraBiddingActionListener.onAdRenderFailure(EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorCode(), EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorMessage());
                    }
                }
            } else {
                if (evvitraBiddingActionListener != null) {
                    evvitraBiddingActionListener.onAdRenderFailure(-1, "ad is not load");
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
