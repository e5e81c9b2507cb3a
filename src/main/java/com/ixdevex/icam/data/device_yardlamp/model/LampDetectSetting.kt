/*
 * Detector setting carrying a single integer status that defaults to 0.
 */
package com.ixdevex.icam.data.device_yardlamp.model

data class LampDetectSetting(
    val status: Int = 0
)
