package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.ad.entity.AdSize;

/**
 * 一次广告请求的参数：广告位、尺寸、是否静音以及事件回调。
 */
public class AdParams {
    public final String posId;
    public final AdSize adSize;
    public final boolean mute;
    public final AdEventListener listener;

    public AdParams(String posId, AdSize adSize, boolean mute, AdEventListener listener) {
        this.posId = posId;
        this.adSize = adSize;
        this.mute = mute;
        this.listener = listener;
    }
}
