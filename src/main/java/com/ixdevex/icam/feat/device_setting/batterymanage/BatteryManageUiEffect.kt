/*
 * Closed set of one-off effects for the battery management view: close, show text, or navigate
 * with the device item, plus a work mode config for the plan.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.tg.data.bean.DeviceItem

sealed class BatteryManageUiEffect {
    object Finish : BatteryManageUiEffect()
    data class Toast(val msg: String) : BatteryManageUiEffect()
    data class NavBatteryLeft(val deviceItem: DeviceItem) : BatteryManageUiEffect()
    data class NavWorkModePlan(val deviceItem: DeviceItem, val config: WorkModeConfig) : BatteryManageUiEffect()
}
