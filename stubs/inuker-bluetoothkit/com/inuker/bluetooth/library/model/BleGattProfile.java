// Stand-in for BluetoothKit's BleGattProfile (not served by Maven Central): the services found on a
// connected device; empty when the connect failed.
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {
    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = new ArrayList<>(services);
    }

    public List<BleGattService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (BleGattService service : services) {
            text.append(service).append('\n');
        }
        return text.toString();
    }
}
