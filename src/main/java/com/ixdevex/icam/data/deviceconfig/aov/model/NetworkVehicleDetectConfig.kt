/*
 * Holds the vehicle-detection status for the long-connection scenario and converts it to and from
 * an 8-byte little-endian record, with status in bytes 0-3 and zero padding in bytes 4-7.
 */
package com.ixdevex.icam.data.deviceconfig.aov.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 长连接场景车辆侦测
 */
data class NetworkVehicleDetectConfig(
    /**
     * 状态
     *  0: 关闭
     *  1: 打开
     */
    val status: Int
) {

    /**
     * Only a status of exactly 1 counts as enabled, so a value such as 2 reads as off.
     */
    val isEnabled: Boolean get() = status == 1

    /**
     * 将长连接场景车辆侦测数据类转换为二进制数据。
     *
     * 生成的字节数组总长度为8字节，包含：
     * - 状态 (4字节)
     * - 填充数据 (4字节)
     *
     * 字节序：[LITTLE_ENDIAN]
     *
     * @return 包含序列化数据的字节数组，长度为8
     */
    fun toByteArray(): ByteArray {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(status)
            .putInt(0) // 填充数据
            .array()
    }

    companion object {
        /**
         * 从字节数组创建长连接场景车辆侦测数据类。
         *
         * @param byteArray 包含序列化数据的字节数组
         */
        fun fromByteArray(byteArray: ByteArray): NetworkVehicleDetectConfig {
            val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
            // Only the first four bytes are read, so extra bytes are ignored and an array shorter
            // than four throws BufferUnderflowException.
            return NetworkVehicleDetectConfig(
                status = buffer.int
            )
        }
    }
}
