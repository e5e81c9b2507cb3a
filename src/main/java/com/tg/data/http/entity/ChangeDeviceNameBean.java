package com.tg.data.http.entity;

/**
 * The answer to renaming a device: the name now held.
 */
public class ChangeDeviceNameBean {
    public long id;
    public String name;
}
