/*
 * Sends a call request to a device through the backend. The user info is serialized to JSON and
 * posted as the data of a call-topic message addressed by deviceId, and the HTTP result is turned
 * into a Ret for the callback.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.CallUserInfo
import com.brirolin.core.data.structure.Ret

/**
 * 远程呼叫类，负责发送设备呼叫请求
 */
object DeviceCallByService {
    /**
     * A failure keeps the server's code and message, falling back to 0 and an empty string when
     * either is absent.
     */
    private fun handleResponse(callback: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            callback.accept(Ret.success())
        } else {
            callback.accept(Ret.error(response.code ?: 0, response.message ?: ""))
        }
    }

    /**
     * 发送设备呼叫请求
     *
     * @param deviceId  设备ID
     * @param callback 回调函数
     */
    @JvmStatic
    fun call(deviceId: String, callback: Consumer<Ret>) {
        // Uses a CallUserInfo built from an empty string.
        val userInfo = CallUserInfo("")
        call(deviceId, userInfo, callback)
    }

    /**
     * 发送设备呼叫请求
     *
     * @param deviceId  设备ID
     * @param userInfo  用户信息
     * @param callback 回调函数
     */
    @JvmStatic
    fun call(deviceId: String, userInfo: CallUserInfo, callback: Consumer<Ret>) {
        // A serialization failure is reported as error -1, and no request is sent.
        val payload: String = try {
            userInfo.toJson()
        } catch (e: IllegalArgumentException) {
            callback.accept(Ret.error(-1, e.message ?: ""))
            return
        }
        Http.build()
            .path("/v2/msg/device/send-by-app/${deviceId}")
            .param("topic", "call")
            .param("data", payload)
            .post { response: HttpResponse -> handleResponse(callback, response) }
    }
}
