package com.ixdevex.icam.data.deviceconfig.aov.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 低功耗场景拍摄图片间隔时间配置数据类。
 *
 * [interval] 字段表示低功耗场景下拍摄图片的间隔时间。
 *
 * 序列化格式（8字节，小端序）：
 * - [0-3]: interval (Int32)
 * - [4-7]: invalid
 */
data class NetworkAovCaptureIntervalConfig(val interval: Int = 0) {

    /**
     * 将长连接场景拍摄图片间隔时间数据类转换为8字节数组。
     *
     * @return 长度为8的字节数组
     */
    fun toByteArray(): ByteArray {
        // Bytes 4-7 are never written, so they stay 0; for example, interval 60 encodes as 3C 00
        // 00 00 00 00 00 00.
        return ByteBuffer.allocate(8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(interval)    // [0-3]
            .array()             // [4-7] 为0
    }

    companion object {
        /**
         * 从8字节数组解析为长连接场景拍摄图片间隔时间数据类。
         *
         * @param byteArray 长度为8的字节数组
         * @return [NetworkAovCaptureIntervalConfig] 实例
         * @throws java.nio.BufferUnderflowException 当数组长度不足时
         */
        fun fromByteArray(byteArray: ByteArray): NetworkAovCaptureIntervalConfig {
            val buffer = ByteBuffer.wrap(byteArray)
                .order(ByteOrder.LITTLE_ENDIAN)
            // Only bytes 0-3 are read, so four bytes are enough and later bytes are ignored.
            // Shorter input throws BufferUnderflowException.
            return NetworkAovCaptureIntervalConfig(buffer.int) // 仅读取第一个int
        }
    }
}
