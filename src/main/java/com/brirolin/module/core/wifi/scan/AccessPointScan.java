package com.brirolin.module.core.wifi.scan;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

/**
 * Scanning for and joining Wi-Fi networks, notably a camera's own access point.
 */
public interface AccessPointScan {
    boolean isLocationEnabled(Context context);

    void startScan(Context context);

    /** Asks to turn Wi-Fi (openWifi) or location (openGps) on when needed, else scans. */
    void checkWifiEnableAndStartScan(Context context, Runnable openWifi, Runnable openGps);

    WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type);

    boolean addNetWork(WifiConfiguration config, Context context);

    /** Joins a camera's open access point. */
    boolean addCameraWifi(String ssid, Context context);

    boolean addCameraWifiImpl(String ssid, String password, Context context, boolean removeOthers, WifiCipherType type);

    /** Joins a saved network again by name. */
    void addNetworkWifi(String ssid);

    void removeNetwork(Context context, String ssid);

    /** Lets the app's traffic use the camera's Wi-Fi (which has no internet). */
    void setCameraUseWifiData(Context context);

    /** Lets the app's traffic use the default network again. */
    void resetDeviceNetWork(Context context);
}
