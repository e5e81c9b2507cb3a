package com.welveto.custom.base;

/**
 * A temperature or humidity sensor's alarm limits, with their switches.
 */
public class TemperatureHumiditySettingBean {
    public int sensor_id;
    public int lo_limit;
    public int hi_limit;
    public int lo_en;
    public int hi_en;
    public int lo_threshold;
    public int hi_threshold;
}
