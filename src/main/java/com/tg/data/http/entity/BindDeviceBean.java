package com.tg.data.http.entity;

import com.tg.data.bean.DeviceListResp;

import java.util.List;

/**
 * The answer to binding a device: the bound device and the user's devices after it.
 */
public class BindDeviceBean {
    public long id;
    public int is_online;
    public String iccid;
    public int auth_status;
    public int is_notice_free_combo;
    public List<DeviceListResp.Device> list;

    public long getId() {
        return id;
    }

    public int getIs_online() {
        return is_online;
    }

    public String getIccid() {
        return iccid;
    }

    public int getAuth_status() {
        return auth_status;
    }

    public int getIs_notice_free_combo() {
        return is_notice_free_combo;
    }

    public List<DeviceListResp.Device> getList() {
        return list;
    }
}
