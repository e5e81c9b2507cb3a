package com.ja.adx.qiming.internal;

/**
 * 厂商 OAID 来源。
 */
public interface IdProvider {
    void requestOaid(IdCallback callback);

    boolean isAvailable();
}
