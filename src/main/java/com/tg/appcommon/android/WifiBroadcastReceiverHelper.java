package com.tg.appcommon.android;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Registers a WifiBroadcastReceiver for a screen and passes its events to one listener. The
 * receiver exists only while registered, so getWifiBroadcastReceiver() is null before
 * registerReceiver and after unregisterReceiver.
 */
public class WifiBroadcastReceiverHelper {
    private WifiBroadcastReceiver receiver;
    private WifiBroadcastReceiver.WifiBroadcastReceiverListener listener;

    public WifiBroadcastReceiver getWifiBroadcastReceiver() {
        return receiver;
    }

    public void setReceiverListener(WifiBroadcastReceiver.WifiBroadcastReceiverListener listener) {
        this.listener = listener;
        if (receiver != null) {
            receiver.setListener(listener);
        }
    }

    public void registerReceiver(Context context) {
        if (receiver != null || context == null) {
            return;
        }
        receiver = new WifiBroadcastReceiver();
        receiver.setListener(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context) {
        if (receiver == null || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiver = null;
    }
}
