package com.tg.data.http.entity;

/**
 * A share of a device that was cancelled.
 */
public class CancelShareBean {
    public long id;
    public long device_id;
    public long user_id;
}
