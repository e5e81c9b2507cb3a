/*
 * Push channel "oppo", built on HeytapPushManager. register reads the app key and secret from
 * manifest meta-data, removes the "oppo_" prefix, and registers only when both values are
 * non-empty. The SDK's onRegister reports success on response code 0; any other code records an
 * error string and fails the callback. getDeviceId asks the SDK for the register ID on every call
 * and falls back to the error string.
 */
package com.tg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.tg.appcommon.android.TGLog;

public class OppoPusher extends BasePusher {
    private static final String TAG = "MessagePush_PushManager#OppoPusher";

    @Override
    public String getPushChannel() {
        return "oppo";
    }


    @Override
    public void init(Context context) {
        super.init(context);
        HeytapPushManager.init(context, false);
    }


    /**
     * 注册方法
     *
     * @param context
     */
    @Override
    public void register(final Context context, final TGCommonCallback callback) {
        try {
            // This reads this.context, which only init sets, so init must be called before
            // register.
            ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                BaseBundle extra = applicationInfo.metaData;
                if (null != extra) {
                    // The "" default covers a missing key, and also a value that is not stored as
                    // a string, since getString then returns the default.
                    String oppoAppKey = extra.getString(OPPO_PUSH_APPKEY, "").trim();
                    String oppoAppSecret = extra.getString(OPPO_PUSH_APPSECRET, "").trim();
                    if(!TextUtils.isEmpty(oppoAppKey)){
                        // replace removes every occurrence of "oppo_", not only a leading one,
                        // e.g. "oppo_abc123" becomes "abc123".
                        oppoAppKey = oppoAppKey.replace("oppo_","");
                    }
                    if(!TextUtils.isEmpty(oppoAppSecret)){
                        oppoAppSecret = oppoAppSecret.replace("oppo_","");
                    }

                    TGLog.i(TAG, "[register] oppoAppKey = " + oppoAppKey);
                    // Only whether a secret exists is logged, masked as "***".
                    TGLog.i(TAG, "[register] oppoAppSecret = " + (TextUtils.isEmpty(oppoAppSecret) ? "" : "***"));


                    // 注册接口
                    if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoAppSecret)) {
                        // When either value is empty, no registration happens and the callback is
                        // never invoked.
                        HeytapPushManager.register(context, oppoAppKey, oppoAppSecret, new ICallBackResultService() {
                            @Override
                            public void onRegister(int responseCode, String registerID) {
                                TGLog.i(TAG, "[register][onRegister] responseCode = " + responseCode);
                                TGLog.i(TAG, "[register][onRegister] registerID = " + registerID);


                                // Code 0 means success. deviceId is not set here, because
                                // getDeviceId reads the ID from the SDK directly.
                                if (responseCode == 0) {
                                    callback.onSuccess(registerID);
                                } else {
                                    // The same code and pointer text go to both the stored error
                                    // and the callback.
                                    setErrorMsg(String.valueOf(responseCode), "see com.heytap.msp.push.mode.ErrorCode");
                                    callback.onFailed(String.valueOf(responseCode), "see com.heytap.msp.push.mode.ErrorCode");
                                }
                            }

                            @Override
                            public void onUnRegister(int responseCode) {
                                // The remaining SDK callbacks only log and do not affect
                                // registration state.
                                TGLog.i(TAG, "[register][onUnRegister] responseCode = " + responseCode);
                            }

                            @Override
                            public void onSetPushTime(int responseCode, String pushTime) {
                                TGLog.i(TAG, "[register][onSetPushTime] responseCode = " + responseCode + ", pushTime = " + pushTime);
                            }

                            @Override
                            public void onGetPushStatus(final int responseCode, final int status) {
                                TGLog.i(TAG, "[register][onGetPushStatus] responseCode = " + responseCode + ", status = " + status);
                            }

                            @Override
                            public void onGetNotificationStatus(final int responseCode, final int status) {
                                TGLog.i(TAG, "[register][onGetNotificationStatus] responseCode = " + responseCode + ", status = " + status);
                            }
                        });
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the callback is not called.
            e.printStackTrace();
            TGLog.i(TAG, "[register][error] e = " + e);
        }
    }


    @Override
    public String getDeviceId() {
        // Queries the SDK each time and caches the answer, so an empty register ID falls back to
        // the error string.
        deviceId = HeytapPushManager.getRegisterID();
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }

        return deviceId;
    }


}
