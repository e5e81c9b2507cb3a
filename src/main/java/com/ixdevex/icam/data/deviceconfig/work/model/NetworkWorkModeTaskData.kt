/*
 * Encodes the task block as a 4-byte count followed by fixed 16-byte task records, and decodes it
 * back.
 */
package com.ixdevex.icam.data.deviceconfig.work.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkWorkModeTaskData(val size: Int, val list: List<NetworkWorkTask>) {
    fun toByteArray(): ByteArray {
        // The buffer is sized from size, not list.size, so the two must agree for every put to
        // fit.
        val buffer = ByteBuffer.allocate(4 + 16 * size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(size)
        list.forEach {
            buffer.put(it.toByteArray())
        }
        return buffer.array()
    }

    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkWorkModeTaskData {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            val size = buffer.int
            val taskByteArray = ByteArray(16)
            val list = mutableListOf<NetworkWorkTask>()
            // The list is built from whichever full 16-byte records are present, the stored count
            // is kept exactly as read, and any shorter tail is ignored.
            while (buffer.remaining() >= 16) {
                buffer.get(taskByteArray)
                list.add(NetworkWorkTask.fromByteArray(taskByteArray))
            }
            return NetworkWorkModeTaskData(size, list)
        }
    }
}
