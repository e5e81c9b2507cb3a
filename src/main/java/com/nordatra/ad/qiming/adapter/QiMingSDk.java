package com.nordatra.ad.qiming.adapter;

import android.app.Application;

import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterInitConfig;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.ja.adx.qiming.QiMingADXSDK;

/**
 * Starts the QiMing SDK once for the adapters.
 */
public class QiMingSDk {
    public static volatile QiMingSDk instance;
    public boolean initialized;

    public static QiMingSDk getInstance() {
        if (instance == null) {
            synchronized (QiMingSDk.class) {
                if (instance == null) {
                    instance = new QiMingSDk();
                }
            }
        }
        return instance;
    }

    public void init(Application application, EvvitraAdapterInitConfig initConfig, EvvitraMediaInitCallback initCallback) {
        if (!initialized) {
            QiMingADXSDK.getInstance().init(application, null);
            initialized = true;
            if (LogEvvitra.isSdkOpenLog) {
                LogEvvitra.e("QiMingSDk init");
            }
        }
        if (initCallback != null) {
            initCallback.onSuccess();
        }
    }
}
