package cn.evvitra.ad.inland.base.util.log;

import android.util.Log;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. Logging.
 */
public final class LogEvvitra {
    private static final String TAG = "Evvitra";

    /** Whether adapters log their steps. */
    public static boolean isSdkOpenLog = false;

    private LogEvvitra() {
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
