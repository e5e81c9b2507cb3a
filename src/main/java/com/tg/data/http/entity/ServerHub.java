package com.tg.data.http.entity;

import java.util.List;

/**
 * The servers the app reaches, as the network check lists them.
 */
public class ServerHub {
    public String region;
    public List<String> api;
    public List<String> relay;
    public List<String> p2p;
}
