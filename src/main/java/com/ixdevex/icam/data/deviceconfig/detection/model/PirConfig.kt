/*
 * Holds a PIR sensitivity level, defaulting to UNKNOWN when none is given.
 */
package com.ixdevex.icam.data.deviceconfig.detection.model

data class PirConfig(
    val sens: PirSensitivity = PirSensitivity.UNKNOWN,
)
