/*
 * App-facing pair with a signed mode and an enum resolution.
 */
package com.ixdevex.icam.data.devicerecording.config.model

data class VideoRecordModeAndResolution(
    val mode: Int,
    val resolution: VideoRecordResolution
)
