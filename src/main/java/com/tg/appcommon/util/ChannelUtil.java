/*
 * Reports whether a fixed app id string is non-empty, treating that as support for the payment
 * feature.
 */
package com.tg.appcommon.util;

import android.text.TextUtils;

/**
 * 渠道工具类
 */
public class ChannelUtil {
    /**
     * 根据appId是否为空判断是否支持微信支付功能。
     *
     * @return true 支持
     */
    public static boolean isSupportWxPay() {
        return !TextUtils.isEmpty("WX_APP_ID_PLACEHOLDER");
    }

}
