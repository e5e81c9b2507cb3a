/*
 * Decodes a little-endian reply: a four-byte count, then that many four-byte day records, each
 * passed to toInstructYearDay.
 */
package com.ixdevex.icam.data.devicerecording.video.model

import com.ixdevex.icam.data.common.model.device.InstructYearDay
import com.ixdevex.icam.data.common.model.device.toInstructYearDay
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun ByteArray.toDateDataList(): List<InstructYearDay> {
    val bb = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    val list = mutableListOf<InstructYearDay>()
    // Trailing bytes fewer than four are ignored.
    while (bb.remaining() >= 4) {
        val bs = ByteArray(4)
        bb.get(bs)
        list.add(bs.toInstructYearDay())
    }
    return list
}

fun ByteArray.toInstructSDVideoRecorded(): InstructSDVideoRecorded {
    val bb = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    // Throws BufferUnderflowException when fewer than four bytes exist.
    val size = bb.getInt()
    // For example, count 3 with 8 bytes left gives 8/4 = 2, which is less than 3, so it throws.
    if (size < 0 || size > bb.remaining() / 4) {
        throw BufferUnderflowException()
    }
    val len = size * 4
    val timeBuff = ByteArray(len)
    bb.get(timeBuff)
    val list = timeBuff.toDateDataList()
    return InstructSDVideoRecorded(
        size,
        list
    )
}
