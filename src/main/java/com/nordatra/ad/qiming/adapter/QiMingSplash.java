package com.nordatra.ad.qiming.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdAdapterAdLoad;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraReportMaterialBean;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.bean.SplashAdInfo;
import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.internal.AdEventListener;
import com.ja.adx.qiming.internal.AdLoader;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.SplashView;

/**
 * splash
 */
public class QiMingSplash extends EvvitraBaseAdAdapterAdLoad {
    public SplashAdInfo adInfo;

    public final AdEventListener events = new AdEventListener() {
        @Override
        public void onAdExpose(BaseAdInfo info) {
            if (evvitraBiddingActionListener != null) {
                evvitraBiddingActionListener.onAdExposure();
            }
        }

        @Override
        public void onAdClick(BaseAdInfo info) {
            if (evvitraBiddingActionListener != null) {
                evvitraBiddingActionListener.onAdClick();
            }
        }

        @Override
        public void onAdClose(BaseAdInfo info) {
            if (evvitraBiddingActionListener != null) {
                evvitraBiddingActionListener.onAdClose();
            }
        }

        @Override
        public void onAdFailed(Error error) {
            String errorInfo = error == null ? "" : error.getError();
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingSplash onAdFailed:" + errorInfo);
            }
            if (evvitraBiddingLoadListener != null) {
                evvitraBiddingLoadListener.onAdLoadFailure(-1, errorInfo);
            }
        }
    };

    public QiMingSplash(Context context, EvvitraAdapterADConfig adConfig, EvvitraBiddingLoadListener loadListener) {
        super(context, adConfig, loadListener);
    }

    @Override
    public void loadAd() {
        try {
            super.loadAd();
            final AdParams params = new AdParams(slotID, AdSize.getDefault("splash"), true, events);
            AdLoader.fetch(params, response -> {
                adInfo = new SplashAdInfo(response, params);
                price = getPrice();
                handleReportMaterialBean();
                if (evvitraBiddingLoadListener != null) {
                    evvitraBiddingLoadListener.onAdLoadSuccess(price);
                }
            });
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void renderAD() {
        try {
            super.renderAD();
            if (adInfo == null || adInfo.isOvertime()) {
                if (evvitraBiddingActionListener != null) {
                    evvitraBiddingActionListener.onAdRenderFailure(EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorCode(), EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorMessage());
                }
                return;
            }
            adInfo.sendWinNotice(getPrice());
            if (evvitraBiddingActionListener != null) {
                evvitraBiddingActionListener.onAdRenderSuccess(null);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Puts the splash view into the container, then renders it.
     */
    public void showAd(Context context, ViewGroup splashView) {
        try {
            if (adInfo == null || splashView == null) {
                if (evvitraBiddingActionListener != null) {
                    evvitraBiddingActionListener.onAdShowFailure(EvvitraAdBaseError.OTHER_AD_SHOW_ERROR.getErrorCode(), EvvitraAdBaseError.OTHER_AD_SHOW_ERROR.getErrorMessage());
                }
                return;
            }
            adInfo.setSplashAdView(new SplashView(context, adInfo));
            splashView.removeAllViews();
            splashView.addView(adInfo.getSplashAdView());
            adInfo.render();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public boolean isAdValid() {
        return adInfo != null && !adInfo.isOvertime();
    }

    @Override
    public int getPrice() {
        return adInfo == null ? -1 : adInfo.getBidPrice();
    }

    @Override
    public EvvitraReportMaterialBean handleReportMaterialBean() {
        EvvitraReportMaterialBean reportMaterialBean = new EvvitraReportMaterialBean();
        if (adInfo != null) {
            reportMaterialBean.setS_price("" + price);
            if (evvitraAdapterADConfig != null) {
                evvitraAdapterADConfig.setEvvitraReportMaterialBean(reportMaterialBean);
            }
        }
        return reportMaterialBean;
    }

    @Override
    public void destroy() {
        try {
            if (adInfo != null) {
                adInfo.release();
                adInfo = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
