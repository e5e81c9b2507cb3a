/*
 * Decodes a little-endian battery reply: mode and power must be present, while low falls back to
 * -1 when fewer than four bytes remain after them.
 */
@file:JvmName("InstructBatteryStatusInfoKt")

package com.ixdevex.icam.data.devicemanage.info.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

internal fun ByteArray.toInstructBatteryStatusInfo(): InstructBatteryStatusInfo {
    val reader = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    val mode = reader.int
    val power = reader.int
    val low = if (reader.remaining() >= Int.SIZE_BYTES) reader.int else -1
    return InstructBatteryStatusInfo(
        mode = mode,
        power = power,
        low = low
    )
}
