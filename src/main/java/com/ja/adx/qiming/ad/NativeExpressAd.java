package com.ja.adx.qiming.ad;

import android.content.Context;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.base.BaseNativeAd;
import com.ja.adx.qiming.ad.bean.NativeExpressAdInfo;
import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.NativeExpressAdListener;
import com.ja.adx.qiming.internal.AdInstance;
import com.ja.adx.qiming.internal.AdLoader;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.AdResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 模板广告位：按给定尺寸生成广告视图。
 */
public class NativeExpressAd extends BaseNativeAd {
    public final AdSize adSize;
    public NativeExpressAdListener listener;

    public NativeExpressAd(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(NativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        final AdParams params = new AdParams(posId, adSize, mute, events);
        AdLoader.fetch(params, response -> {
            if (context == null) {
                return;
            }
            List<NativeExpressAdInfo> infos = new ArrayList<>();
            for (AdInstance ad : response.getAds()) {
                AdResponse single = new AdResponse(response.getBidPrice(), Collections.singletonList(ad))
                        .setExpireTime(response.expireTime).setFromCache(response.isFromCache())
                        .setFileName(response.getFileName());
                infos.add(new NativeExpressAdInfo(context, single, params));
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
            listener.onAdExpose((NativeExpressAdInfo) info);
        }
    }

    @Override
    public void onAdClick(BaseAdInfo info) {
        if (listener != null) {
            listener.onAdClick((NativeExpressAdInfo) info);
        }
    }

    @Override
    public void onAdClose(BaseAdInfo info) {
        if (listener != null) {
            listener.onAdClose((NativeExpressAdInfo) info);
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
