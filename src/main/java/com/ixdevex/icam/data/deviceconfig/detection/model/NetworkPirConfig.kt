/*
 * Converts a PIR sensitivity to and from an 8-byte little-endian record whose bytes 4 to 7 hold
 * the value.
 */
package com.ixdevex.icam.data.deviceconfig.detection.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkPirConfig(
    val sens: Int,
) {
    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkPirConfig {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            // This is an absolute read, so input shorter than 8 bytes throws.
            return NetworkPirConfig(sens = buffer.getInt(4))
        }
    }

    /**
     * 8 字节小端缓冲区，灵敏度写在偏移 4 处
     */
    fun toByteArray(): ByteArray {
        val buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(4, sens)
        return buffer.array()
    }
}
