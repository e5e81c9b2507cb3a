/*
 * Sends log lines at four levels through TGLog under one fixed tag, and masks strings so that only
 * their ends appear in messages.
 */
package app.raldavo.reward;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tg.appcommon.android.TGLog;

public final class RaldavoLog {

    public static final String TAG = "raldavo";

    public static void logDebug(String message) {
        TGLog.d(TAG, message);
    }

    public static void logInfo(String message) {
        TGLog.i(TAG, message);
    }

    public static void logWarn(String message) {
        TGLog.w(TAG, message);
    }

    public static void logError(String message) {
        TGLog.e(TAG, message);
    }

    /**
     * Appends the throwable's simple class name and message instead of a stack trace, and a null
     * throwable logs just the message.
     */
    public static void logException(String message, @Nullable Throwable throwable) {
        if (throwable == null) {
            TGLog.e(TAG, message);
            return;
        }
        TGLog.e(TAG, message + " | " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
    }

    /**
     * Null or empty input gives null, and trimmed input of four characters or fewer becomes four
     * stars. Longer input keeps two characters at each end, so abcdef gives ab****ef.
     */
    @Nullable
    public static String maskSecret(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.length() <= 4) {
            return "****";
        }
        return trimmed.substring(0, 2) + "****" + trimmed.substring(trimmed.length() - 2);
    }
}
