/*
 * Packs and unpacks the instruct model as a 12-byte little-endian frame, with the mode at offset 4
 * and the resolution at offset 8.
 */
package com.ixdevex.icam.data.devicerecording.config.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

internal fun InstructVideoRecordModeAndResolution.toByteArray(): ByteArray {
    // Bytes 0-3 and 9-11 stay zero.
    return ByteBuffer.allocate(12)
        .order(ByteOrder.LITTLE_ENDIAN)
        .run {
            putInt(4, mode.toInt())
            put(8, resolution.toByte())
            array()
        }
}
/**
 * The input needs at least 9 bytes, or the absolute reads throw.
 */
internal fun ByteArray.toInstructVideoRecordModeAndResolution(): InstructVideoRecordModeAndResolution {
    return ByteBuffer.wrap(this)
        .order(ByteOrder.LITTLE_ENDIAN)
        .run {
            InstructVideoRecordModeAndResolution(
                getInt(4).toUInt(),
                get(8).toUByte()
            )
        }
}
