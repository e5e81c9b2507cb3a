package com.brirolin.module.core.wifi.scan;

/**
 * Holds the app's AccessPointScan.
 */
public class WiFiScanManager {
    private static volatile AccessPointScan scan;

    public static void setWiFiScan(AccessPointScan accessPointScan) {
        scan = accessPointScan;
    }

    public static AccessPointScan scanner() {
        AccessPointScan current = scan;
        if (current == null) {
            synchronized (WiFiScanManager.class) {
                if (scan == null) {
                    scan = new AccessPointScanImpl();
                }
                current = scan;
            }
        }
        return current;
    }
}
