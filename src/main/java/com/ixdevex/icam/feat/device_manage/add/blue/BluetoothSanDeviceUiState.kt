/*
 * Immutable snapshot of the scan screen, replaced through copy() on each change. Defaults give the
 * start state: no devices, Bluetooth off, no dialogs and no UUID filter.
 */
package com.ixdevex.icam.feat.device_manage.add.blue

import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.brirolin.feature.binding.search.SearchedDevice

data class BluetoothSanDeviceUiState(
    val deviceList: List<SearchedDevice> = emptyList(),
    val description: Pair<Int, String>? = null,
    val systemBluetoothState: Boolean = false,
    val scanPermissionState: Int = -1,
    val launchSystemBluetoothDialogShowing: Boolean = false,
    val launchScanPermissionDialogShowing: Boolean = false,
    val filterUUID: String? = null
) {
    /**
     * PERMISSION_GRANTED is 0, so the default of -1 (PERMISSION_DENIED) gives false until a real
     * result is stored.
     */
    fun isScanPermissionGranted() = scanPermissionState == PERMISSION_GRANTED

    // The scan screen reads these fields under these names.
    val systemBluetoothOpen: Boolean get() = systemBluetoothState
    /**
     * These are computed getters, not constructor properties, so equals and copy() ignore them;
     * change the underlying field instead.
     */
    val bluetoothScanPermissionState: Int get() = scanPermissionState
    val showSystemBluetoothDialog: Boolean get() = launchSystemBluetoothDialogShowing
    val showScanPermissionDialog: Boolean get() = launchScanPermissionDialogShowing
}
