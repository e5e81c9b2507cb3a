package com.brirolin.module.core.wifi.scan;

/**
 * Security of a Wi-Fi network to join.
 */
public enum WifiCipherType {
    WIFICIPHER_WEP,
    WIFICIPHER_WPA,
    WIFICIPHER_NOPASS,
    WIFICIPHER_INVALID
}
