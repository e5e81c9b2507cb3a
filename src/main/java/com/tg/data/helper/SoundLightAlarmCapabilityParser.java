/*
 * Answers yes/no capability questions from a device capability JSON string by reading flags inside
 * its udf object. getUdfValue parses the string and finds udf by exact key, then ignoring case. It
 * looks up the flag key the same way, and isEnabledValue turns the text found into a boolean.
 * Unparseable JSON, a missing udf object or a missing key all come out as false.
 */
package com.tg.data.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public final class SoundLightAlarmCapabilityParser {
    private static final String UDF_KEY = "udf";
    private static final String UDF_SOUND_LIGHT_ALARM = "isSupporSoundLightAlarm";

    private SoundLightAlarmCapabilityParser() {
    }

    /**
     * Returns the first entry whose key matches ignoring case and whose value is a JSON object;
     * matching keys with other value types are passed over and the search goes on.
     */
    private static JSONObject getCaseInsensitiveObject(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            if (entry.getKey() == null || !key.equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            if (entry.getValue() instanceof JSONObject) {
                return (JSONObject) entry.getValue();
            }
        }
        return null;
    }

    /**
     * An exact key wins even when its value is null. Otherwise the first key matching ignoring
     * case is used, with its value turned into text, so a number 1 under SUPPORT_PET_DETECT
     * becomes "1".
     */
    private static String getCaseInsensitiveString(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        if (object.containsKey(key)) {
            return object.getString(key);
        }
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            if (entry.getKey() == null || !key.equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            Object value = entry.getValue();
            return value == null ? null : String.valueOf(value);
        }
        return null;
    }

    private static String getUdfValue(String capabilityJson, String key) {
        try {
            JSONObject root = JSON.parseObject(capabilityJson);
            if (root == null) {
                return null;
            }
            JSONObject udf = root.getJSONObject(UDF_KEY);
            if (udf == null) {
                udf = getCaseInsensitiveObject(root, UDF_KEY);
            }
            return getCaseInsensitiveString(udf, key);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static boolean hasSoundLightAlarm(String capabilityJson) {
        return isEnabledValue(getUdfValue(capabilityJson, UDF_SOUND_LIGHT_ALARM));
    }

    /**
     * Surrounding spaces are trimmed; "1" must match exactly, while yes, true, on, enable and
     * enabled match ignoring case, so " TRUE " counts as enabled and "0", "2" or "off" do not.
     */
    private static boolean isEnabledValue(String value) {
        if (value == null) {
            return false;
        }

        String trim = value.trim();
        return "1".equals(trim)
                || "yes".equalsIgnoreCase(trim)
                || "true".equalsIgnoreCase(trim)
                || "on".equalsIgnoreCase(trim)
                || "enable".equalsIgnoreCase(trim)
                || "enabled".equalsIgnoreCase(trim);
    }

    /**
     * Each detection check reads one fixed udf key and follows the same rules as
     * hasSoundLightAlarm.
     */
    public static boolean isSupportHumanDetect(String capabilityJson) {
        return isEnabledValue(getUdfValue(capabilityJson, "support_human_detect"));
    }

    public static boolean isSupportPetDetect(String capabilityJson) {
        return isEnabledValue(getUdfValue(capabilityJson, "support_pet_detect"));
    }

    public static boolean isSupportVehicleDetect(String capabilityJson) {
        return isEnabledValue(getUdfValue(capabilityJson, "support_vehicle_detect"));
    }

    public static boolean isSupportSoundDetect(String capabilityJson) {
        return isEnabledValue(getUdfValue(capabilityJson, "support_sound_detect"));
    }

    public static boolean isSupportMotionDetect(String capabilityJson) {
        return isEnabledValue(getUdfValue(capabilityJson, "support_motion_detect"));
    }
}
