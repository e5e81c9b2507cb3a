package com.tg.data.http.entity;

import java.util.List;

/**
 * The electronic fences of a device.
 */
public class FenceList {
    private List<FenceBean> items;

    public List<FenceBean> getItems() {
        return items;
    }
}
