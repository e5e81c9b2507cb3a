/*
 * Holds one immutable snapshot of the device list screen, with flags for loading, refreshing and
 * paging, a revision counter, and any error.
 */
package com.tg.app.device_list

import com.brirolin.flutter.navigation.ChatDeviceListSnapshot

data class DeviceListState(
    val snapshot: ChatDeviceListSnapshot,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val listRevision: Long = 0L,
    val preserveLoadedDevices: Boolean = false,
    val error: Throwable? = null,
    val hasEnteredDeviceTab: Boolean = false,
)
