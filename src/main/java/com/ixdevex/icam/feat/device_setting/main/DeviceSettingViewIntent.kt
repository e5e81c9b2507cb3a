package com.ixdevex.icam.feat.device_setting.main

sealed interface DeviceSettingViewIntent {
    object DeviceInfoClick : DeviceSettingViewIntent
    object BottomMenuClick : DeviceSettingViewIntent
}
