/*
 * Reads network type, then signal level, as consecutive little-endian ints from the start; fewer
 * than eight bytes throw BufferUnderflowException.
 */
@file:JvmName("InstructDeviceSignalLevelKt")

package com.ixdevex.icam.data.devicemanage.info.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

internal fun ByteArray.toInstructDeviceSignalLevel(): InstructDeviceSignalLevel {
    val reader = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    return InstructDeviceSignalLevel(
        activeNetWork = reader.int,
        signalLevel = reader.int
    )
}
