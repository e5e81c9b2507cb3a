/*
 * Exposes Bluetooth device scanning as a repository by passing the scan duration and name-matching
 * strings straight to the injected data source and returning its flow of found devices unchanged.
 */
package com.ixdevex.icam.data.bluetooth

import com.ixdevex.icam.data.bluetooth.source.BluetoothRemoteDataSource
import com.brirolin.feature.binding.search.SearchedDevice
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class DefaultBluetoothRepository @Inject constructor(
    private val localDataSource: BluetoothRemoteDataSource
) : BluetoothRepository {

    override fun getBluetoothScannerFlow(
        duration: Long,
        vararg matching: String
    ): Flow<List<SearchedDevice>> {
        return localDataSource.createBluetoothScannerFlow(duration, *matching)
    }

}
