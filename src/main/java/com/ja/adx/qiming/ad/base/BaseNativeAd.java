package com.ja.adx.qiming.ad.base;

import android.content.Context;

import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.internal.AdEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流类广告位的共同部分：上下文、静音设置、已收到的广告与释放。
 */
public abstract class BaseNativeAd {
    public Context context;
    public boolean mute;
    public final List<BaseAdInfo> adInfos = new ArrayList<>();

    public BaseNativeAd(Context context) {
        this.context = context;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public abstract void onAdExpose(BaseAdInfo info);

    public abstract void onAdClick(BaseAdInfo info);

    public abstract void onAdClose(BaseAdInfo info);

    public abstract void onAdFailed(Error error);

    public final AdEventListener events = new AdEventListener() {
        @Override
        public void onAdExpose(BaseAdInfo info) {
            BaseNativeAd.this.onAdExpose(info);
        }

        @Override
        public void onAdClick(BaseAdInfo info) {
            BaseNativeAd.this.onAdClick(info);
        }

        @Override
        public void onAdClose(BaseAdInfo info) {
            BaseNativeAd.this.onAdClose(info);
        }

        @Override
        public void onAdFailed(Error error) {
            BaseNativeAd.this.onAdFailed(error);
        }
    };

    public void release() {
        for (BaseAdInfo info : adInfos) {
            info.release();
        }
        adInfos.clear();
        context = null;
    }
}
