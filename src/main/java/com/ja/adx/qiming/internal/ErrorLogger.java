package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.utils.LogUtil;

public abstract class ErrorLogger {
    public static void log(Throwable throwable) {
        if (throwable != null) {
            LogUtil.e("QiMingADX", throwable.toString());
        }
    }
}
