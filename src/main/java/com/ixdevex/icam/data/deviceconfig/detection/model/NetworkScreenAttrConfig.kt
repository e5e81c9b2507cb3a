/*
 * Converts an alarm flag to and from an 8-byte little-endian record that starts with it, and tests
 * whether it is on.
 */
package com.ixdevex.icam.data.deviceconfig.detection.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkScreenAttrConfig(
    var alarm: Int = 0,
) {
    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkScreenAttrConfig {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            // This is a relative read from position 0, so at least 4 bytes are needed.
            return NetworkScreenAttrConfig(
                alarm = buffer.getInt(),
            )
        }
    }

    /**
     * 8 字节小端缓冲区，alarm 写在开头
     */
    fun toByteArray(): ByteArray {
        val buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(alarm)
        return buffer.array()
    }

    /**
     * Only exactly 1 is on, so 2 yields false.
     */
    fun isOpened(): Boolean {
        return alarm == 0x01
    }
}
