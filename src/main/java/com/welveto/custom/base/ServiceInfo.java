package com.welveto.custom.base;

/**
 * The cloud recording service of a device.
 */
public class ServiceInfo {
    public String level;
    public int save_days;
    public int save_seconds;
    public int preview_days;
    public boolean built_in;
    public String recording_mode;
}
