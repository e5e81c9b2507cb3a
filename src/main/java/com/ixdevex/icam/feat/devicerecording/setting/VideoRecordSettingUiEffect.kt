package com.ixdevex.icam.feat.devicerecording.setting

sealed interface VideoRecordSettingUiEffect {
    data class Toast(val msg: String) : VideoRecordSettingUiEffect
}
