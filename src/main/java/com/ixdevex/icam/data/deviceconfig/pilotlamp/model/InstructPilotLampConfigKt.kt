/*
 * Converts the pilot lamp wire model to and from little-endian bytes.
 */
package com.ixdevex.icam.data.deviceconfig.pilotlamp.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun InstructPilotLampConfig.toByteArray(): ByteArray {
    // The buffer is eight bytes long, so the four bytes after status stay zero.
    val bytes = ByteBuffer.allocate(Int.SIZE_BYTES * 2).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(status)
        .array()
    return bytes
}

fun ByteArray.toInstructPilotLampConfig(): InstructPilotLampConfig {
    val byteBuffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    return InstructPilotLampConfig(
        status = byteBuffer.int
    )
}
