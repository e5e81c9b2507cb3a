// Stand-in for vivo push's PushClient (not served by Maven Central).
// A plain push stand-in: push counts as supported on vivo-family devices only; turning push on
// takes the registration (state 0) and issues this install a reg id of its own, kept across
// starts. No push server is reached.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {
    private static final String PREFS = "vivo_push_stand_in";
    private static final int STATE_SUCCESS = 0;
    private static final int STATE_NOT_INITIALIZED = 101;
    private static PushClient instance;

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    private PushClient(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.equals("vivo") || brand.equals("iqoo");
    }

    public void turnOnPush(IPushActionListener listener) {
        final int state;
        synchronized (this) {
            if (!initialized) {
                state = STATE_NOT_INITIALIZED;
            } else {
                if (prefs.getString("reg_id", null) == null) {
                    prefs.edit().putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
                }
                state = STATE_SUCCESS;
            }
        }
        mainHandler.post(() -> listener.onStateChanged(state));
    }

    /** The id of an earlier registration, or null before any. */
    public synchronized String getRegId() {
        return prefs.getString("reg_id", null);
    }
}
