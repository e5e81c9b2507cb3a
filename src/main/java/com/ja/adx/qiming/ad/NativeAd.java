package com.ja.adx.qiming.ad;

import android.content.Context;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.base.BaseNativeAd;
import com.ja.adx.qiming.ad.bean.NativeAdInfo;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.NativeAdListener;
import com.ja.adx.qiming.internal.AdInstance;
import com.ja.adx.qiming.internal.AdLoader;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.AdResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 自渲染广告位：每条收到的广告成为一个 {@link NativeAdInfo}。
 */
public class NativeAd extends BaseNativeAd {
    public NativeAdListener listener;

    public NativeAd(Context context) {
        super(context);
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        final AdParams params = new AdParams(posId, null, mute, events);
        AdLoader.fetch(params, response -> {
            List<NativeAdInfo> infos = new ArrayList<>();
            for (AdInstance ad : response.getAds()) {
                AdResponse single = new AdResponse(response.getBidPrice(), Collections.singletonList(ad))
                        .setExpireTime(response.expireTime).setFromCache(response.isFromCache())
                        .setFileName(response.getFileName());
                infos.add(new NativeAdInfo(single, params));
            }
            adInfos.addAll(infos);
            if (listener != null) {
                listener.onAdReceive(infos);
            }
        });
    }

    @Override
    public void onAdExpose(BaseAdInfo info) {
        if (listener != null) {
            listener.onAdExpose((NativeAdInfo) info);
        }
    }

    @Override
    public void onAdClick(BaseAdInfo info) {
        if (listener != null) {
            listener.onAdClick((NativeAdInfo) info);
        }
    }

    @Override
    public void onAdClose(BaseAdInfo info) {
        if (listener != null) {
            listener.onAdClose((NativeAdInfo) info);
        }
    }

    @Override
    public void onAdFailed(Error error) {
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    @Override
    public void release() {
        super.release();
        listener = null;
    }
}
