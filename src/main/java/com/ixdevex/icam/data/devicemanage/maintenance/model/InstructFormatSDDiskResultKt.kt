/*
 * Decodes a format reply: four little-endian bytes for storage, then one result byte.
 */
package com.ixdevex.icam.data.devicemanage.maintenance.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Arrays shorter than five bytes make the reads throw BufferUnderflowException.
 */
internal fun ByteArray.toInstructFormatSDDiskResult(): InstructFormatSDDiskResult = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN).run {
    InstructFormatSDDiskResult(
        storage = int.toUInt(),
        result = get()
    )
}
