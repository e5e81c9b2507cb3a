package com.ja.adx.qiming.internal;

import org.json.JSONObject;

/**
 * 调试时替换服务端返回的广告数据；未设置时为 null，使用服务端数据。
 */
public abstract class ConfigOverride {
    public static JSONObject overrideData;

    public static JSONObject getOverrideData() {
        return overrideData;
    }
}
