package com.welveto.custom.base;

import java.util.List;

/**
 * A choice in the message filter: a device, an event type or a date, with its selection state.
 */
public class MessageFilterBean {
    public long id;
    public String name;
    /** 1 when chosen. */
    public int status;
    public String event;
    public String eventExt;
    public int saveDays;
    public int lockDays;
    public List<?> items;

    public void setItems(List<?> items) {
        this.items = items;
    }
}
