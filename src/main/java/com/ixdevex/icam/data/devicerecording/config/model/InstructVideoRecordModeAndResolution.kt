/*
 * Raw wire form of a record mode and resolution, held as unsigned numbers.
 */
package com.ixdevex.icam.data.devicerecording.config.model

data class InstructVideoRecordModeAndResolution(
    val mode: UInt,
    val resolution: UByte
)
