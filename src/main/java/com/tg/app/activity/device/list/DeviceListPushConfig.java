package com.tg.app.activity.device.list;

/**
 * Marks a home screen that receives pushed messages (notification taps, device events) and
 * routes them to the device list.
 */
public interface DeviceListPushConfig {
}
