package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * AI recognition display of the reading companion: [showBox] 1 draws recognition boxes. The bytes
 * after it are the device's other settings, written back as they were read.
 */
data class NetworkAiDiscernConfig(
    val showBox: Int,
    val rest: List<Byte> = emptyList()
) {
    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkAiDiscernConfig =
            ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).run {
                NetworkAiDiscernConfig(int, ByteArray(remaining()).also { get(it) }.toList())
            }
    }

    fun toByteArray(): ByteArray? =
        ByteBuffer.allocate(4 + rest.size).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(showBox)
            .put(rest.toByteArray())
            .array()
}
