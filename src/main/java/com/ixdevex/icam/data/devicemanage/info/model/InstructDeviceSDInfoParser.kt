/*
 * Reads the SD sizes at absolute offsets 4 and 8, skipping the first four bytes; replies shorter
 * than twelve bytes throw.
 */
@file:JvmName("InstructDeviceSDInfoKt")

package com.ixdevex.icam.data.devicemanage.info.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

internal fun ByteArray.toInstructDeviceSDInfo(): InstructDeviceSDInfo {
    val reader = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    return InstructDeviceSDInfo(
        totalSize = reader.getInt(4).toUInt(),
        freeSize = reader.getInt(8).toUInt()
    )
}
