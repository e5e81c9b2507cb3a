package com.welveto.custom.base;

/**
 * An ICE server for a WebRTC connection.
 */
public class RtcIceServer {
    public String ip;
}
