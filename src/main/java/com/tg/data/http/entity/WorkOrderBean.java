package com.tg.data.http.entity;

/**
 * The customer service ticket of a device: its id, page and unread reply count.
 */
public class WorkOrderBean {
    public int id;
    public String uuid;
    public String url;
    public int count;
    public boolean enabled;
}
