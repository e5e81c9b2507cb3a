package com.tg.data.http.entity;

/**
 * A device model's description: its model name, extra attributes (JSON with "model"), its GPS
 * model and whether its pictures must be converted before they are shown.
 */
public class DeviceModelBean {
    public String model;
    public String ext_attrs;
    public int gps_model;
    public boolean must_convert;

    public boolean isMustConvert() {
        return must_convert;
    }
}
