package com.pribefen.android.taku.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the YF app id the TopOn adapters were configured with and the user fields the app defines
 * for YF requests (the hashed user id).
 */
public class YFInitManager {
    public static final String networkName = "YF";
    public static final String sdkVersion = "";

    private static final YFInitManager INSTANCE = new YFInitManager();

    private String appId = "";
    private final Map<String, Object> userDefine = new HashMap<>();

    private YFInitManager() {
    }

    public static YFInitManager getInstance() {
        return INSTANCE;
    }

    /** The first non-empty app id wins; later calls with another id keep it. */
    public synchronized void initSDK(Context context, String appId) {
        if (this.appId.isEmpty() && appId != null) {
            this.appId = appId;
        }
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized void setUserDefine(Map<String, Object> values) {
        userDefine.clear();
        if (values != null) {
            userDefine.putAll(values);
        }
    }

    public synchronized Map<String, Object> getUserDefine() {
        return new HashMap<>(userDefine);
    }
}
