/*
 * Pairs each reward callback with a random UUID request id, so a later result can be routed to the
 * one callback that asked for it. register stores the callback and returns the id. dispatch
 * removes the entry and calls onResult, so each registration fires at most once. A concurrent map
 * lets registering and dispatching happen on different threads.
 */
package app.raldavo.reward;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tg.raldavo.RaldavoRewardCallback;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RewardCallbackRegistry {

    /**
     * Entries stay until they are dispatched with their id, and nothing else in this class removes
     * them.
     */
    public static final ConcurrentHashMap<String, RaldavoRewardCallback> pendingCallbacks =
            new ConcurrentHashMap<>();

    @Nullable
    public static String register(@Nullable RaldavoRewardCallback callback) {
        // A null callback is not stored and gets a null id, which dispatch later ignores as empty.
        if (callback == null) {
            RaldavoLog.logDebug("register skipped, callback is null");
            return null;
        }
        String requestId = UUID.randomUUID().toString();
        pendingCallbacks.put(requestId, callback);
        RaldavoLog.logDebug("callback registered, requestId=" + requestId);
        return requestId;
    }

    public static void dispatch(@Nullable String requestId, boolean rewarded, @Nullable String errorMessage) {
        if (TextUtils.isEmpty(requestId)) {
            RaldavoLog.logDebug("dispatch skipped, requestId is empty, rewarded=" + rewarded);
            return;
        }
        // Using remove rather than get means a repeated or late dispatch for the same id finds
        // nothing and only logs a warning.
        RaldavoRewardCallback callback = pendingCallbacks.remove(requestId);
        if (callback == null) {
            RaldavoLog.logWarn("dispatch skipped, callback missing for requestId=" + requestId);
            return;
        }
        RaldavoLog.logInfo("dispatch callback, requestId=" + requestId
                + ", rewarded=" + rewarded
                + ", errorMessage=" + trimToNull(errorMessage));
        // The callback receives the raw errorMessage, and only the log line uses the trimmed form.
        callback.onResult(rewarded, errorMessage);
    }

    @Nullable
    public static String trimToNull(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.trim();
    }
}
