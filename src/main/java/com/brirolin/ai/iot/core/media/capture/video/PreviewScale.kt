/*
 * Carries separate horizontal and vertical scale factors for a preview.
 */
package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

@Keep
data class PreviewScale(
    val scaleX: Float,
    val scaleY: Float
)
