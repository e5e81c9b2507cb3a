package com.anythink.core.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. It keeps the app id, settings and per-adapter settings; it has no server: its placements load the custom adapters that its mediation config (ATMediationConfig) names.
 */
public final class ATSDK {
    private static Context appContext;
    private static String appId = "";
    private static String appKey = "";
    private static boolean started;
    private static boolean networkLogDebug;
    private static int personalizedAdStatus = 1;
    private static final Map<String, Object> customMap = new LinkedHashMap<>();
    private static final Map<String, ATCustomAdapterConfig> adapterConfigs = new LinkedHashMap<>();

    private ATSDK() {
    }

    public static void init(Context context, String id, String key) {
        appContext = context == null ? null : context.getApplicationContext();
        appId = id == null ? "" : id;
        appKey = key == null ? "" : key;
    }

    public static void start() {
        started = true;
    }

    public static boolean isInited() {
        return appContext != null && started;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static boolean isNetworkLogDebug() {
        return networkLogDebug;
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static int getPersionalizedAdStatus() {
        return personalizedAdStatus;
    }

    public static void setPersonalizedAdStatus(int status) {
        personalizedAdStatus = status;
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap.clear();
        if (map != null) {
            customMap.putAll(map);
        }
    }

    public static Map<String, Object> getCustomMap() {
        return Collections.unmodifiableMap(customMap);
    }

    /** Keeps the settings (bidding, cache time) of the custom adapter with this class name. */
    public static void addCustomAdapterConfig(String adapterClassName, ATCustomAdapterConfig config) {
        if (adapterClassName != null) {
            adapterConfigs.put(adapterClassName, config);
        }
    }

    public static Map<String, ATCustomAdapterConfig> getCustomAdapterConfigs() {
        return Collections.unmodifiableMap(adapterConfigs);
    }

    /** The test-mode device info is this device's OAID, as far as the stand-in knows it (empty). */
    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        if (callback != null) {
            callback.deviceInfo(ATDeviceUtils.getOaid());
        }
    }

    public interface DeviceInfoCallback {
        void deviceInfo(String deviceInfo);
    }
}
