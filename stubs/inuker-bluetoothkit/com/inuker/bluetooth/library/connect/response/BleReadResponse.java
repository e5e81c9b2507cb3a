// Stand-in for BluetoothKit's BleReadResponse (not served by Maven Central). Called on the main thread.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
