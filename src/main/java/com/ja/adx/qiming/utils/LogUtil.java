package com.ja.adx.qiming.utils;

import android.util.Log;

import com.ja.adx.qiming.internal.ConfigManager;

/**
 * SDK 日志工具，受 {@link ConfigManager} 的日志开关控制。
 */
public class LogUtil {
    public static final String TAG = "QiMingADX";

    public static boolean enabled() {
        return ConfigManager.getInstance().isEnabled();
    }

    public static void d(String tag, String msg) {
        if (enabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** 仅在调试模式下输出的信息日志。 */
    public static void iD(String msg) {
        if (ConfigManager.getDefaultConfig().debugMode) {
            i(TAG, msg);
        }
    }
}
