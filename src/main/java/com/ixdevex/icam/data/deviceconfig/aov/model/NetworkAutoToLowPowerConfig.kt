package com.ixdevex.icam.data.deviceconfig.aov.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 长连接场景自动降低功耗配置数据类。
 *
 * [enable] 字段表示是否启用自动降低功耗功能，0=不开启，非0=开启。
 * [ratio] 字段表示开启自动降低功耗功能的时候功耗占用比例。
 *
 * 序列化格式（12字节，小端序）：
 * - [0-3]: enable (Int32)
 * - [4-7]: ratio (Int32)
 * - [8-11]: invalid
 */
data class NetworkAutoToLowPowerConfig(
    /**
     * 自动降低功耗开关。
     *
     * - 0：不开启
     * - 非0：开启
     */
    val enable: Int = 0,

    /**
     * 开启自动降低功耗时的功耗占用比例。
     */
    val ratio: Int = 0,

    ) {
    /**
     * 功能开关是否开启。
     */
    val isEnabled: Boolean get() = enable != 0

    /**
     * 将长连接场景自动降低功耗数据类转换为12字节数组。
     *
     * @return 长度为12的字节数组
     */
    fun toByteArray(): ByteArray {
        // Write order must match fromByteArray: enable, then ratio. For example, enable 1 and
        // ratio 30 give 01 00 00 00 1E 00 00 00 followed by four zero bytes.
        return ByteBuffer.allocate(12)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(enable)     // [0-3]
            .putInt(ratio)       // [4-7]
            .array()             // [8-11] 为0
    }

    companion object {
        /**
         * 从12字节数组解析为长连接场景自动降低功耗数据类。
         *
         * @param byteArray 长度为12的字节数组
         * @return [NetworkAutoToLowPowerConfig] 实例
         * @throws java.nio.BufferUnderflowException 当数组长度不足时
         */
        fun fromByteArray(byteArray: ByteArray): NetworkAutoToLowPowerConfig {
            val buffer = ByteBuffer.wrap(byteArray)
                .order(ByteOrder.LITTLE_ENDIAN)
            // Arguments are evaluated left to right, so the first int becomes enable and the
            // second becomes ratio. At least 8 bytes are required; bytes 8-11 are ignored.
            return NetworkAutoToLowPowerConfig(buffer.int, buffer.int) // 仅读取前2个int
        }
    }
}
