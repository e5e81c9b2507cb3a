/*
 * Sends a binding-failure statistics event built from the device id, bind type and error code,
 * with action fixed at 1, and provides the device id cleanup used for that event.
 */
package com.brirolin.feature.binding.statistics

import com.brirolin.iot.core.data.statistics.BindingMessageCode
import com.brirolin.iot.core.data.statistics.Statistics

/** 设备绑定统计 */
internal object DeviceBindingStatistics {

    /**
     * 绑定失败时打点，上报异常会被忽略。
     */
    @JvmStatic
    fun reportBindFailed(
        deviceId: String,
        bindType: String,
        errCode: BindingMessageCode
    ) {
        // Any exception thrown while building or queuing the event is caught by runCatching and
        // discarded.
        runCatching {
            Statistics.create("client_device_binding", "设备绑定失败")
                .deviceId(deviceId.normalizeDeviceId())
                .param("bind_type", bindType)
                .param("action", 1)
                .param("err_code", errCode.code)
                .param("err_msg", errCode.description)
                .enqueue()
        }
    }

    /** 去掉首尾空白及 `AICAM_` 前缀。 */
    fun String.normalizeDeviceId(): String {
        val trimmed = trim()
        // Trimming runs before the prefix check, so " AICAM_123 " becomes "123"; only a leading
        // prefix is removed.
        return if (trimmed.startsWith("AICAM_")) {
            trimmed.removePrefix("AICAM_")
        } else {
            trimmed
        }
    }
}
