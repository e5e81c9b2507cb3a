package com.ja.adx.qiming.ad;

import android.app.Activity;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.bean.BannerAdInfo;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.BannerAdListener;
import com.ja.adx.qiming.ad.widget.BannerView;
import com.ja.adx.qiming.internal.AdEventListener;
import com.ja.adx.qiming.internal.AdLoader;
import com.ja.adx.qiming.internal.AdParams;

/**
 * 横幅广告位。
 */
public class BannerAd {
    public Activity activity;
    public BannerAdListener listener;
    public BannerAdInfo adInfo;

    public final AdEventListener events = new AdEventListener() {
        @Override
        public void onAdExpose(BaseAdInfo info) {
            if (listener != null) {
                listener.onAdExpose((BannerAdInfo) info);
            }
        }

        @Override
        public void onAdClick(BaseAdInfo info) {
            if (listener != null) {
                listener.onAdClick((BannerAdInfo) info);
            }
        }

        @Override
        public void onAdClose(BaseAdInfo info) {
            if (listener != null) {
                listener.onAdClose((BannerAdInfo) info);
            }
        }

        @Override
        public void onAdFailed(Error error) {
            if (listener != null) {
                listener.onAdFailed(error);
            }
        }
    };

    public BannerAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        AdLoader.fetch(new AdParams(posId, null, true, events), response -> {
            if (activity == null) {
                return;
            }
            adInfo = new BannerAdInfo(events);
            adInfo.setAdData(response);
            adInfo.setAdView(new BannerView(activity, adInfo));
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
