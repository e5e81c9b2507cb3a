package com.welveto.custom.base;

/**
 * A device firmware update progress message.
 */
public class UpdateStatus {
    public long device_id;
    public int update_status;
    public String update_finish_time;
}
