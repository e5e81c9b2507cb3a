/*
 * Push channel "aliyun", built on the Aliyun CloudPushService. init patches the SDK's crash-defend
 * files before initializing the SDK. register asks the service to register and reports the device
 * ID, or the error, through the callback. getDeviceId reads the live ID from the service and
 * otherwise returns BasePusher's error string.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tg.appcommon.android.TGLog;

public class AliyunPusher extends BasePusher {
    private static final String TAG = "MessagePush_PushManager#AliyunPusher";

    @Override
    public String getPushChannel() {
        return "aliyun";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The order matters: the crash counters are rewritten before PushServiceFactory.init runs.
        AliYunPushFixer.modifyAliYunInfo(context);
        PushServiceFactory.init(context);
    }

    /**
     * 注册方法
     * 拿到阿里设备ID
     *
     * @param context
     */
    @Override
    public void register(final Context context, final TGCommonCallback callback) {
        TGLog.i(TAG, "register: start...");
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // The ID is read back from the service rather than taken from the callback
                // argument s.
                deviceId = pushService.getDeviceId();
                callback.onSuccess(deviceId);
                TGLog.i(TAG, "register: onSuccess deviceId = " + deviceId);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                TGLog.i(TAG, "register: onFailed errorCode = " + errorCode);
                TGLog.i(TAG, "register: onFailed errorMessage = " + errorMessage);
                callback.onFailed(errorCode, errorMessage);
                // Stored so that a later getDeviceId with no ID returns the formatted error
                // instead of an empty string.
                setErrorMsg(errorCode, errorMessage);
            }
        });

    }

    @Override
    public String getDeviceId() {
        // Queries the service on every call and caches the result in deviceId; an empty ID falls
        // back to the error message.
        deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }
        return deviceId;
    }


}
