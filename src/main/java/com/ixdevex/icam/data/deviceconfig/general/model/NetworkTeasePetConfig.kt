/*
 * Holds the tease-pet type index and converts it to and from little-endian command bytes.
 */
package com.ixdevex.icam.data.deviceconfig.general.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkTeasePetConfig(
    val type: Int
) {
    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkTeasePetConfig {
            return ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).run {
                // Input shorter than four bytes throws BufferUnderflowException.
                NetworkTeasePetConfig(int)
            }
        }
    }

    fun toByteArray(): ByteArray {
        // Type 3 becomes 03 00 00 00 00 00 00 00, with the int in the first four of eight bytes.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(type).array()
    }
}
