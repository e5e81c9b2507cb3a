package com.brirolin.base.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Network state: connectivity, the connected Wi-Fi, and address classes.
 */
public class NetworkUtil {
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * The Wi-Fi the phone is connected to; ssid is "" when there is none. enctype is 1 when the
     * network needs a password (as found in the last scan), else 0.
     */
    public static WifiAp getConnectWifiSSID(Context context) {
        WifiAp ap = new WifiAp();
        ap.ssid = "";
        if (context == null) {
            return ap;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return ap;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return ap;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        if (UNKNOWN_SSID.equals(ssid)) {
            return ap;
        }
        ap.ssid = ssid;
        ap.frequency = info.getFrequency();
        try {
            List<ScanResult> results = wm.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    if (ssid.equals(r.SSID)) {
                        String caps = r.capabilities == null ? "" : r.capabilities;
                        ap.enctype = (byte) ((caps.contains("WPA") || caps.contains("WEP") || caps.contains("SAE")) ? 1 : 0);
                        break;
                    }
                }
            }
        } catch (SecurityException ignored) {
        }
        return ap;
    }

    /** A private (LAN) IPv4 address: 10/8, 172.16/12, 192.168/16, or loopback. */
    public static boolean isInternalIp(String ip) {
        int[] b = parseIpv4(ip);
        if (b == null) {
            return false;
        }
        return b[0] == 10 || b[0] == 127 || (b[0] == 172 && b[1] >= 16 && b[1] <= 31)
                || (b[0] == 192 && b[1] == 168);
    }

    /** Whether the address is the gateway of the connected Wi-Fi. */
    public static boolean isGatewayIp(String ip, Context context) {
        int[] b = parseIpv4(ip);
        if (b == null || context == null) {
            return false;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }
        DhcpInfo dhcp = wm.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return false;
        }
        int g = dhcp.gateway; // little-endian: first octet in the low byte
        return b[0] == (g & 0xff) && b[1] == ((g >> 8) & 0xff) && b[2] == ((g >> 16) & 0xff)
                && b[3] == ((g >> 24) & 0xff);
    }

    private static int[] parseIpv4(String ip) {
        if (ip == null) {
            return null;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return null;
        }
        int[] out = new int[4];
        try {
            for (int i = 0; i < 4; i++) {
                out[i] = Integer.parseInt(parts[i]);
                if (out[i] < 0 || out[i] > 255) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return out;
    }
}
