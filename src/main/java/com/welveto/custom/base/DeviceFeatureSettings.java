package com.welveto.custom.base;

import java.util.List;
import java.util.Map;

/**
 * The device's feature and setting query: the request names the keys wanted, the reply maps
 * each key to its value text.
 */
public class DeviceFeatureSettings {

    public static class DeviceFeatureSettingsReq {
        public String uuid;
        public List<String> feature;
        public List<String> setting;
    }

    public static class DeviceFeatureSettingsResp {
        public String uuid;
        public Map<String, String> feature;
        public Map<String, String> setting;
    }
}
