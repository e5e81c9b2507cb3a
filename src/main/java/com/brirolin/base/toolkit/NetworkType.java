package com.brirolin.base.toolkit;

/**
 * The kind of network the phone is connected through.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_ETHERNET,
    NETWORK_OTHER,
    NETWORK_NONE
}
