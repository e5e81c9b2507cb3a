// Stand-in for BluetoothKit's BleGattCharacter (not served by Maven Central): one characteristic of
// a discovered service, with its android.bluetooth property flags.
package com.inuker.bluetooth.library.model;

import java.util.UUID;

public class BleGattCharacter {
    private final UUID uuid;
    private final int property;

    public BleGattCharacter(UUID uuid, int property) {
        this.uuid = uuid;
        this.property = property;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getProperty() {
        return property;
    }

    @Override
    public String toString() {
        return "Character " + uuid + " property=" + property;
    }
}
