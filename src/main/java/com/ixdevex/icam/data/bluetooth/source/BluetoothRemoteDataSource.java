/*
 * Contract for the source that turns a Bluetooth scan into a Flow of lists of found devices,
 * limited by a timeout in milliseconds and optional filter strings.
 */
package com.ixdevex.icam.data.bluetooth.source;

import com.brirolin.feature.binding.search.SearchedDevice;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface BluetoothRemoteDataSource {

    @NotNull
    Flow<List<SearchedDevice>> createBluetoothScannerFlow(long scanTimeoutMills, @NotNull String... extraFilters);

}
