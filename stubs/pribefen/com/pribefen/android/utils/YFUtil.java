package com.pribefen.android.utils;

import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. Thread helper.
 */
public final class YFUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private YFUtil() {
    }

    /** Runs at once on the main thread, otherwise posts there; the tag only names the caller. */
    public static void switchMainThread(String tag, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
