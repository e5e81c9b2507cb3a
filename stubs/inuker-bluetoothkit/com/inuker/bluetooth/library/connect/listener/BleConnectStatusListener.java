// Stand-in for BluetoothKit's BleConnectStatusListener (not served by Maven Central).
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    /** status is an android.bluetooth.BluetoothProfile state, e.g. STATE_CONNECTED (2). */
    public abstract void onConnectStatusChanged(String mac, int status);
}
