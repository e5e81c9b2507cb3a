/*
 * Wraps a callback-based Bluetooth device search in a Flow. Each collection builds a new searcher,
 * gives it the scan duration and a name filter built from the matching strings, and starts it.
 * Each successful result list is pushed into the flow, and cancelling the collection stops the
 * search.
 */
package com.ixdevex.icam.data.bluetooth.source

import android.content.Context
import com.brirolin.feature.binding.search.DeviceBindingSearchBluetooth
import com.brirolin.feature.binding.search.MatchingRule
import com.brirolin.feature.binding.search.SearchedDevice
import com.tg.appcommon.android.TGLog
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class DefaultBluetoothRemoteDataSource @Inject constructor(
    @ApplicationContext val context: Context,
) : BluetoothRemoteDataSource {
    override fun createBluetoothScannerFlow(
        duration: Long,
        vararg matching: String,
    ): Flow<List<SearchedDevice>> {
        return callbackFlow {
            val deviceBindingSearchBluetooth =
                DeviceBindingSearchBluetooth(context) { resp ->
                    if (resp.success) {
                        @Suppress("UNCHECKED_CAST")
                        val bluetoothDevices: List<SearchedDevice> =
                            resp.data as List<SearchedDevice>? ?: return@DeviceBindingSearchBluetooth
                        trySend(bluetoothDevices)
                    }
                }
            deviceBindingSearchBluetooth.duration = duration

            // each matching entry may hold several keywords separated by "|" or ","
            val keywords = matching.toList().fold(arrayListOf<String>()) { acc, s ->
                acc.addAll(s.split("|", ","))
                acc
            }.mapNotNull {
                it.trim().ifEmpty { null }
            }

            deviceBindingSearchBluetooth.matchingRule = (object : MatchingRule {
                override fun match(deviceName: String?): Boolean {
                    TGLog.i("DefaultBluetoothLocalDataSource", deviceName)
                    // A device with no name never matches, and an empty keyword list matches
                    // nothing rather than everything.
                    if (deviceName.isNullOrEmpty() || keywords.isEmpty()) {
                        return false
                    }
                    for (keyword in keywords) {
                        // The match is a case-insensitive substring test, so the keyword cam
                        // accepts a name such as iCAM-01.
                        if (deviceName.contains(keyword, true)) {
                            return true
                        }
                    }
                    return false
                }
            })

            deviceBindingSearchBluetooth.start()
            // awaitClose keeps the producer open until the collector cancels, and then stops the
            // search.
            awaitClose { deviceBindingSearchBluetooth.stop() }
        }
    }
}
