/*
 * Holds a process-wide volatile flag marking that a user-initiated logout is under way, set and
 * cleared by static calls that log the caller's reason. Because the flag is volatile, a change
 * made on one thread is seen by others without locking.
 */
package com.tg.appcommon.helper;

import com.tg.appcommon.android.TGLog;

public final class ManualLogoutHelper {
    public static final String TAG = "ManualLogoutHelper";
    public static volatile boolean manualLogoutInProgress;

    public static void markManualLogoutStarted(String reason) {
        manualLogoutInProgress = true;
        TGLog.i(TAG, "[markManualLogoutStarted] source = " + reason);
    }

    public static boolean isManualLogoutInProgress() {
        return manualLogoutInProgress;
    }

    public static void clearManualLogout(String reason) {
        manualLogoutInProgress = false;
        TGLog.i(TAG, "[clearManualLogout] source = " + reason);
    }
}
