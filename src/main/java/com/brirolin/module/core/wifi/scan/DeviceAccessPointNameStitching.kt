/*
 * Turns a device id into a Wi-Fi SSID through a replaceable Transform, whose default adds a fixed
 * prefix and an underscore unless the id already starts with that prefix. Both parse and parseCar
 * log each result under TAG.
 */
package com.brirolin.module.core.wifi.scan

import com.tg.appcommon.android.TGLog

object DeviceAccessPointNameStitching {

    const val TAG = "DeviceAccessPointNameStitching_"

    /**
     * 转换SSID
     */
    var transform: Transform = Default()

    /**
     * 解析
     */
    fun parse(deviceId: String): String {
        return transform.parse(deviceId).also {
            TGLog.i(TAG, "[parse] deviceId = $deviceId, ret = $it")
        }
    }

    /**
     * 车机设备解析
     */
    fun parseCar(deviceId: String): String {
        return transform.parseCar(deviceId).also {
            TGLog.i(TAG, "[parse] deviceId = $deviceId, ret = $it")
        }
    }

    /**
     * 转换
     */
    interface Transform {

        /**
         * 解析
         */
        fun parse(deviceId: String): String

        /**
         * 车机设备解析
         */
        fun parseCar(deviceId: String): String
    }

    /**
     * 默认的Wi-Fi名称解析
     */
    class Default : Transform {

        // 使用固定的默认前缀，不受 ApScanConfiguration.configure 影响
        override fun parse(deviceId: String): String {
            val prefix = "AICAM"
            // For example "123" becomes "AICAM_123", while "AICAM_123" is returned unchanged; the
            // check ignores the underscore, so "AICAMX" also passes through as it is.
            return deviceId.takeIf { it.startsWith(prefix) } ?: "${prefix}_$deviceId"
        }

        override fun parseCar(deviceId: String): String {
            // This reads the car prefix constant from ApScanConfiguration, which configure never
            // changes.
            val prefix = ApScanConfiguration.AP_CAR_PREFIX
            return deviceId.takeIf { it.startsWith(prefix) } ?: "${prefix}_$deviceId"
        }

    }
}
