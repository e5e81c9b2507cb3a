/*
 * Reports a call's state for a device to the backend stats endpoint and converts the HTTP outcome
 * into a Ret. The four constants are the state strings meant for report().
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Ret

object DeviceCallStateReport {
    const val NOTIFIED = "notified"
    const val ANSWERED = "answered"
    const val REJECTED = "rejected"
    const val HANGUP = "hangup"

    /**
     * A failure carries the server's code and message, or 0 and an empty string when either is
     * absent.
     */
    private fun handleResponse(callback: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            callback.accept(Ret.success())
        } else {
            callback.accept(Ret.error(response.code ?: 0, response.message ?: ""))
        }
    }

    /**
     * 上报呼叫状态到服务器
     *
     * @param deviceId 设备ID
     * @param state 状态值（notified/answered/rejected/hangup）
     * @param startTime 时间戳
     * @param callback 回调函数
     */
    @JvmStatic
    fun report(deviceId: String, state: String, startTime: Long, callback: Consumer<Ret>) {
        // The state is sent as given, with no check against the constants.
        Http.build()
            .path("/v2/stats/report/call-state")
            .param("device_id", deviceId)
            .param("state", state)
            .param("start_time", startTime)
            .post { response: HttpResponse -> handleResponse(callback, response) }
    }

}
