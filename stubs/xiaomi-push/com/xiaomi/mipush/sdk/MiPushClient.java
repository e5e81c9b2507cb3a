// Stand-in for Xiaomi push's MiPushClient (not served by Maven Central).
// A plain push stand-in: registering takes the registration and issues this install a reg id of
// its own, kept across starts, then tells the app's PushMessageReceiver through a package-local
// broadcast. No push server is reached.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public final class MiPushClient {
    /** Action of the broadcasts that PushMessageReceiver turns into its callbacks. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_TYPE = "mipush_type";
    static final String TYPE_COMMAND = "command";
    static final String TYPE_ARRIVED = "arrived";
    static final String TYPE_CLICKED = "clicked";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENTS = "arguments";
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_REASON = "reason";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DESCRIPTION = "description";
    static final String EXTRA_CONTENT = "content";

    private static final String PREFS = "mipush_stand_in";
    private static final long CODE_SUCCESS = 0L;
    private static final long CODE_INVALID_APP = -1L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MiPushClient() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized String obtainRegId(Context context) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        return regId;
    }

    /** The id of an earlier registration, or null before any. */
    public static synchronized String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    public static void registerToken(Context context, String appId, String appKey, String config,
                                     UPSRegisterCallBack callBack) {
        final TokenResult result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new TokenResult(CODE_INVALID_APP, null);
        } else {
            result = new TokenResult(CODE_SUCCESS, obtainRegId(context));
        }
        if (callBack != null) {
            MAIN.post(() -> callBack.onResult(result));
        }
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, TYPE_COMMAND);
        intent.putExtra(EXTRA_COMMAND, "register");
        ArrayList<String> arguments = new ArrayList<>();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            intent.putExtra(EXTRA_RESULT_CODE, CODE_INVALID_APP);
            intent.putExtra(EXTRA_REASON, "app id or app key is empty");
        } else {
            arguments.add(obtainRegId(context));
            intent.putExtra(EXTRA_RESULT_CODE, CODE_SUCCESS);
        }
        intent.putStringArrayListExtra(EXTRA_ARGUMENTS, arguments);
        context.sendBroadcast(intent);
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    public interface UPSRegisterCallBack {
        void onResult(TokenResult tokenResult);
    }

    public static class TokenResult {
        private final long resultCode;
        private final String token;

        TokenResult(long resultCode, String token) {
            this.resultCode = resultCode;
            this.token = token;
        }

        public long getResultCode() {
            return resultCode;
        }

        public String getToken() {
            return token;
        }
    }
}
