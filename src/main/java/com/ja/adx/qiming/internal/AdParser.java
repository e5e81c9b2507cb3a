package com.ja.adx.qiming.internal;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 解析单条广告，没有广告 ID 的条目无效。
 */
public abstract class AdParser {
    public static AdInstance parseAd(JSONObject obj) {
        AdInstance ad = new AdInstance(obj);
        return TextUtils.isEmpty(ad.getAdId()) ? null : ad;
    }
}
