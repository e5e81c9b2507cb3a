/*
 * Turns the callback-based connect and instruct API of DeviceFacade into suspending calls with
 * timeouts, switched to Dispatchers.Default. get and post both go through send, which picks LAN or
 * INTERNET mode and reuses a facade from SharedDeviceFacadeRegistry when one exists. It connects
 * only if needed, sends one instruction and maps the device Resp to a Response. reconnect uses a
 * fresh facade that it connects and then disconnects again, reporting only whether the connection
 * succeeded. On success, cancellation or timeout, the status listener is removed and the
 * connection closed, except that a shared facade is never disconnected.
 */
package com.ixdevex.icam.core.remote.instruct

import androidx.core.util.Consumer
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.remote.Response
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import java.util.Arrays
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import com.tg.appcommon.android.TGLog

/**
 * @description: 设备通信客户端（协程封装 DeviceFacade）
 */
class DeviceClient @Inject constructor() {

//method: get/post/reconnect
//data: 指令数据
//uuid: 设备地址
//code: 指令码
//timeMillis: 超时时间

    suspend fun get(
        uuid: String,
        code: Int,
        data: ByteArray? = null,
        isApLocal: Boolean? = false,
        timeMillis: Long = 30 * 1000L
    ): Response<ByteArray> = send(uuid, code, data, isApLocal, timeMillis)

    /**
     * post passes isApLocal as false, so LAN mode can only come from the shape of uuid via
     * isApConnectUuid.
     */
    suspend fun post(
        uuid: String,
        code: Int,
        data: ByteArray,
        timeMillis: Long = 30 * 1000L
    ): Response<ByteArray> = send(uuid, code, data, false, timeMillis)

    /**
     * 重新建立设备连接，不发送业务指令
     */
    suspend fun reconnect(
        uuid: String,
        timeMillis: Long = 15 * 1000L
    ): Response<Boolean> = withContext(Dispatchers.Default) {
        // An AP-style uuid is reduced to its raw form before the facade is built; AP picks LAN
        // mode, anything else INTERNET.
        val isAP = DeviceUtils.isApConnectUuid(uuid)
        val rawUuid = if (isAP) DeviceUtils.rawUuid(uuid) else uuid
        log(uuid, 0, "重新连接 -> raw uuid: $rawUuid")
        // A new facade is used here, not one from the shared registry, so disconnecting it in the
        // callbacks below affects no other caller.
        val facade = DeviceFacade(rawUuid)

        facade.mode = if (isAP) {
            ConnectionMode.LAN
        } else {
            ConnectionMode.INTERNET
        }
        log(uuid, 0, "重新连接 -> 模式: ${facade.mode.name}")

        // On timeout withTimeoutOrNull cancels the inner suspension, which runs the
        // invokeOnCancellation cleanup, and returns null, which the elvis branch turns into false.
        val success = withTimeoutOrNull(timeMillis) {
            suspendCancellableCoroutine { cont ->
                val connectConsumerRef = Ref.ObjectRef<Consumer<ConnectStatus>>()
                val consumer = Consumer<ConnectStatus> { connectStatus ->
                    log(uuid, 0, "重新连接 -> 状态回调: $connectStatus")
                    when {
                        cont.isCancelled -> {
                            cont.cancel()
                        }
                        // A successful connection is dropped at once, since this call only checks
                        // that the device can be reached.
                        connectStatus.status == Status.SUCCESS -> {
                            connectConsumerRef.element?.let { facade.unObserveConnectStatus(it) }
                            connectConsumerRef.element = null
                            facade.disconnect()
                            // The isActive guard keeps a later status callback from resuming an
                            // already completed continuation, which would throw.
                            if (cont.isActive) cont.resume(true)
                        }
                        // Any other status is ignored, so the call keeps waiting until one of
                        // these arrives or the timeout fires.
                        connectStatus.status == Status.FAILED ||
                                connectStatus.status == Status.CANCELLED ||
                                connectStatus.status == Status.DISCONNECTED -> {
                            connectConsumerRef.element?.let { facade.unObserveConnectStatus(it) }
                            connectConsumerRef.element = null
                            facade.disconnect()
                            if (cont.isActive) cont.resume(false)
                        }
                    }
                }
                connectConsumerRef.element = consumer
                facade.observeConnectStatus(consumer)
                facade.connect()

                cont.invokeOnCancellation {
                    log(uuid, 0, "重新连接 -> 取消")
                    connectConsumerRef.element?.let { facade.unObserveConnectStatus(it) }
                    connectConsumerRef.element = null
                    facade.disconnect()
                }
            }
        } ?: run {
            log(uuid, 0, "重新连接 -> 超时")
            false
        }

        // A failure or timeout yields error code 0 with data false.
        if (success) {
            Response.success("reconnect succeed", true)
        } else {
            Response.error(0, "reconnect failed", false)
        }
    }

