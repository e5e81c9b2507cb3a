/*
 * Push channel "google", built on Firebase Cloud Messaging. init records whether a Firebase app
 * could be obtained or created. register fails at once through the callback when it could not;
 * otherwise it requests the FCM token asynchronously and reports either the token or the task's
 * error. Failures here only reach the callback and never update the inherited error string.
 * getDeviceId therefore returns the last token, or that string unchanged.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tg.appcommon.android.TGLog;

public class FCMPusher extends BasePusher {
    private static final String TAG = "MessagePush_PushManager#FCMPusher";
    private static final String FCM_UNAVAILABLE_MESSAGE = "Firebase is not available";
    /**
     * Stays false until init succeeds, and register checks it before touching FirebaseMessaging.
     */
    private boolean firebaseAvailable;

    @Override
    public String getPushChannel() {
        return "google";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        firebaseAvailable = initializeFirebase(context);
    }

    /**
     * Returns true only when a default FirebaseApp exists or was created and messaging was
     * configured. Any RuntimeException yields false.
     */
    private boolean initializeFirebase(Context context) {
        try {
            FirebaseApp firebaseApp;
            try {
                // getInstance throws IllegalStateException when no default app has been
                // initialized yet, which triggers the manual initialization.
                firebaseApp = FirebaseApp.getInstance();
                TGLog.i(TAG, "init: FirebaseApp already initialized");
            } catch (IllegalStateException e) {
                TGLog.i(TAG, "init: FirebaseApp not initialized, initialize manually");
                // initializeApp returns null when no Firebase options can be found in the app's
                // resources, which is handled just below.
                firebaseApp = FirebaseApp.initializeApp(context);
            }

            if (null == firebaseApp) {
                TGLog.i(TAG, "init: Firebase options are missing, skip FCM initialization");
                return false;
            }

            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            // Auto-init lets FCM generate a token automatically.
            firebaseMessaging.setAutoInitEnabled(true);
            firebaseMessaging.setDeliveryMetricsExportToBigQuery(true);

            TGLog.i(TAG, "init: FirebaseMessaging configured");
            return true;
        } catch (RuntimeException e) {
            TGLog.i(TAG, "init: Firebase initialization failed = " + e);
            return false;
        }
    }

    /**
     * Tolerates a null callback, and always reports an empty error code.
     */
    private void notifyUnavailable(TGCommonCallback callback, String message) {
        TGLog.i(TAG, "register: " + message);
        if (callback != null) {
            callback.onFailed("", message);
        }
    }

    /**
     * 注册方法
     * 拿到FCM token
     *
     * @param context
     */
    @Override
    public void register(final Context context, final TGCommonCallback callback) {
        TGLog.i(TAG, "register: start...");
        // Without a configured Firebase app, getToken is never called.
        if (!firebaseAvailable) {
            notifyUnavailable(callback, FCM_UNAVAILABLE_MESSAGE);
            return;
        }

        try {
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            tokenTask.addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    // E.g. a failed task with no exception, or one with an empty message, is
                    // reported as "Failed to fetch FCM token".
                    String errorMessage = exception != null && !TextUtils.isEmpty(exception.getMessage())
                            ? exception.getMessage()
                            : "Failed to fetch FCM token";
                    TGLog.i(TAG, "register: task failed = " + errorMessage);
                    if (callback != null) {
                        callback.onFailed("", errorMessage);
                    }
                    return;
                }

                // Caching the token here is what later getDeviceId calls return.
                deviceId = task.getResult();
                TGLog.i(TAG, "register: task ok  , token = " + deviceId);

                if (callback != null) {
                    callback.onSuccess(deviceId);
                }
            });
        } catch (RuntimeException e) {
            // Exceptions thrown synchronously by getInstance or getToken are reported as "Firebase
            // is not available: " followed by the exception's message.
            notifyUnavailable(callback, FCM_UNAVAILABLE_MESSAGE + ": " + e.getMessage());
        }
    }

    @Override
    public String getDeviceId() {
        // Returns the cached token without querying Firebase again.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return super.getDeviceId();
    }

}
