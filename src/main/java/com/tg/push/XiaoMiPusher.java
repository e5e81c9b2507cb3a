/*
 * Registers with the Xiaomi push SDK, using an app id and key read from the application's manifest
 * meta-data. register stores the callback in the inherited pushCallback field, then reads the
 * credentials. If both credentials are present, it requests a token, registers and enables push.
 * The registration id, read back from the SDK, is reported to the callback. getDeviceId prefers
 * that id and falls back to the superclass value.
 */
package com.tg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.tg.appcommon.android.TGLog;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaoMiPusher extends BasePusher {
    private static final String TAG = "MessagePush_PushManager#XiaomiPusher";

    @Override
    public String getDeviceId() {
        // Overwrites the inherited deviceId on every call, even when the SDK returns empty.
        deviceId = MiPushClient.getRegId(context);
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }
        return deviceId;
    }

    @Override
    public String getPushChannel() {
        return "xiaomi";
    }

    @Override
    public void register(final Context context, TGCommonCallback callback) {
        pushCallback = callback;
        try {
            // Uses the inherited context field, not the parameter; if the lookup fails the stack
            // trace is printed and the callback is never called.
            ApplicationInfo appInfo = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                BaseBundle metaData = appInfo.metaData;
                // A missing key yields the empty default, so trim always has a string.
                String miAppID = metaData.getString("com.mi.push.api_id", "").trim();
                String miAppKey = metaData.getString("com.mi.push.app_key", "").trim();

                if (!TextUtils.isEmpty(miAppID)) {
                    // Removes every "mi_" occurrence, so "mi_12345" becomes "12345".
                    miAppID = miAppID.replace("mi_", "");
                }

                if (!TextUtils.isEmpty(miAppKey)) {
                    miAppKey = miAppKey.replace("mi_", "");
                }

                TGLog.i(TAG, "[register] miAppID = " + miAppID);
                // the key itself is a credential and is not written to the log
                TGLog.i(TAG, "[register] miAppKey = " + (TextUtils.isEmpty(miAppKey) ? "" : "******"));

                // If either value is empty nothing is registered and the callback is never called.
                if (!TextUtils.isEmpty(miAppID) && !TextUtils.isEmpty(miAppKey)) {
                    MiPushClient.registerToken(context, miAppID, miAppKey, null, new MiPushClient.UPSRegisterCallBack() {
                        @Override
                        public void onResult(MiPushClient.TokenResult tokenResult) {
                            TGLog.i(TAG, "[onResult] ret = " + tokenResult.getResultCode());
                            TGLog.i(TAG, "[onResult] token = " + tokenResult.getToken());
                            // Success is judged by the stored registration id, not by the token
                            // result; the result code is only reported on failure, with an empty
                            // message.
                            deviceId = MiPushClient.getRegId(XiaoMiPusher.this.context);
                            if (TextUtils.isEmpty(deviceId)) {
                                callback.onFailed(String.valueOf(tokenResult.getResultCode()), "");
                            } else {
                                callback.onSuccess(deviceId);
                            }
                        }
                    });
                    // Runs right after registerToken, with the same credentials, and push is then
                    // enabled.
                    MiPushClient.registerPush(context, miAppID, miAppKey);
                    MiPushClient.enablePush(context);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
