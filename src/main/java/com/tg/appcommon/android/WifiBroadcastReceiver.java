package com.tg.appcommon.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Turns Wi-Fi broadcasts into listener calls: connected, new scan results, Wi-Fi switched off.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {

    public interface WifiBroadcastReceiverListener {
        void onWifiConnected();

        void onWifiListChanged();

        void onUnavailable();
    }

    private WifiBroadcastReceiverListener listener;

    public void setListener(WifiBroadcastReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        WifiBroadcastReceiverListener l = listener;
        if (l == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                l.onWifiListChanged();
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()) {
                    l.onWifiConnected();
                }
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    l.onUnavailable();
                }
                break;
            default:
                break;
        }
    }
}
