/*
 * Holds a single device type string with a plain getter and setter.
 */
package com.tg.data.http.entity;

public class DeviceTypeBean {

    private String device_type;

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}
