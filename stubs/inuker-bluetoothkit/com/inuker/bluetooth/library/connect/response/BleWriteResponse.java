// Stand-in for BluetoothKit's BleWriteResponse (not served by Maven Central). Called on the main thread.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
