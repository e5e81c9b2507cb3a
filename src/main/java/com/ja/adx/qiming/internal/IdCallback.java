package com.ja.adx.qiming.internal;

/**
 * OAID 获取结果回调。
 */
public interface IdCallback {
    void onOaidAcquired(String oaid);

    void onError(Exception e);
}
