package com.welveto.custom.base;

/**
 * The second-version service summary of a device.
 */
public class DeviceServiceV2Bean {
}
