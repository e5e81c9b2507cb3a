// Stand-in for BluetoothKit's BluetoothContext (com.inuker.bluetooth.library, not served by Maven
// Central): the application context that ClientManager's client works in.
package com.inuker.bluetooth.library;

import android.content.Context;

public final class BluetoothContext {
    private static Context context;

    private BluetoothContext() {
    }

    public static synchronized void set(Context context) {
        BluetoothContext.context = context.getApplicationContext();
    }

    public static synchronized Context get() {
        return context;
    }
}
