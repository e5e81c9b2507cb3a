package com.ja.adx.qiming.internal;

import android.content.Context;

/**
 * 以键值方式把小段文本存到应用私有偏好文件。
 */
public abstract class LocalStore {
    public static final String FILE = "qiming_adx_store";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }
}
