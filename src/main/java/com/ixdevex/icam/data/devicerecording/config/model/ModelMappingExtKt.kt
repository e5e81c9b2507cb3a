/*
 * Converts between wire and app models; an unknown resolution byte, such as 5, becomes SD.
 */
package com.ixdevex.icam.data.devicerecording.config.model

internal fun InstructVideoRecordModeAndResolution.toExternal(): VideoRecordModeAndResolution = VideoRecordModeAndResolution(
    mode = mode.toInt(),
    resolution = VideoRecordResolution.of(resolution.toInt()) ?: VideoRecordResolution.SD
)
/**
 * A negative mode wraps, so -1 becomes 4294967295.
 */
internal fun VideoRecordModeAndResolution.toInstruct(): InstructVideoRecordModeAndResolution = InstructVideoRecordModeAndResolution(
    mode = mode.toUInt(),
    resolution = resolution.value.toUByte()
)
