package com.ixdevex.icam.feat.device_setting.main

import com.ixdevex.icam.data.devicemanage.info.model.BatteryStatusInfo

/**
 * Defaults hold until device data arrives: empty name, zero signal, no setting items and not
 * owner.
 */
data class DeviceSettingUiState(
    val isLoading: Boolean = false,
    val name: String = "",
    val signal: Int = 0,
    val batteryStatusInfo: BatteryStatusInfo = BatteryStatusInfo(0, 100, -1),
    val chieflyItems: List<SettingItem> = emptyList(),
    val secondlyItems: List<SettingItem> = emptyList(),
    val otherItems: List<SettingItem> = emptyList(),
    val isOwner: Boolean = false,
)
