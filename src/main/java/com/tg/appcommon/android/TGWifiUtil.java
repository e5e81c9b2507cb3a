package com.tg.appcommon.android;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi scan results and the connected network.
 */
public class TGWifiUtil {

    /** The security kinds of {@link com.brirolin.module.core.wifi.scan.WifiCipherType}, under this class's name. */
    public static final class WifiCipherType {
        public static final com.brirolin.module.core.wifi.scan.WifiCipherType WIFICIPHER_WEP =
                com.brirolin.module.core.wifi.scan.WifiCipherType.WIFICIPHER_WEP;
        public static final com.brirolin.module.core.wifi.scan.WifiCipherType WIFICIPHER_WPA =
                com.brirolin.module.core.wifi.scan.WifiCipherType.WIFICIPHER_WPA;
        public static final com.brirolin.module.core.wifi.scan.WifiCipherType WIFICIPHER_NOPASS =
                com.brirolin.module.core.wifi.scan.WifiCipherType.WIFICIPHER_NOPASS;
        public static final com.brirolin.module.core.wifi.scan.WifiCipherType WIFICIPHER_INVALID =
                com.brirolin.module.core.wifi.scan.WifiCipherType.WIFICIPHER_INVALID;

        private WifiCipherType() {
        }
    }

    static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnable(Context context) {
        WifiManager wm = wifiManager(context);
        return wm != null && wm.isWifiEnabled();
    }

    /** The last scan's results; empty when Wi-Fi or the location permission is off. */
    public static List<ScanResult> getWifiScanResult(Context context) {
        WifiManager wm = wifiManager(context);
        List<ScanResult> results = null;
        try {
            results = wm == null ? null : wm.getScanResults();
        } catch (SecurityException ignored) {
        }
        return results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    /** One result per network name (the strongest), without hidden networks. */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        Map<String, ScanResult> byName = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult r : results) {
                if (r == null || TextUtils.isEmpty(r.SSID)) {
                    continue;
                }
                ScanResult old = byName.get(r.SSID);
                if (old == null || r.level > old.level) {
                    byName.put(r.SSID, r);
                }
            }
        }
        return new ArrayList<>(byName.values());
    }

    public static com.brirolin.module.core.wifi.scan.WifiCipherType getWifiCipher(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) {
            return WifiCipherType.WIFICIPHER_INVALID;
        }
        if (capabilities.contains("WEP")) {
            return WifiCipherType.WIFICIPHER_WEP;
        }
        if (capabilities.contains("PSK") || capabilities.contains("WPA") || capabilities.contains("SAE")) {
            return WifiCipherType.WIFICIPHER_WPA;
        }
        return WifiCipherType.WIFICIPHER_NOPASS;
    }

    public static boolean isWiFiSecurity(ScanResult result) {
        com.brirolin.module.core.wifi.scan.WifiCipherType type = getWifiCipher(result == null ? null : result.capabilities);
        return type == WifiCipherType.WIFICIPHER_WEP || type == WifiCipherType.WIFICIPHER_WPA;
    }

    /** Whether the phone is connected to the named Wi-Fi right now. */
    public static boolean isTargetWifiConnectedNow(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        WifiManager wm = wifiManager(TGApplicationBase.getApplicationContext());
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return false;
        }
        return ssid.equals(info.getSSID().replace("\"", ""));
    }

    /** Forgets the saved network of that name. */
    @SuppressWarnings("deprecation")
    public static void removeWifi(String ssid, Context context) {
        WifiManager wm = wifiManager(context);
        if (wm == null || TextUtils.isEmpty(ssid)) {
            return;
        }
        try {
            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            if (configs == null) {
                return;
            }
            for (WifiConfiguration c : configs) {
                if (c.SSID != null && ssid.equals(c.SSID.replace("\"", ""))) {
                    wm.removeNetwork(c.networkId);
                }
            }
            wm.saveConfiguration();
        } catch (SecurityException ignored) {
        }
    }
}
