// Stand-in for Honor Push's HonorPushClient (com.hihonor.mcs:push, not served by Maven Central).
// A plain push stand-in: Honor push counts as supported on Honor devices only; after init it takes
// the registration and issues this install a token of its own, kept across starts. No push server
// is reached.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private static final String PREFS = "honor_push_stand_in";
    private static final int ERROR_NOT_INITIALIZED = 8001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public synchronized void init(Context context, boolean autoInitToken) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        final String token;
        synchronized (this) {
            if (prefs == null) {
                token = null;
            } else {
                String stored = prefs.getString("token", null);
                if (stored == null) {
                    stored = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("token", stored).apply();
                }
                token = stored;
            }
        }
        if (token == null) {
            mainHandler.post(() -> callback.onFailure(ERROR_NOT_INITIALIZED, "HonorPushClient is not initialized"));
        } else {
            mainHandler.post(() -> callback.onSuccess(token));
        }
    }
}
