package com.ja.adx.qiming.ad.listener;

import com.ja.adx.qiming.ad.bean.NativeExpressAdInfo;
import com.ja.adx.qiming.ad.error.Error;

import java.util.List;

public interface NativeExpressAdListener {
    void onAdReceive(List<NativeExpressAdInfo> adInfos);

    void onAdExpose(NativeExpressAdInfo nativeExpressAdInfo);

    void onAdClick(NativeExpressAdInfo nativeExpressAdInfo);

    void onAdClose(NativeExpressAdInfo nativeExpressAdInfo);

    void onAdFailed(Error error);

    void onRenderFailed(NativeExpressAdInfo nativeExpressAdInfo, Error error);
}
