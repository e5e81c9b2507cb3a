package com.welveto.custom.base;

/**
 * The dash cam service of a device.
 */
public class CarServerData {
    public String level;
    public int save_days;
}
