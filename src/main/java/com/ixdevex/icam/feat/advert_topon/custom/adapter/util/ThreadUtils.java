package com.ixdevex.icam.feat.advert_topon.custom.adapter.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs adapter work on the main thread, which the ad SDKs require for loads and shows.
 */
public final class ThreadUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runOnUIThreadByThreadPool(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
