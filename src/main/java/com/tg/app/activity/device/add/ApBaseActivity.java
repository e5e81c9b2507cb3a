/*
 * Base for activities that react to Wi-Fi state. It keeps a WifiBroadcastReceiverHelper registered
 * while the activity is resumed and forwards the connect, list-change and unavailable callbacks to
 * three abstract methods that subclasses implement. startScan hands scanning to the shared
 * WiFiScanManager scanner.
 */
package com.tg.app.activity.device.add;

import android.content.Context;

import com.base.BaseActivity;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;

public abstract class ApBaseActivity extends BaseActivity {

    public WifiBroadcastReceiverHelper wifiReceiverHelper = new WifiBroadcastReceiverHelper();

    public abstract void wifiUnavailable();

    public abstract void wifiConnected();

    public abstract void wifiListChanged();

    @Override
    public void onPause() {
        super.onPause();
        wifiReceiverHelper.unregisterReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume, so each callback reaches this activity's
        // overrides only between onResume and onPause.
        wifiReceiverHelper.registerReceiver(this);
        wifiReceiverHelper.setReceiverListener(
                new WifiBroadcastReceiver.WifiBroadcastReceiverListener() {
                    @Override
                    public void onWifiConnected() {
                        wifiConnected();
                    }

                    @Override
                    public void onWifiListChanged() {
                        wifiListChanged();
                    }

                    @Override
                    public void onUnavailable() {
                        wifiUnavailable();
                    }
                }
        );
    }

    /**
     * Scan results are not returned here; subclasses learn of changes through wifiListChanged.
     */
    public void startScan(Context context) {
        WiFiScanManager.scanner().startScan(context);
    }
}
