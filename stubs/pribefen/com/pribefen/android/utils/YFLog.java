package com.pribefen.android.utils;

import android.util.Log;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. Logging.
 */
public final class YFLog {
    private static final String TAG = "YFAd";

    private YFLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
