package com.ixdevex.icam.data.deviceconfig.aov.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 长连接场景事件触发间隔配置数据类。
 *
 * [interval] 字段表示长连接场景下事件触发间隔。
 *
 * 序列化格式（8字节，小端序）：
 * - [0-3]: interval (Int32)
 * - [4-7]: invalid
 */
data class NetworkEventFiringIntervalConfig(val interval: Int = 0){

    /**
     * 将长连接场景事件触发间隔数据类转换为8字节数组。
     *
     * @return 长度为8的字节数组
     */
    fun toByteArray(): ByteArray {
        // Bytes 4-7 are left as the zeros from allocate; for example, interval 300 yields 2C 01 00
        // 00 00 00 00 00.
        return ByteBuffer.allocate(8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(interval)    // [0-3]
            .array()             // [4-7] 为0
    }

    companion object {
        /**
         * 从8字节数组解析为长连接场景事件触发间隔数据类。
         *
         * @param byteArray 长度为8的字节数组
         * @return [NetworkEventFiringIntervalConfig] 实例
         * @throws java.nio.BufferUnderflowException 当数组长度不足时
         */
        fun fromByteArray(byteArray: ByteArray): NetworkEventFiringIntervalConfig {
            val buffer = ByteBuffer.wrap(byteArray)
                .order(ByteOrder.LITTLE_ENDIAN)
            // Anything after byte 3 is ignored. Fewer than 4 bytes throws
            // BufferUnderflowException.
            return NetworkEventFiringIntervalConfig(buffer.int) // 仅读取第一个int
        }
    }
}
