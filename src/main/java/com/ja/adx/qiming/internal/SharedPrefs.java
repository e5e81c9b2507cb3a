package com.ja.adx.qiming.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.ja.adx.qiming.QiMingADXSDK;

/**
 * SDK 的偏好存储；文件名可按调用指定，未指定时用默认文件。
 */
public class SharedPrefs {
    public static final String DEFAULT_FILE = "qiming_adx_sp";
    public static volatile SharedPrefs instance;

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    public SharedPreferences prefs(String file) {
        Context context = QiMingADXSDK.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String file, String key) {
        SharedPreferences prefs = prefs(file);
        return prefs == null ? null : prefs.getString(key, null);
    }

    public void putString(String file, String key, String value) {
        SharedPreferences prefs = prefs(file);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = prefs(DEFAULT_FILE);
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs(DEFAULT_FILE);
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
