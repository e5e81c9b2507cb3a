package com.ja.adx.qiming.internal;

import android.content.Context;
import android.os.Build;

/**
 * 按设备厂商选择 OAID 来源；没有可用来源时请求以错误结束。
 */
public abstract class OaidProvider {

    public static IdProvider get(Context context) {
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            SamsungOaidProvider provider = new SamsungOaidProvider(context);
            if (provider.isAvailable()) {
                return provider;
            }
        }
        return new IdProvider() {
            @Override
            public void requestOaid(IdCallback callback) {
                if (callback != null) {
                    callback.onError(new IdServiceException("OAID is not supported on " + Build.MANUFACTURER));
                }
            }

            @Override
            public boolean isAvailable() {
                return false;
            }
        };
    }
}
