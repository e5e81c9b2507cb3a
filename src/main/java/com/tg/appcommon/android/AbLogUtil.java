package com.tg.appcommon.android;

/**
 * Debug log lines, written through TGLog.
 */
public class AbLogUtil {

    public static void d(String tag, String msg) {
        TGLog.d(tag, msg);
    }
}
