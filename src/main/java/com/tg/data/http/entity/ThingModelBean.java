package com.tg.data.http.entity;

import java.util.Map;

/**
 * A device's thing model: its uuid (deviceId) and its property values by name.
 */
public class ThingModelBean {
    public String deviceId;
    public Map<String, Object> properties;

    public String getDeviceId() {
        return deviceId;
    }

    public Object getProperty(String name) {
        return properties == null ? null : properties.get(name);
    }
}
