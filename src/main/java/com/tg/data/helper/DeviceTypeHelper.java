package com.tg.data.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * Device kinds from the server's device_type string and from the attrs/abilities JSON.
 * device_type is a base kind ("wifi", "sim", "lan", "drsim" for a SIM car recorder, "drwifi",
 * "doorbell", "pdoorbell" for a passive door bell, "lockbell", "plockbell", "lamp", "birdsim",
 * "birdwifi"), prefixed with "lp" for the low-power (battery) variant, as "lpdrsim" is the
 * dormant car recorder. Types compare without case; a null or empty type is no kind.
 */
public class DeviceTypeHelper {
    public static final String LOW_POWER_PREFIX = "lp";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_SIM = "sim";
    public static final String TYPE_LAN = "lan";
    public static final String TYPE_CAR_SIM = "drsim";
    public static final String TYPE_CAR_WIFI = "drwifi";
    public static final String TYPE_DOORBELL = "doorbell";
    public static final String TYPE_PASSIVE_DOORBELL = "pdoorbell";
    public static final String TYPE_LOCK_BELL = "lockbell";
    public static final String TYPE_PASSIVE_LOCK_BELL = "plockbell";
    public static final String TYPE_LAMP = "lamp";
    public static final String TYPE_BIRD_FEEDER_SIM = "birdsim";
    public static final String TYPE_BIRD_FEEDER_WIFI = "birdwifi";

    /** A lock bell's QR code carries this prefix before its uuid. */
    public static final String LOCK_BELL_CODE_PREFIX = "lockbell:";

    private static String normalize(String deviceType) {
        return deviceType == null ? "" : deviceType.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isLowPower(String deviceType) {
        return normalize(deviceType).startsWith(LOW_POWER_PREFIX);
    }

    /** The kind without its low-power prefix. */
    private static String base(String deviceType) {
        String type = normalize(deviceType);
        return type.startsWith(LOW_POWER_PREFIX) ? type.substring(LOW_POWER_PREFIX.length()) : type;
    }

    private static boolean baseIs(String deviceType, String... types) {
        String type = base(deviceType);
        for (String t : types) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLockBell(String deviceType) {
        return baseIs(deviceType, TYPE_LOCK_BELL, TYPE_PASSIVE_LOCK_BELL);
    }

    public static boolean isLpLockBell(String deviceType) {
        return isLowPower(deviceType) && baseIs(deviceType, TYPE_LOCK_BELL);
    }

    /** A lock bell that only sends pictures: it has no live view. */
    public static boolean isPassiveLockBell(String deviceType) {
        return baseIs(deviceType, TYPE_PASSIVE_LOCK_BELL);
    }

    public static boolean isLockBellCode(String code) {
        return code != null && code.toLowerCase(Locale.ROOT).startsWith(LOCK_BELL_CODE_PREFIX)
                && code.length() > LOCK_BELL_CODE_PREFIX.length();
    }

    public static boolean isDoorBell(String deviceType) {
        return baseIs(deviceType, TYPE_DOORBELL, TYPE_PASSIVE_DOORBELL);
    }

    public static boolean isActiveDoorBellDevice(String deviceType) {
        return baseIs(deviceType, TYPE_DOORBELL);
    }

    /** A door bell that only sends pictures: it has no live view. */
    public static boolean isPassiveDoorBellDevice(String deviceType) {
        return baseIs(deviceType, TYPE_PASSIVE_DOORBELL);
    }

    public static boolean isCar(String deviceType) {
        return baseIs(deviceType, TYPE_CAR_SIM, TYPE_CAR_WIFI);
    }

    public static boolean isCarWifiDevice(String deviceType) {
        return baseIs(deviceType, TYPE_CAR_WIFI);
    }

    public static boolean isBirdFeeder(String deviceType) {
        return baseIs(deviceType, TYPE_BIRD_FEEDER_SIM, TYPE_BIRD_FEEDER_WIFI);
    }

    public static boolean isSimBirdFeeder(String deviceType) {
        return baseIs(deviceType, TYPE_BIRD_FEEDER_SIM);
    }

    public static boolean isWIFIBirdFeeder(String deviceType) {
        return baseIs(deviceType, TYPE_BIRD_FEEDER_WIFI);
    }

    public static boolean isLpWIFIBirdFeeder(String deviceType) {
        return isLowPower(deviceType) && baseIs(deviceType, TYPE_BIRD_FEEDER_WIFI);
    }

    public static boolean isLamp(String deviceType) {
        return baseIs(deviceType, TYPE_LAMP);
    }

    public static boolean isLanDevice(String deviceType) {
        return baseIs(deviceType, TYPE_LAN);
    }

    /** A device that reaches the network over its own SIM card, a 4G car recorder too. */
    public static boolean is4GDevice(String deviceType) {
        return baseIs(deviceType, TYPE_SIM, TYPE_BIRD_FEEDER_SIM, TYPE_CAR_SIM);
    }

    public static boolean isBattery4GDevice(String deviceType) {
        return isLowPower(deviceType) && is4GDevice(deviceType);
    }

    public static boolean hasSimCard(String deviceType) {
        return base(deviceType).endsWith(TYPE_SIM);
    }

    public static boolean isOnlyWifiDevice(String deviceType) {
        return TYPE_WIFI.equals(normalize(deviceType));
    }

    public static boolean isWifiDevice(String deviceType) {
        return baseIs(deviceType, TYPE_WIFI, TYPE_BIRD_FEEDER_WIFI);
    }

    public static boolean isBatteryWifiDevice(String deviceType) {
        return isLowPower(deviceType) && isWifiDevice(deviceType);
    }

    /** Battery kinds: every low-power variant, and the passive door and lock bells. */
    public static boolean isBatteryDevice(String deviceType) {
        return isLowPower(deviceType) || baseIs(deviceType, TYPE_PASSIVE_DOORBELL, TYPE_PASSIVE_LOCK_BELL);
    }

    /** attrs JSON with a BatteryCam value other than "no". */
    public static boolean isBattery(String attrs) {
        String value = getString(attrs, "BatteryCam");
        return !TextUtils.isEmpty(value) && !"no".equalsIgnoreCase(value);
    }

    public static boolean isSolar(String attrs) {
        return isContains(attrs, "BatteryCam", "solar");
    }

    /** attrs JSON whose P2P (or p2p) entry names WebRTC. */
    public static boolean isWebrtc(String attrs) {
        String value = getString(attrs, "P2P");
        if (TextUtils.isEmpty(value)) {
            value = getString(attrs, "p2p");
        }
        return value != null && value.toLowerCase(Locale.ROOT).contains("webrtc");
    }

    /** True when the JSON object's value under key equals value, ignoring case. */
    public static boolean isContains(String json, String key, String value) {
        String found = getString(json, key);
        return found != null && found.equalsIgnoreCase(value);
    }

    private static String getString(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = JSON.parseObject(json);
            return object == null ? null : object.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
