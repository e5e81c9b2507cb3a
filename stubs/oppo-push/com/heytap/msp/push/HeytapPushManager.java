// Stand-in for OPPO (HeyTap) push's HeytapPushManager (not served by Maven Central).
// A plain push stand-in: push counts as supported on OPPO-family devices only; register takes the
// registration and issues this install a register id of its own, kept across starts. No push
// server is reached.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public final class HeytapPushManager {
    private static final String PREFS = "heytap_push_stand_in";
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_INVALID_APP = -2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static SharedPreferences prefs;

    private HeytapPushManager() {
    }

    public static synchronized void init(Context context, boolean needLog) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isSupportPush() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus");
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (prefs == null) {
            init(context, false);
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            MAIN.post(() -> callback.onRegister(CODE_INVALID_APP, null));
            return;
        }
        String id;
        synchronized (HeytapPushManager.class) {
            id = prefs.getString("register_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("register_id", id).apply();
            }
        }
        final String registerId = id;
        MAIN.post(() -> callback.onRegister(CODE_SUCCESS, registerId));
    }

    /** The id of an earlier registration, or null before any. */
    public static synchronized String getRegisterID() {
        return prefs == null ? null : prefs.getString("register_id", null);
    }
}
