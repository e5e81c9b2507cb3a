package com.brirolin.module.core.wifi.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

import java.util.List;

/**
 * AccessPointScan over the platform WifiManager.
 */
@SuppressLint({"MissingPermission", "WifiManagerPotentialLeak"})
public class AccessPointScanImpl extends WiFiScanManager implements AccessPointScan {
    private static final String TAG = "AccessPointScan";

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    static String quoted(String ssid) {
        return "\"" + ssid + "\"";
    }

    @Override
    public boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void startScan(Context context) {
        WifiManager wm = wifiManager(context);
        if (wm != null) {
            wm.startScan();
        }
    }

    @Override
    public void checkWifiEnableAndStartScan(Context context, Runnable openWifi, Runnable openGps) {
        WifiManager wm = wifiManager(context);
        if (wm == null || !wm.isWifiEnabled()) {
            openWifi.run();
        } else if (!isLocationEnabled(context)) {
            openGps.run();
        } else {
            wm.startScan();
        }
    }

    @Override
    public WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (type == WifiCipherType.WIFICIPHER_NOPASS || TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else {
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    @Override
    public boolean addNetWork(WifiConfiguration config, Context context) {
        WifiManager wm = wifiManager(context);
        if (wm == null || config == null) {
            return false;
        }
        int id = wm.addNetwork(config);
        if (id < 0) {
            TGLog.i(TAG, "addNetwork failed " + config.SSID);
            return false;
        }
        return wm.enableNetwork(id, true);
    }

    @Override
    public boolean addCameraWifi(String ssid, Context context) {
        return addCameraWifiImpl(ssid, null, context, true, WifiCipherType.WIFICIPHER_NOPASS);
    }

    @Override
    public boolean addCameraWifiImpl(String ssid, String password, Context context, boolean removeOthers, WifiCipherType type) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (removeOthers) {
            removeNetwork(context, ssid);
        }
        return addNetWork(createWifiConfig(ssid, password, type), context);
    }

    @Override
    public void addNetworkWifi(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        WifiManager wm = wifiManager(GlobalApplicationContext.application());
        List<WifiConfiguration> configs = wm == null ? null : wm.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (quoted(ssid).equals(config.SSID)) {
                wm.enableNetwork(config.networkId, true);
                return;
            }
        }
    }

    @Override
    public void removeNetwork(Context context, String ssid) {
        WifiManager wm = wifiManager(context);
        List<WifiConfiguration> configs = wm == null ? null : wm.getConfiguredNetworks();
        if (configs == null || TextUtils.isEmpty(ssid)) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (quoted(ssid).equals(config.SSID)) {
                wm.removeNetwork(config.networkId);
            }
        }
    }

    @Override
    public void setCameraUseWifiData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                cm.bindProcessToNetwork(network);
                return;
            }
        }
    }

    @Override
    public void resetDeviceNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(null);
        }
    }
}
