package com.ixdevex.icam.data.devicemanage.info.model

/** How strong a device's signal is, from its signal level (see DeviceSignalLevel). */
enum class SignalStrength {
    STRONG,
    MEDIUM,
    WEAK
}
