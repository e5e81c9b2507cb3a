package com.tg.data.http.entity;

import com.tg.data.bean.DeviceItem;

import java.util.List;

/**
 * A page of the user's device list.
 */
public class UserDeviceListBean {
    private List<DeviceItem> items;

    public List<DeviceItem> getItems() {
        return items;
    }
}
