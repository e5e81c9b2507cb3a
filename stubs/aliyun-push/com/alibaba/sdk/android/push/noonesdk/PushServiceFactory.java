// Stand-in for Aliyun push's PushServiceFactory (com.aliyun.ams:alicloud-android-push, not served
// by Maven Central). A plain push stand-in: init gives this install a device id of its own, kept
// across starts, and register takes the registration. No push server is reached.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class PushServiceFactory {
    private static final String PREFS = "aliyun_push_stand_in";
    private static final StandInService SERVICE = new StandInService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.init(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class StandInService implements CloudPushService {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String deviceId;

        synchronized void init(Context context) {
            if (deviceId != null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            final String id;
            synchronized (this) {
                id = deviceId;
            }
            if (id == null) {
                mainHandler.post(() -> callback.onFailed("-1", "PushServiceFactory.init was not called"));
            } else {
                mainHandler.post(() -> callback.onSuccess(id));
            }
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }
    }
}
