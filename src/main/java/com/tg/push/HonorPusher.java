/*
 * Push channel "honor", built on HonorPushClient: init initializes the client, register fetches
 * the push token asynchronously and stores and reports it, and getDeviceId returns the stored
 * value.
 */
package com.tg.push;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public class HonorPusher extends BasePusher {
    @Override
    public String getPushChannel() {
        return "honor";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        HonorPushClient.getInstance().init(context, true);
    }

    @Override
    public void register(Context context, TGCommonCallback callback) {
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                deviceId = token;
                // The callback is used without a null check, so callers must pass one.
                callback.onSuccess(deviceId);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // The integer code is passed on as a string; neither deviceId nor errorMsg
                // changes.
                callback.onFailed(String.valueOf(errorCode),errorString);
            }
        });
    }

    @Override
    public String getDeviceId() {
        // There is no fallback to the error string, so this returns "" until register has
        // succeeded.
        return deviceId;
    }

}
