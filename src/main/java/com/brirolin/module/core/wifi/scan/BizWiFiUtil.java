package com.brirolin.module.core.wifi.scan;

import android.content.Context;
import android.text.TextUtils;

import com.brirolin.base.toolkit.GlobalApplicationContext;

/**
 * The app's Wi-Fi moves around binding: remembers the phone's home network, joins a camera's
 * access point and leaves it again.
 */
public class BizWiFiUtil {
    private static volatile String savedNetwork = "";

    /** Remembers the home network the phone is on (not a camera's access point). */
    public static void saveNetworkWifi() {
        String current = WifiToolkit.getCurWifi();
        if (!TextUtils.isEmpty(current) && !isDeviceWifi(current)) {
            savedNetwork = current;
        }
    }

    static boolean isDeviceWifi(String ssid) {
        return ssid.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())
                || ssid.startsWith(ApScanConfiguration.INSTANCE.apCarNamePrefix());
    }

    /** Joins the access point of the device with this uuid. */
    public static void addCameraWifi(String uuid, boolean car) {
        String ssid = car ? DeviceAccessPointNameStitching.INSTANCE.parseCar(uuid)
                : DeviceAccessPointNameStitching.INSTANCE.parse(uuid);
        WiFiScanManager.scanner().addCameraWifi(ssid, GlobalApplicationContext.application());
    }

    /** Leaves a camera's access point, if on one, and returns to the remembered network. */
    public static void removeDeviceWifi() {
        String current = WifiToolkit.getCurWifi();
        if (!TextUtils.isEmpty(current) && isDeviceWifi(current)) {
            removeDeviceNetwork(GlobalApplicationContext.application(), current);
        }
        WiFiScanManager.scanner().resetDeviceNetWork(GlobalApplicationContext.application());
        if (!TextUtils.isEmpty(savedNetwork)) {
            WiFiScanManager.scanner().addNetworkWifi(savedNetwork);
        }
    }

    public static void removeDeviceNetwork(Context context, String ssid) {
        WiFiScanManager.scanner().removeNetwork(context, ssid);
    }
}
