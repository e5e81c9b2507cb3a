package com.welveto.custom.base;

/**
 * An ICE server for a WebRTC connection, under the names WebrtcCamera reads (is_turn: 1 TURN, else STUN).
 */
public class RtcIceServer {
    public String ip;
    public String port;
    public String user;
    public String pass;
    public int is_turn;
}
