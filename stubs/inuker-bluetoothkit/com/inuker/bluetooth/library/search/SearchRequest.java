// Stand-in for BluetoothKit's SearchRequest (not served by Maven Central): the scan phases to run
// one after the other, each Bluetooth LE or classic, with its length in milliseconds.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {
    public static final int TYPE_BLE = 1;
    public static final int TYPE_CLASSIC = 2;

    private final List<int[]> phases;

    SearchRequest(List<int[]> phases) {
        this.phases = new ArrayList<>(phases);
    }

    /** Each phase is {type, durationMillis}. */
    public List<int[]> getPhases() {
        return phases;
    }

    public static class Builder {
        private final List<int[]> phases = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int durationMillis) {
            phases.add(new int[]{TYPE_BLE, durationMillis});
            return this;
        }

        public Builder searchBluetoothClassicDevice(int durationMillis) {
            phases.add(new int[]{TYPE_CLASSIC, durationMillis});
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(phases);
        }
    }
}
