package com.ja.adx.qiming.ad.listener;

import com.ja.adx.qiming.ad.bean.NativeAdInfo;
import com.ja.adx.qiming.ad.error.Error;

import java.util.List;

public interface NativeAdListener {
    void onAdReceive(List<NativeAdInfo> adInfos);

    void onAdExpose(NativeAdInfo nativeAdInfo);

    void onAdClick(NativeAdInfo nativeAdInfo);

    void onAdClose(NativeAdInfo nativeAdInfo);

    void onAdFailed(Error error);

    void onRenderFailed(NativeAdInfo nativeAdInfo, Error error);
}
