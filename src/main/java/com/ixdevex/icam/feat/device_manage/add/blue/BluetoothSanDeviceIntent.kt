package com.ixdevex.icam.feat.device_manage.add.blue

sealed class BluetoothSanDeviceIntent {
    /** Only devices whose name starts with this uuid are listed; null lists all. */
    data class SetFilterUUID(val uuid: String?) : BluetoothSanDeviceIntent()
    object OnResume : BluetoothSanDeviceIntent()
    object OnPause : BluetoothSanDeviceIntent()
    object OpenBluetoothClick : BluetoothSanDeviceIntent()
    object OpenPermissionClick : BluetoothSanDeviceIntent()
    object LaunchSystemBluetoothClick : BluetoothSanDeviceIntent()
    object LaunchScanPermissionClick : BluetoothSanDeviceIntent()
    object LaunchSystemBluetoothDialogDismissed : BluetoothSanDeviceIntent()
    object LaunchScanPermissionDialogDismissed : BluetoothSanDeviceIntent()
    data class SystemBluetoothState(val isOpen: Boolean) : BluetoothSanDeviceIntent()

    /** A PackageManager permission result: PERMISSION_GRANTED or PERMISSION_DENIED. */
    data class ScanPermissionState(val state: Int) : BluetoothSanDeviceIntent()
    data class ItemClick(val position: Int) : BluetoothSanDeviceIntent()
}
