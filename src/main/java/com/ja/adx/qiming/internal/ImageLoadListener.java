package com.ja.adx.qiming.internal;

/**
 * 图片加载失败回调。
 */
public interface ImageLoadListener {
    void onError();
}
