package com.tg.app;

import android.content.Context;
import android.util.Log;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGLog;

/**
 * Crash reporting, started once the user has agreed to the privacy terms and while the global
 * config allows it ("pre_app_bugly_init"). The crash SDK is not part of this build: an uncaught
 * exception is written to the app log, then handed to the handler that was installed before.
 */
public class BuglyCrashBuilder {
    private static final String TAG = "BuglyCrashBuilder";
    private static boolean installed;

    public static synchronized void init(Context context) {
        if (installed || !PreferenceUtil.getBoolean(context, "pre_app_bugly_init", true)) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            TGLog.e(TAG, "[crash] thread " + thread.getName() + ": " + Log.getStackTraceString(throwable));
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        TGLog.i(TAG, "[init] crash logging installed");
    }
}
