/*
 * Push channel "huawei", built on HMS. register reads the app ID from manifest meta-data on a new
 * thread, requests a token from HmsInstanceId, stores it, and reports it through the callback. An
 * ApiException fails the callback and records an error string. getDeviceId returns the token, or
 * that string when no token is known.
 */
package com.tg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.tg.appcommon.android.TGLog;

public class HuaWeiPusher extends BasePusher {
    private static final String TAG = "MessagePush_PushManager#HuaWeiPusher";
    AGConnectServicesConfig agConnectServicesConfig;

    @Override
    public String getPushChannel() {
        return "huawei";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        agConnectServicesConfig = AGConnectServicesConfig.fromContext(context);
    }

    /**
     * 注册方法
     * 在子线程中获取 HMS token
     *
     */
    @Override
    public void register(final Context context, final TGCommonCallback callback) {
        // The token request runs on a new thread, so the callback is invoked on that worker thread
        // rather than the caller's.
        new Thread(() -> {
            try {
                HmsInstanceId hmsInstanceId = HmsInstanceId.getInstance(context);
                TGLog.i(TAG, "[register] hmsInstanceId = " + hmsInstanceId);
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    // The meta-data value under HUAWEIPUSH_APPID is converted with toString, so a
                    // value the manifest stored as a number still yields text.
                    String appId = applicationInfo.metaData.get(HUAWEIPUSH_APPID).toString();
                    if (null != hmsInstanceId) {
                        deviceId = hmsInstanceId.getToken(appId, "HCM");
                        TGLog.i(TAG, "[register] appId = " + appId);
                        TGLog.i(TAG, "[register] deviceId = " + deviceId);

                    }
                }
                // onSuccess fires even when the token is empty; in that case code "1000" is
                // recorded so getDeviceId returns an error string.
                callback.onSuccess(deviceId);
                if(TextUtils.isEmpty(deviceId)){
                    setErrorMsg("1000","deviceId is empty ");
                }
            } catch (ApiException e) {
                // The status code is passed as a string to both the callback and the stored error.
                callback.onFailed(e.getStatusCode()+"",e.getMessage());
                setErrorMsg(e.getStatusCode()+"",e.getMessage());
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is rethrown unchecked on the worker thread, and the callback
                // is not called.
                throw new RuntimeException(e);
            }
        }).start();

    }

    @Override
    public String getDeviceId() {
        if(TextUtils.isEmpty(deviceId)){
            return super.getDeviceId();
        }
        return deviceId;
    }


}