    private suspend fun send(
        uuid: String,
        code: Int,
        data: ByteArray?,
        isApLocal: Boolean?,
        timeMillis: Long
    ): Response<ByteArray> = withContext(Dispatchers.Default) {
        // Only an explicit true forces AP mode; null or false falls back to the uuid check, so
        // get(uuid, code, isApLocal = null) with a plain uuid uses INTERNET.
        val isAP = isApLocal == true || DeviceUtils.isApConnectUuid(uuid)
        val rawUuid = if (isAP) DeviceUtils.rawUuid(uuid) else uuid
        log(uuid, code, "raw uuid ${rawUuid}")

        // When a shared facade is found, usingSharedFacade makes every later step skip disconnect,
        // leaving the connection to its other users.
        val sharedDeviceFacade = SharedDeviceFacadeRegistry.find(rawUuid)
        val deviceFacade = sharedDeviceFacade ?: DeviceFacade(rawUuid)
        val usingSharedFacade = sharedDeviceFacade != null

        // The mode is assigned on a shared facade as well.
        deviceFacade.mode = if (isAP) {
            ConnectionMode.LAN
        } else {
            ConnectionMode.INTERNET
        }
        log(uuid, code, "连接模式:${deviceFacade.mode.name}, sharedFacade=$usingSharedFacade, facade=$deviceFacade")

        // One timeMillis bounds connect plus send together and is also passed to the instruction's
        // own timeout.
        val response: Resp<ByteArray> = withTimeoutOrNull(timeMillis) {
            //将回调式的连接与发送转换为可取消的挂起调用
            suspendCancellableCoroutine { cont ->
                val connectConsumerRef = Ref.ObjectRef<Consumer<ConnectStatus>?>()

                // Used by both the already-connected path and the SUCCESS callback; removing the
                // listener first stops a later SUCCESS status from sending the instruction a
                // second time.
                fun sendInstruction(prefix: String) {
                    log(uuid, code, "$prefix，发送数据:${Arrays.toString(data)}")
                    connectConsumerRef.element?.let { deviceFacade.unObserveConnectStatus(it) }
                    connectConsumerRef.element = null
                    deviceFacade.instruct.create(code)
                        .data(data)
                        .timeout(timeMillis)
                        .send<ByteArray> { deviceResp ->
                            if (usingSharedFacade) {
                                log(uuid, code, "shared facade in use, skip disconnect")
                            } else {
                                deviceFacade.disconnect()
                            }
                            log(uuid, code, "返回数据:code ${deviceResp.code},msg ${deviceResp.message},data ${Arrays.toString(deviceResp.data)}")
                            // isActive skips the resume after a timeout or cancellation; a failing
                            // resume is only logged.
                            if (cont.isActive) {
                                try {
                                    cont.resume(deviceResp)
                                    log(uuid, code, "Resume数据:code ${deviceResp.code},msg ${deviceResp.message},data ${Arrays.toString(deviceResp.data)}")
                                } catch (exception: Exception) {
                                    log(uuid, code, "Resume数据失败")
                                }
                            }
                        }
                }

                // Only SUCCESS acts; FAILED or DISCONNECTED are not handled here, so a failed
                // connect ends only at the timeout with the network-timeout error.
                val connectConsumer = Consumer<ConnectStatus> { connectStatus ->
                    log(uuid, code, "状态回调:$connectStatus")
                    when {
                        cont.isCancelled -> {
                            //整个请求主动取消
                            cont.cancel()
                        }
                        connectStatus.status == Status.SUCCESS -> {
                            sendInstruction("连接成功")
                        }
                    }
                }
                connectConsumerRef.element = connectConsumer
                // A shared facade that is already connected sends without observing or calling
                // connect; the unObserve in sendInstruction then gets a consumer that was never
                // registered.
                if (usingSharedFacade && deviceFacade.connected()) {
                    log(uuid, code, "shared facade 已连接，跳过 connect 直接发送")
                    sendInstruction("shared facade 已连接")
                } else {
                    log(uuid, code, "开始连接")
                    deviceFacade.observeConnectStatus(connectConsumer)
                    deviceFacade.connect()
                }

                //请求超时或被取消时，解除监听并断开连接
                cont.invokeOnCancellation {
                    // Runs on timeout or caller cancellation to undo the listener and, for an
                    // owned facade, the connection.
                    log(uuid, code, "请求取消")
                    connectConsumerRef.element?.let { deviceFacade.unObserveConnectStatus(it) }
                    connectConsumerRef.element = null
                    if (usingSharedFacade) {
                        log(uuid, code, "shared facade in use, skip cancel disconnect")
                    } else {
                        deviceFacade.disconnect()
                    }
                }
            }
        } ?: run {
            log(uuid, code, "请求超时")
            // A timeout is reported as code 0 with the localized network-timeout text.
            Resp.error(0, getResStr(R.string.login_error_tips_network_timeout))
        }

        // On success a null payload becomes an empty array; on error a null code becomes 0 and
        // data is passed on as it is, possibly null.
        if (response.success) {
            Response.success(
                response.message ?: "request succeed",
                response.data ?: ByteArray(0)
            )
        } else {
            Response.error(
                response.code ?: 0,
                response.message ?: "request error",
                response.data
            )
        }
    }
}

private const val TAG = "DeviceClient"

/**
 * The code is written as four zero-padded hex digits, for example 26 gives "code:0x001A".
 */
internal fun log(uuid: String?, code: Int, message: String?) {
    TGLog.i(TAG, "uuid:$uuid,${"code:0x%04X".format(code)},$message")
}
