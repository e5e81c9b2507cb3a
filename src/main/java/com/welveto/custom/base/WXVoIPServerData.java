package com.welveto.custom.base;

/**
 * The WeChat call service of a device.
 */
public class WXVoIPServerData {
    public String level;
    public long expiration_time;
}
