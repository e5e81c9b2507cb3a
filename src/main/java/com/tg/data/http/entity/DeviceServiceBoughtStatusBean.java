package com.tg.data.http.entity;

import androidx.annotation.NonNull;

/**
 * Which services have ever been bought for a device.
 */
public class DeviceServiceBoughtStatusBean {
    public boolean storage;
    public boolean ai;
    public boolean sim;
    public boolean car;

    @NonNull
    @Override
    public String toString() {
        return "DeviceServiceBoughtStatusBean{storage=" + storage + ", ai=" + ai + ", sim=" + sim
                + ", car=" + car + '}';
    }
}
