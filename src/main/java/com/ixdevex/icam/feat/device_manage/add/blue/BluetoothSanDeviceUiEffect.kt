/*
 * Sealed set of one-shot effects for the Bluetooth device scan screen, each a separate case so a
 * `when` over the type covers them all. Only the Wi-Fi setting case carries device data. The two
 * permission cases carry a permission array chosen by SDK level when each instance is built.
 */
package com.ixdevex.icam.feat.device_manage.add.blue

import android.Manifest
import android.os.Build

sealed class BluetoothSanDeviceUiEffect {
    /**
     * Both values must come from the chosen device; nothing here checks them.
     */
    class NavBluetoothDeviceSetWifi(val address:String, val deviceUuid:String):
        BluetoothSanDeviceUiEffect()

    object NavBluetoothSystemSetting : BluetoothSanDeviceUiEffect()
    object CheckSystemBluetoothState : BluetoothSanDeviceUiEffect()
    class CheckScanPermissionState(
        val permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    ) : BluetoothSanDeviceUiEffect()

    /**
     * Its default list matches CheckScanPermissionState's, so a check and a request ask about the
     * same permissions; change both together.
     */
    class RequestSanPermission(
        val permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    ) : BluetoothSanDeviceUiEffect()
}
