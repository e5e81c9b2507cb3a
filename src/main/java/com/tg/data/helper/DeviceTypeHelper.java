package com.tg.data.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * Device kinds from the server's device_type string and from the attrs/abilities JSON.
 * device_type is compared case-insensitively; a null or empty type matches no kind.
 */
public class DeviceTypeHelper {
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_SIM = "sim";
    public static final String TYPE_LAN = "lan";
    public static final String TYPE_BATTERY_WIFI = "battery_wifi";
    public static final String TYPE_BATTERY_SIM = "battery_sim";
    public static final String TYPE_CAR_SIM = "drsim";
    public static final String TYPE_CAR_WIFI = "drwifi";
    public static final String TYPE_DOORBELL = "doorbell";
    public static final String TYPE_PASSIVE_DOORBELL = "passive_doorbell";
    public static final String TYPE_LOCK_BELL = "lockbell";
    public static final String TYPE_LP_LOCK_BELL = "lp_lockbell";
    public static final String TYPE_PASSIVE_LOCK_BELL = "passive_lockbell";
    public static final String TYPE_LAMP = "lamp";
    public static final String TYPE_BIRD_FEEDER_SIM = "birdfeeder_sim";
    public static final String TYPE_BIRD_FEEDER_WIFI = "birdfeeder_wifi";
    public static final String TYPE_LP_BIRD_FEEDER_WIFI = "lp_birdfeeder_wifi";

    /** A lock bell's QR code carries this prefix before its uuid. */
    public static final String LOCK_BELL_CODE_PREFIX = "lockbell:";

    private static String normalize(String deviceType) {
        return deviceType == null ? "" : deviceType.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean is(String deviceType, String... types) {
        String type = normalize(deviceType);
        for (String t : types) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLockBell(String deviceType) {
        return is(deviceType, TYPE_LOCK_BELL, TYPE_LP_LOCK_BELL, TYPE_PASSIVE_LOCK_BELL);
    }

    public static boolean isLpLockBell(String deviceType) {
        return is(deviceType, TYPE_LP_LOCK_BELL);
    }

    public static boolean isPassiveLockBell(String deviceType) {
        return is(deviceType, TYPE_PASSIVE_LOCK_BELL);
    }

    public static boolean isLockBellCode(String code) {
        return code != null && code.toLowerCase(Locale.ROOT).startsWith(LOCK_BELL_CODE_PREFIX)
                && code.length() > LOCK_BELL_CODE_PREFIX.length();
    }

    public static boolean isDoorBell(String deviceType) {
        return is(deviceType, TYPE_DOORBELL, TYPE_PASSIVE_DOORBELL);
    }

    public static boolean isActiveDoorBellDevice(String deviceType) {
        return is(deviceType, TYPE_DOORBELL);
    }

    public static boolean isPassiveDoorBellDevice(String deviceType) {
        return is(deviceType, TYPE_PASSIVE_DOORBELL);
    }

    public static boolean isCar(String deviceType) {
        return is(deviceType, TYPE_CAR_SIM, TYPE_CAR_WIFI);
    }

    public static boolean isCarWifiDevice(String deviceType) {
        return is(deviceType, TYPE_CAR_WIFI);
    }

    public static boolean isBirdFeeder(String deviceType) {
        return is(deviceType, TYPE_BIRD_FEEDER_SIM, TYPE_BIRD_FEEDER_WIFI, TYPE_LP_BIRD_FEEDER_WIFI);
    }

    public static boolean isSimBirdFeeder(String deviceType) {
        return is(deviceType, TYPE_BIRD_FEEDER_SIM);
    }

    public static boolean isWIFIBirdFeeder(String deviceType) {
        return is(deviceType, TYPE_BIRD_FEEDER_WIFI, TYPE_LP_BIRD_FEEDER_WIFI);
    }

    public static boolean isLpWIFIBirdFeeder(String deviceType) {
        return is(deviceType, TYPE_LP_BIRD_FEEDER_WIFI);
    }

    public static boolean isLamp(String deviceType) {
        return is(deviceType, TYPE_LAMP);
    }

    public static boolean isLanDevice(String deviceType) {
        return is(deviceType, TYPE_LAN);
    }

    /** A camera that reaches the network over its own SIM card (cars excluded). */
    public static boolean is4GDevice(String deviceType) {
        return is(deviceType, TYPE_SIM, TYPE_BATTERY_SIM, TYPE_BIRD_FEEDER_SIM);
    }

    public static boolean isBattery4GDevice(String deviceType) {
        return is(deviceType, TYPE_BATTERY_SIM);
    }

    public static boolean hasSimCard(String deviceType) {
        return is4GDevice(deviceType) || is(deviceType, TYPE_CAR_SIM);
    }

    public static boolean isOnlyWifiDevice(String deviceType) {
        return is(deviceType, TYPE_WIFI);
    }

    public static boolean isBatteryWifiDevice(String deviceType) {
        return is(deviceType, TYPE_BATTERY_WIFI, TYPE_LP_BIRD_FEEDER_WIFI);
    }

    public static boolean isWifiDevice(String deviceType) {
        return isOnlyWifiDevice(deviceType) || isBatteryWifiDevice(deviceType) || is(deviceType, TYPE_BIRD_FEEDER_WIFI);
    }

    /** Battery-powered kinds: battery cameras, passive door bells and all lock bells. */
    public static boolean isBatteryDevice(String deviceType) {
        return is(deviceType, TYPE_BATTERY_WIFI, TYPE_BATTERY_SIM, TYPE_PASSIVE_DOORBELL, TYPE_LP_BIRD_FEEDER_WIFI)
                || isLockBell(deviceType);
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
