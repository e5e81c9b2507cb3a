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
) {
    // The slices that the screen watches, each through distinctUntilChanged.
    val nameSelector: String get() = name
    val signalSelector: Int get() = signal
    val batterySelector: BatteryStatusInfo get() = batteryStatusInfo
    val chieflySelector: List<SettingItem> get() = chieflyItems
    val secondlySelector: List<SettingItem> get() = secondlyItems
    val otherSelector: List<SettingItem> get() = otherItems
    /** Owners get "delete device" and no setting guide; a shared device gets "stop sharing". */
    val settingGuideSelector: Boolean get() = isOwner
    val loadingSelector: Boolean get() = isLoading
}
