/*
 * Application that wires the TG SDK into the app's life cycle. attachBaseContext stores this app
 * globally and hands the base context to the SDK, and configuration changes are passed on to it.
 * In onCreate, Hilt injection runs first in the superclass, then push may be pre-initialized, then
 * the SDK starts with notifyListener. notifyListener only logs what the SDK reports.
 */
package com.norrator.icam365;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.app.TGSdk;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.push.PushManager;

import dagger.hilt.android.HiltAndroidApp;

@HiltAndroidApp
public class BriroLinApplication extends BriroLinBaseApplication {

    public static final String TAG = "BriroLinApplication";
    /**
     * Type 0 logs a forced logout. Types 1 and 2 parse data as a JSON object and log its name or
     * uuid field. Any other type is ignored.
     */
    public final TGSdk.TGNotifyListener notifyListener = (type, data) -> {
        switch (type) {
            case 0:
                Log.d(TAG, "你的账号被挤下线了，请处理");
                break;
            case 2:
                Log.d(TAG, "删除设备成功，设备UUID为：" + data);
                JSONObject jsonObject = JSON.parseObject(data);
                String uuid = jsonObject.getString("uuid");
                Log.d(TAG, "删除设备成功，设备UUID为：" + uuid);
                break;
            case 1:
                Log.d(TAG, "增加设备成功，设备名称为：" + data);
                JSONObject jsonObject1 = JSON.parseObject(data);
                String name = jsonObject1.getString("name");
                Log.d(TAG, "增加设备成功，设备名称为 name：" + name);
                break;

        }
    };

    @Override
    public void attachBaseContext(Context base) {
        // super runs first, so this application has its base context before it is stored globally
        // and given to the SDK.
        super.attachBaseContext(base);
        GlobalApplicationContext.setApplication(this);
        TGSdk.getInstance().attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TGSdk.getInstance().onConfigurationChanged(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Push pre-init for the channel process runs only once the user has agreed to the privacy
        // terms. The SDK is initialized either way.
        if (PrivacyConsentHelper.isPrivacyAgreed(this)) {
            PushManager.preInitAliyunForChannelProcess(this);
        }
        TGSdk.getInstance().initApp(this, notifyListener, false);
        TGLog.i(TAG, "Program start ..............");
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i("BriroLinApplicationTAG", "onTrimMemory: level = " + level);
        // Any Throwable from the framework's trim handling is logged and swallowed instead of
        // being thrown on.
        try {
            super.onTrimMemory(level);
        } catch (Throwable throwable) {
            Log.i("BriroLinApplicationTAG", "onTrimMemory: err = " + throwable);
        }
    }
}
