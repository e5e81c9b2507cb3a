package com.brirolin.module.core.wifi.scan;

/**
 * The app's Wi-Fi scanner: the base of its AccessPointScan, and the holder of the one in use.
 */
public abstract class WiFiScanManager implements AccessPointScan {
    private static volatile WiFiScanManager scan;

    public static void setWiFiScan(WiFiScanManager accessPointScan) {
        scan = accessPointScan;
    }

    public static WiFiScanManager scanner() {
        WiFiScanManager current = scan;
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
