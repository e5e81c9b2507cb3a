package com.ixdevex.icam.feat.device_setting.detection

import android.graphics.Color
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.devicemanage.info.model.SignalStrength

/**
 * Exhaustive when with no else branch, so a new SignalStrength value fails to compile until it
 * gets its own label, color and description here.
 */
fun SignalStrength.toInfo(): SignalStrengthInfo = when (this) {
    SignalStrength.WEAK -> SignalStrengthInfo(
        getResStr(com.welveto.custom.R.string.device_signal_level_weak),
        Color.RED,
        getResStr(com.welveto.custom.R.string.device_signal_level_weak_desc)
    )

    SignalStrength.MEDIUM -> SignalStrengthInfo(
        getResStr(com.welveto.custom.R.string.device_signal_level_medium),
        Color.YELLOW,
        getResStr(com.welveto.custom.R.string.device_signal_level_medium_desc)
    )

    SignalStrength.STRONG -> SignalStrengthInfo(
        getResStr(com.welveto.custom.R.string.device_signal_level_strong),
        Color.GREEN,
        getResStr(com.welveto.custom.R.string.device_signal_level_strong_desc)
    )
}
