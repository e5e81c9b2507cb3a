package com.tg.appcommon.android;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Registers a WifiBroadcastReceiver for a screen and passes its events to one listener.
 */
public class WifiBroadcastReceiverHelper {
    private final WifiBroadcastReceiver receiver = new WifiBroadcastReceiver();
    private boolean registered;

    public void setReceiverListener(WifiBroadcastReceiver.WifiBroadcastReceiverListener listener) {
        receiver.setListener(listener);
    }

    public void registerReceiver(Context context) {
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregisterReceiver(Context context) {
        if (!registered || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        registered = false;
    }
}
