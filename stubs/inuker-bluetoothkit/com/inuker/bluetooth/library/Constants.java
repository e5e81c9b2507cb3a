// Stand-in for BluetoothKit's Constants (com.inuker.bluetooth.library, not served by Maven Central):
// the result codes that the responses carry.
package com.inuker.bluetooth.library;

public final class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int REQUEST_TIMEDOUT = -2;

    private Constants() {
    }
}
