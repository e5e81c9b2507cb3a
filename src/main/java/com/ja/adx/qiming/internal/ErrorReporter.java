package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.utils.LogUtil;

/**
 * 记录广告位的错误码。
 */
public abstract class ErrorReporter {
    public static void report(String posId, int code) {
        LogUtil.e("QiMingADX", "error posId=" + posId + " code=" + code);
    }
}
