// Stand-in for BluetoothKit's BleMtuResponse (not served by Maven Central). Called on the main thread.
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}
