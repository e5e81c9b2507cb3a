// Stand-in for BluetoothKit's BleNotifyResponse (not served by Maven Central). Called on the main
// thread: onResponse once, when notifications are switched on or that failed; onNotify for each
// value the device sends afterwards.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
