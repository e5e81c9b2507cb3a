/*
 * Converts a single status int to and from a little-endian byte array.
 */
package com.ixdevex.icam.data.deviceconfig.water.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class WaterData(
    val status: Int
) {
    fun toByteArray():ByteArray{
        // Allocates 8 bytes but writes only 4, so bytes 4 to 7 stay zero.
        val buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(status)
        return buffer.array()
    }

    companion object{
        fun fromByteArray(byteArray: ByteArray): WaterData {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            return WaterData(
                status = buffer.int
            )
        }
    }
}
