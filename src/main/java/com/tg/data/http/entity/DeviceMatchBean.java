package com.tg.data.http.entity;

import com.tg.data.bean.DeviceItem;

import java.util.List;

/**
 * The device the server matched to a device being added, as the binding flows read it.
 */
public class DeviceMatchBean {
    public long id;
    public String uuid;
    public String device_uuid;
    public String device_name;
    public String pid;
    public String tid;
    public int is_online;
    public String des_key;
    public String current_version;
    public String firmware_id;
    public String device_type;
    public String p2p_id;
    public String p2p_type;
    public String password;
    public String actived;
    public String iccid;
    public int auth_status;
    public int is_notice_free_combo;
    public List<DeviceItem> items;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getIs_online() {
        return is_online;
    }

    public String getDes_key() {
        return des_key;
    }

    public String getCurrent_version() {
        return current_version;
    }

    public String getFirmware_id() {
        return firmware_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getP2p_id() {
        return p2p_id;
    }

    public String getP2p_type() {
        return p2p_type;
    }

    public String getPassword() {
        return password;
    }

    public String getActived() {
        return actived;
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

    public List<DeviceItem> getItems() {
        return items;
    }
}
