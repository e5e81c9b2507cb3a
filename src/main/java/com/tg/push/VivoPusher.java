/*
 * Adapts the vivo PushClient SDK to the BasePusher contract. init runs the base init before
 * initializing the client. register turns push on and reports either the registration id or the
 * numeric state to the callback. getDeviceId prefers the SDK registration id and falls back to the
 * superclass value.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;

import com.tg.appcommon.android.TGLog;
import com.vivo.push.PushClient;

public class VivoPusher extends BasePusher {
    private final static String TAG = "MessagePush_PushManager#VivoPusher";

    @Override
    public String getDeviceId() {
        // Overwrites the inherited deviceId field on every call, even with an empty value, and
        // reads the inherited context field.
        deviceId = PushClient.getInstance(context).getRegId();
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }
        return deviceId;
    }

    @Override
    public String getPushChannel() {
        return "vivo";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        PushClient.getInstance(context).initialize();
    }

    @Override
    public void register(final Context context, TGCommonCallback callback) {

        // The callback is only captured by this lambda and is not stored on the pusher.
        PushClient.getInstance(context).turnOnPush(state -> {
            TGLog.i(TAG, "[register] state = " + state);
            // State 0 means success; any other state becomes the error code string, so state 101
            // is reported as code "101" with message "Failed".
            if (state == 0) {
                String regId = PushClient.getInstance(context).getRegId();
                TGLog.i(TAG, "[register] token = " + regId);
                callback.onSuccess(regId);
            } else {
                callback.onFailed(String.valueOf(state), "Failed");
                setErrorMsg(String.valueOf(state), "Failed");
            }
        });
    }
}
