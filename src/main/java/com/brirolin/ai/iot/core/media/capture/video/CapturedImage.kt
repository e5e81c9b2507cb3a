/*
 * Holds a captured image's raw bytes plus its width, height and format.
 */
package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

@Keep
data class CapturedImage(
    val width: Int,
    val height: Int,
    val format: Int,
    val buffer: ByteArray
) {
    /**
     * Leaves out the buffer bytes so log lines stay short.
     */
    override fun toString(): String {
        return "CapturedImage: resolution=${width} x ${height}, format=${format}"
    }
}
