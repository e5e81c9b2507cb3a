package com.tg.data.http.entity;

/**
 * Whether the AI guard setting is shown for a device.
 */
public class GuardDisplayBean {
    public boolean display;
}
