/*
 * One-time navigation effects for 4G device activation: open naming with the bind result, show
 * already bound, show failure with the device type, or flag an invalid UUID.
 */
package com.tg.app.activity.device.add.activate4g

import com.ixdevex.icam.data.devicemanage.bind.model.DeviceBindResult

sealed class Activate4gDeviceUiEffect {
    data class NavDeviceSetName(val deviceUUID: String, val bindResult: DeviceBindResult) :
        Activate4gDeviceUiEffect()

    data class NavBeenBound(val deviceUUID: String) : Activate4gDeviceUiEffect()

    data class NavAddedFailure(val deviceUUID: String, val deviceType: String) :
        Activate4gDeviceUiEffect()

    object ILLEGAL_UUID : Activate4gDeviceUiEffect()

}
