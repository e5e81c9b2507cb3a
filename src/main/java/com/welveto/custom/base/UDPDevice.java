package com.welveto.custom.base;

/**
 * A camera that answered the LAN search.
 */
public class UDPDevice {
    public String ip;
    public String sn;
    public String p2pid;
    public int state;
    public String setwifi;
}
