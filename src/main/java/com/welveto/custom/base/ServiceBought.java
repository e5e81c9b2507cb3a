package com.welveto.custom.base;

/**
 * A service bought for a device, as the server lists it.
 */
public class ServiceBought {
    public String server;
}
