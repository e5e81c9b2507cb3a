// Stand-in for BluetoothKit's BluetoothStateListener (not served by Maven Central).
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    /** Called on the main thread when Bluetooth is switched on (true) or off (false). */
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
