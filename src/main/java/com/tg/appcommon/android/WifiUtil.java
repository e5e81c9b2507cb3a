package com.tg.appcommon.android;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.core.wifi.scan.WifiCipherType;

import java.util.List;

/**
 * Joins and forgets a camera's own Wi-Fi hotspot ("AICAM..." networks), through the app's
 * access-point scanner.
 */
@SuppressWarnings("deprecation")
public class WifiUtil {
    public static final String DEVICE_WIFI_PREFIX = "AICAM";

    public static WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        return WiFiScanManager.scanner().createWifiConfig(ssid, password, type);
    }

    public static boolean addNetWork(WifiConfiguration config, Context context) {
        return WiFiScanManager.scanner().addNetWork(config, context);
    }

    public static boolean addCameraWifiImpl(String ssid, String password, Context context, boolean removeOthers,
                                            WifiCipherType type) {
        return WiFiScanManager.scanner().addCameraWifiImpl(ssid, password, context, removeOthers, type);
    }

    public static boolean addCameraWifi(String ssid, Context context) {
        return WiFiScanManager.scanner().addCameraWifi(ssid, context);
    }

    /** Forgets every saved camera hotspot. */
    public static void removeDeviceWifi() {
        Context context = TGApplicationBase.getApplicationContext();
        WifiManager wm = context == null ? null : TGWifiUtil.wifiManager(context);
        if (wm == null) {
            return;
        }
        try {
            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            if (configs == null) {
                return;
            }
            for (WifiConfiguration c : configs) {
                if (c.SSID != null && c.SSID.replace("\"", "").startsWith(DEVICE_WIFI_PREFIX)) {
                    wm.removeNetwork(c.networkId);
                }
            }
        } catch (SecurityException ignored) {
        }
    }
}
