package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.error.Error;

/**
 * 广告对象向所属广告位报告事件的内部回调。
 */
public interface AdEventListener {
    void onAdExpose(BaseAdInfo adInfo);

    void onAdClick(BaseAdInfo adInfo);

    void onAdClose(BaseAdInfo adInfo);

    void onAdFailed(Error error);
}
