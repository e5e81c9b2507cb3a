package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Base of a network init manager, with the map readers adapters use.
 */
public abstract class ATInitMediation {
    public abstract void initSDK(Context context, Map<String, Object> serverExtras, MediationInitCallback callback);

    public String getNetworkName() {
        return "";
    }

    public String getNetworkVersion() {
        return "";
    }

    public int getAdapterBridgeVersion() {
        return 0;
    }

    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return false;
    }

    public static String getStringFromMap(Map<String, Object> map, String key) {
        return getStringFromMap(map, key, "");
    }

    public static String getStringFromMap(Map<String, Object> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static int getIntFromMap(Map<String, Object> map, String key) {
        return getIntFromMap(map, key, 0);
    }

    public static int getIntFromMap(Map<String, Object> map, String key, int defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanFromMap(Map<String, Object> map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value).trim());
    }
}
