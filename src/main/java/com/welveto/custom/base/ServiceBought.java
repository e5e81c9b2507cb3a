package com.welveto.custom.base;

/**
 * Which services were bought for a device: 1 bought, 0 not (cloud recording, AI, SIM data, dash
 * cam service).
 */
public class ServiceBought {
    public int server;
    public int ai_server;
    public int sim_server;
    public int car_server;
}
