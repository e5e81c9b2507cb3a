package com.nordatra.ad.qiming.adapter;

import android.app.Activity;
import android.content.Context;

import cn.evvitra.ad.inland.base.adapter.EvvitraBaseAdapterVideoAdLoad;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingLoadListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.ja.adx.qiming.ad.InterstitialAd;
import com.ja.adx.qiming.ad.bean.InterstitialAdInfo;
import com.ja.adx.qiming.ad.listener.InterstitialAdListener;

/**
 * reward video: the QiMing full-screen ad, shown when the reward video is shown.
 */
public class QiMingRewardVideo extends EvvitraBaseAdapterVideoAdLoad {
    public InterstitialAd rewardAd;
    public InterstitialAdInfo adInfo;

    public QiMingRewardVideo(Context context, EvvitraAdapterADConfig config, final EvvitraBiddingLoadListener loadListener) {
        super(context, config, loadListener);
        try {
            rewardAd = new InterstitialAd(context instanceof Activity ? (Activity) context : null);
            rewardAd.setMute(config.getVideoVoice() == 0);
            rewardAd.setListener(new InterstitialAdListener() {
                @Override
                public void onAdReceive(InterstitialAdInfo info) {
                    adInfo = info;
                    price = info.getBidPrice();
                    if (loadListener != null) {
                        loadListener.onAdLoadSuccess(price);
                    }
                }

                @Override
                public void onAdExpose(InterstitialAdInfo info) {
                    if (evvitraBiddingActionRewardListener != null) {
                        evvitraBiddingActionRewardListener.onAdExposure();
                    }
                }

                @Override
                public void onAdClick(InterstitialAdInfo info) {
                    if (evvitraBiddingActionRewardListener != null) {
                        evvitraBiddingActionRewardListener.onAdClick();
                    }
                }

                @Override
                public void onAdClose(InterstitialAdInfo info) {
                    if (evvitraBiddingActionRewardListener != null) {
                        evvitraBiddingActionRewardListener.onAdClose();
                    }
                }

                @Override
                public void onAdFailed(com.ja.adx.qiming.ad.error.Error error) {
                    String errorInfo = error == null ? "" : error.getError();
                    if (LogEvvitra.isSdkOpenLog) {
                        LogEvvitra.e("QiMingRewardVideo onAdFailed:" + errorInfo);
                    }
                    if (loadListener != null) {
                        loadListener.onAdLoadFailure(-1, errorInfo);
                    }
                }

                @Override
                public void onVideoStart(InterstitialAdInfo info) {
                }

                @Override
                public void onVideoPause(InterstitialAdInfo info) {
                }

                @Override
                public void onVideoFinish(InterstitialAdInfo info) {
                }

                @Override
                public void onVideoError(InterstitialAdInfo info) {
                }
            });
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void loadRewardVideoAd() {
        try {
            if (rewardAd != null) {
                rewardAd.loadAd(slotID);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void renderRewardVideoAD() {
        try {
            if (adInfo == null || adInfo.isOvertime()) {
                if (evvitraBiddingActionRewardListener != null) {
                    evvitraBiddingActionRewardListener.onAdRenderFailure(EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorCode(), EvvitraAdBaseError.OTHER_AD_RENDER_ERROR.getErrorMessage());
                }
                return;
            }
            if (evvitraBiddingActionRewardListener != null) {
                evvitraBiddingActionRewardListener.onAdRenderSuccess(null);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        try {
            if (adInfo != null) {
                adInfo.sendWinNotice(price);
                adInfo.showInterstitial(activity);
            } else if (evvitraBiddingActionRewardListener != null) {
                evvitraBiddingActionRewardListener.onAdShowFailure(EvvitraAdBaseError.OTHER_AD_IS_DESTROY.getErrorCode(), EvvitraAdBaseError.OTHER_AD_IS_DESTROY.getErrorMessage());
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public boolean isAdValid() {
        return adInfo != null && !adInfo.isOvertime();
    }

    @Override
    public void destroy() {
        try {
            if (rewardAd != null) {
                rewardAd.release();
                rewardAd = null;
            }
            adInfo = null;
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
