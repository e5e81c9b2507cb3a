/*
 * Carries a preview's width and height as a plain pair.
 */
package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

@Keep
data class PreviewSize(
    val width: Int,
    val height: Int,
)
