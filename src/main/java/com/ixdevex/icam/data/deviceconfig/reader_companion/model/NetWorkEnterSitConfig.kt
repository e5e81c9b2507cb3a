package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Long-sitting reminder of the reading companion: remind after [duration] minutes, 0 when off.
 */
data class NetWorkEnterSitConfig(
    val duration: Int
) {
    companion object {
        fun fromByteArray(byteArray: ByteArray): NetWorkEnterSitConfig =
            ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).run { NetWorkEnterSitConfig(int) }
    }

    fun toByteArray(): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(duration).array()
}
