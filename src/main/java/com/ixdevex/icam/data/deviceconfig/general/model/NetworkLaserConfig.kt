/*
 * Holds the laser status that a device reports and converts it to and from little-endian command
 * bytes.
 */
package com.ixdevex.icam.data.deviceconfig.general.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkLaserConfig(
    val status: Int
) {
    /**
     * Only status 1 counts as on; 0 or any other value, such as 2, reads as off.
     */
    val laserOn get() = status == 1

    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkLaserConfig {
            return ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).run {
                NetworkLaserConfig(int)
            }
        }
    }

    fun toByteArray(): ByteArray {
        // The int fills the first four of eight bytes, and the last four stay zero.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(status).array()
    }
}
