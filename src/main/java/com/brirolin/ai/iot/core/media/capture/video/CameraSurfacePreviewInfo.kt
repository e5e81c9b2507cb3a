/*
 * Carries preview size, sensor orientation in degrees and whether the camera faces front.
 */
package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

@Keep
data class CameraSurfacePreviewInfo(
    val width: Int,
    val height: Int,
    val sensorOrientationDegrees: Int,
    val frontFacing: Boolean
)
