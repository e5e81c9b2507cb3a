package com.tg.appcommon.android;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Joins and forgets a camera's own Wi-Fi hotspot ("AICAM..." networks).
 */
@SuppressWarnings("deprecation")
public class WifiUtil {
    public static final String DEVICE_WIFI_PREFIX = "AICAM";

    public static WifiConfiguration createWifiConfig(String ssid, String password, TGWifiUtil.WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == TGWifiUtil.WifiCipherType.WIFICIPHER_WEP && !TextUtils.isEmpty(password)) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == TGWifiUtil.WifiCipherType.WIFICIPHER_WPA && !TextUtils.isEmpty(password)) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Adds the network and connects to it; returns false when the system refuses. */
    public static boolean addNetWork(WifiConfiguration config, Context context) {
        WifiManager wm = TGWifiUtil.wifiManager(context);
        if (wm == null || config == null) {
            return false;
        }
        try {
            int id = wm.addNetwork(config);
            if (id < 0) {
                return false;
            }
            wm.disconnect();
            boolean ok = wm.enableNetwork(id, true);
            wm.reconnect();
            return ok;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Joins a camera hotspot, forgetting an old entry of that name first when removeOld is set. */
    public static boolean addCameraWifiImpl(String ssid, String password, Context context, boolean removeOld,
                                            TGWifiUtil.WifiCipherType type) {
        if (removeOld) {
            TGWifiUtil.removeWifi(ssid, context);
        }
        return addNetWork(createWifiConfig(ssid, password, type), context);
    }

    /** Joins an open camera hotspot. */
    public static boolean addCameraWifi(String ssid, Context context) {
        return addCameraWifiImpl(ssid, null, context, true, TGWifiUtil.WifiCipherType.WIFICIPHER_NOPASS);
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
