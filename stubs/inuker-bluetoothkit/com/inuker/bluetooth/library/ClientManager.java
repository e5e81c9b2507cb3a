// Stand-in for BluetoothKit's ClientManager (com.inuker.bluetooth.library, not served by Maven
// Central): one BluetoothClient for the process, on the context given to BluetoothContext.
package com.inuker.bluetooth.library;

public final class ClientManager {
    private static BluetoothClient client;

    private ClientManager() {
    }

    public static synchronized BluetoothClient getClient() {
        if (client == null) {
            if (BluetoothContext.get() == null) {
                throw new IllegalStateException("BluetoothContext.set must be called before ClientManager.getClient");
            }
            client = new BluetoothClient(BluetoothContext.get());
        }
        return client;
    }
}
