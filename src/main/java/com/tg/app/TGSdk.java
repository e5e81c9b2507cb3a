package com.tg.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSONObject;
import com.tg.app.helper.ActivityHelper;
import com.tg.login.helper.GYHelper;
import com.tg.loginex.helper.UserProtocolHelper;

/**
 * Entry point for the host app. All state lives in one TGSdkHelper.
 */
public class TGSdk {

    public static final String KEY_NAME = "name";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_MSG = "msg";
    public static final String HELPER_TAG = "TGSdkHelperTAG";

    public static class InstanceHolder {
        public static final TGSdk instance = new TGSdk();

        public static TGSdk getSdk() {
            return InstanceHolder.instance;
        }
    }

    public static TGSdk getInstance() {
        return InstanceHolder.getSdk();
    }

    public interface TGNotifyListener {
        /**
         * @param notificationType notification type
         * @param dataJson         json data of the notification
         */
        void onNotify(int notificationType, String dataJson);
    }

    public interface InitSdkListener {
        void onResult(boolean success, int errorCode, String message);
    }

    public final TGSdkHelper helper = new TGSdkHelper();

    /**
     * MultiDex.install belongs in the host Application's attachBaseContext, so secondary dex files
     * load before their classes are used.
     */
    public void attachBaseContext(Context base) {
        MultiDex.install(base);
    }

    public String getAppId() {
        return helper.getAppId();
    }

    public String getToken() {
        return helper.getToken();
    }

    /**
     * @param application Application
     */
    public void initApp(@NonNull Application application,
                        TGNotifyListener listener, boolean enableLoginExSdk) {
        // The helper is set up first. GYHelper starts only if the user protocol is already
        // accepted, and otherwise not from here.
        helper.initApp(application, listener, enableLoginExSdk);
        helper.addDoorBellMessage();
        if (UserProtocolHelper.isAgreeProtocol(application)) {
            GYHelper.initSdk(application);
        }
    }

    /**
     * Pass in third-party appId and token to initialize the SDK
     *
     * @param appId    third-party app id
     * @param token    third-party token
     * @param listener result listener
     */
    public void initSdk(String appId, String token, InitSdkListener listener) {
        // The result comes back through the listener, not through a return value.
        helper.checkToken(appId, token, "", listener);
    }

    public boolean isInitSdk() {
        return helper.isInitSdk();
    }

    /**
     * Whether it is a third-party app
     *
     * @return whether it is a third-party app
     */
    public boolean isThirdPartyApp() {
        return helper.isThirdPartyApp();
    }

    /**
     * Wraps {@code msg} as {"msg": msg} and notifies the third-party app with the given type
     */
    public void notifyMessage(int type, String msg) {
        // For example, msg "done" gives {"msg":"done"} as dataJson.
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_MSG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dataJson = json.toJSONString();
        // Goes through the singleton rather than this instance.
        TGSdk.getInstance().notifyThirdPartyApp(type, dataJson);
    }

    @Deprecated
    public void notifyThirdPartyApp(int notificationType, String dataJson) {
        helper.notifyThirdPartyApp(notificationType, dataJson);
    }


    /**
     * Forwards configuration changes to the SDK helper
     */
    public void onConfigurationChanged(Context context) {
        if (helper != null) {
            helper.onConfigurationChanged(context);
        }
    }

    /**
     * Jump to the login page
     *
     * @param context  Context
     * @param listener Callback Listener
     */
    public void showLoginActivity(Context context, TGDevice.TGDeviceListener listener) {
        // Uses error code 1 like TGDevice, so callers can handle both alike.
        if (!getInstance().isInitSdk()) {
            if (listener != null) {
                listener.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return;
        }
        ActivityHelper.startLoginActivity(context);
    }
}
