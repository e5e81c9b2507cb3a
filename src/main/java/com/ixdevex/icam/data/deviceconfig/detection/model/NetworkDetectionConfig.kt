/*
 * Holds the raw detection settings exchanged with the device, packed as two little-endian 32-bit
 * ints, aiMask first and then aiFlags.
 */
package com.ixdevex.icam.data.deviceconfig.detection.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkDetectionConfig(
    val aiMask: Int,
    val aiFlags: Int,
) {
    fun toByteArray(): ByteArray {
        // The buffer holds 16 bytes but only the first 8 are written, so the last 8 stay zero in
        // the returned array.
        val buffer = ByteBuffer.allocate(16).apply {
            order(ByteOrder.LITTLE_ENDIAN)
            putInt(aiMask)
            putInt(aiFlags)
        }

        return buffer.array()
    }

    companion object {
        /**
         * Reads the first 8 bytes in the same order and layout; an array shorter than 8 bytes
         * makes getInt throw BufferUnderflowException.
         */
        fun fromByteArray(byteArray: ByteArray): NetworkDetectionConfig {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            return NetworkDetectionConfig(
                aiMask = buffer.getInt(),
                aiFlags = buffer.getInt(),
            )
        }
    }
}
