/*
 * Pairs a millisecond timestamp with raw audio bytes.
 */
package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

@Keep
data class AudioFrame(
    val timestampMs: Long,
    val buffer: ByteArray
) {
    /**
     * Prints every buffer byte, so long frames give long strings.
     */
    override fun toString(): String {
        return "AudioFrame(timestampMs=$timestampMs, buffer=${buffer.contentToString()})"
    }
}
