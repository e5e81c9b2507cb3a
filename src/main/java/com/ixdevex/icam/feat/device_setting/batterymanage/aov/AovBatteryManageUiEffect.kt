/*
 * Closed set of screen actions for battery management: two navigations carrying the DeviceItem
 * (NavWorkModePlan also carries a WorkModeConfig), closing the screen, and showing a toast
 * message.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.tg.data.bean.DeviceItem

sealed class AovBatteryManageUiEffect {
    data class NavBatteryLeft(
        val deviceItem: DeviceItem
    ) : AovBatteryManageUiEffect()

    data class NavWorkModePlan(
        val deviceItem: DeviceItem,
        val config: WorkModeConfig
        ) : AovBatteryManageUiEffect()
    object Finish : AovBatteryManageUiEffect()
    data class Toast(val msg: String) : AovBatteryManageUiEffect()
}
