/*
 * Contract for Bluetooth scanning: a Flow of lists of found devices, bounded by a timeout in
 * milliseconds and narrowed by any extra filter strings.
 */
package com.ixdevex.icam.data.bluetooth;

import com.brirolin.feature.binding.search.SearchedDevice;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface BluetoothRepository {

    @NotNull
    Flow<List<SearchedDevice>> getBluetoothScannerFlow(long scanTimeoutMills, @NotNull String... extraFilters);

}
