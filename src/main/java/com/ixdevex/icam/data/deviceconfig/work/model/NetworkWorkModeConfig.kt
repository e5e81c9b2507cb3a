/*
 * Holds a work-mode config in the device's binary form and converts it to and from bytes. The
 * layout is two 4-byte ints for mode and record duration, followed by the task block that
 * NetworkWorkModeTaskData encodes and decodes. The log calls only print the bytes and the config.
 */
package com.ixdevex.icam.data.deviceconfig.work.model

import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class NetworkWorkModeConfig(
    val mode: Int,
    val recordDuration: Int,
    val taskData: NetworkWorkModeTaskData
) {
    // 二进制序列化保持小端序
    fun toByteArray(): ByteArray {
        val taskArray = taskData.toByteArray()
        // The 8 covers the two leading ints, so a config with two tasks takes 8 + 4 + 2 × 16 = 44
        // bytes.
        val byteArray = ByteBuffer.allocate(8 + taskArray.size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(mode)
            .putInt(recordDuration)
            .put(taskArray)
            .array()
        TGLog.d("工作模式", "toByteArray byteArray ${byteArray.joinToString("，") { it.toString()}} ，" +
                "config $this")
        return byteArray
    }

    companion object {
        fun fromByteArray(byteArray: ByteArray): NetworkWorkModeConfig {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            val mode = buffer.int
            val recordDuration = buffer.int
            // Everything after the first 8 bytes is handed to the task decoder unchanged.
            val taskDataArray = ByteArray(buffer.remaining()).apply {
                buffer.get(this)
            }
            val taskData = NetworkWorkModeTaskData.fromByteArray(taskDataArray)

            val config = NetworkWorkModeConfig(mode, recordDuration, taskData)
            val testArray = buffer.slice().array()
            TGLog.d("工作模式", "fromByteArray byteArray ${testArray.joinToString("，") { it.toString()}} ，" +
                    "config $config")

            return config
        }
    }
}
