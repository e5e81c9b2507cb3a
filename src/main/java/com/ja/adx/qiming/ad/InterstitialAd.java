package com.ja.adx.qiming.ad;

import android.app.Activity;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.bean.InterstitialAdInfo;
import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.InterstitialAdListener;
import com.ja.adx.qiming.internal.AdEventListener;
import com.ja.adx.qiming.internal.AdLoader;
import com.ja.adx.qiming.internal.AdParams;

/**
 * 插屏广告位。
 */
public class InterstitialAd {
    public Activity activity;
    public InterstitialAdListener listener;
    public InterstitialAdInfo adInfo;
    public boolean mute;

    public final AdEventListener events = new AdEventListener() {
        @Override
        public void onAdExpose(BaseAdInfo info) {
            if (listener != null) {
                listener.onAdExpose((InterstitialAdInfo) info);
            }
        }

        @Override
        public void onAdClick(BaseAdInfo info) {
            if (listener != null) {
                listener.onAdClick((InterstitialAdInfo) info);
            }
        }

        @Override
        public void onAdClose(BaseAdInfo info) {
            if (listener != null) {
                listener.onAdClose((InterstitialAdInfo) info);
            }
        }

        @Override
        public void onAdFailed(Error error) {
            if (listener != null) {
                listener.onAdFailed(error);
            }
        }
    };

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void loadAd(String posId) {
        final AdParams params = new AdParams(posId, AdSize.getDefault("interstitial"), mute, events);
        AdLoader.fetch(params, response -> {
            adInfo = new InterstitialAdInfo(response, params);
            if (listener != null) {
                listener.onAdReceive(adInfo);
            }
        });
    }

    public void release() {
        if (adInfo != null) {
            adInfo.release();
            adInfo = null;
        }
        listener = null;
        activity = null;
    }
}
