/*
 * Holds a signal result label, a background colour value and a description for display.
 */
package com.ixdevex.icam.feat.device_setting.detection

data class SignalStrengthInfo(
    val result: String,
    val backgroundColor: Int,
    val description: String
)
