// Stand-in for BluetoothKit's BleConnectResponse (not served by Maven Central). Called on the main thread.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
