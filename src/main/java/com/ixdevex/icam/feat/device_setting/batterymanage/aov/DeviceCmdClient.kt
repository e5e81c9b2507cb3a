/*
 * Sends request commands to a single device and matches each incoming reply to a waiting request,
 * delivering every outcome on the main thread. execute stores a pending request keyed by its name
 * and starts a main-thread timeout. It then sends at once if the device is connected; otherwise it
 * queues the send and starts connecting. The connect-status observer flushes queued sends on
 * SUCCESS and fails all pending requests on FAILED or DISCONNECTED_BY_DEVICE. Replies reach
 * handleInstruction only after register has attached the observers; release detaches them,
 * disconnects and drops pending requests silently.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.remote.instruct.DeviceUtils
import com.ixdevex.icam.data.common.result.Result
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.brirolin.core.device.facade.Status
import com.tg.appcommon.android.TGLog

/**
 * 设备指令调度器。
 * 调用方只关心业务请求与结果回调。
 */
class DeviceCmdClient(
    private val deviceUuid: String,
    private val logTag: String = DEFAULT_LOG_TAG,
) {
    companion object {
        private const val DEFAULT_LOG_TAG = "DeviceCmdClient"
    }

    /**
     * Creation is not synchronized, so the first use from any method builds the facade. An
     * AP-connect uuid is reduced to its raw uuid and used in LAN mode; any other uuid is used as
     * given in INTERNET mode.
     */
    private val deviceFacade by lazy(LazyThreadSafetyMode.NONE) {
        val isApConnectUuid = DeviceUtils.isApConnectUuid(deviceUuid)
        val facadeUuid = if (isApConnectUuid) DeviceUtils.rawUuid(deviceUuid) else deviceUuid
        DeviceFacade(
            facadeUuid
        ).also { facade ->
            facade.mode =
                if (isApConnectUuid) {
                    ConnectionMode.LAN
                } else {
                    ConnectionMode.INTERNET
                }
        }
    }
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Send closures waiting for a connection. They are cleared on unregister, on failure and after
     * each flush.
     */
    private val pendingSendActions = mutableListOf<() -> Unit>()
    /**
     * Holds at most one entry per request name, because execute cancels any entry with the same
     * name first.
     */
    private val pendingRequests = mutableListOf<PendingRequest<*>>()

    private var isRegistered = false

    /**
     * A null status is ignored. SUCCESS only flushes queued sends. Failure states fail every
     * pending request and drop queued sends, and any other state does nothing.
     */
    private val connectStatusConsumer = Consumer<ConnectStatus> { status ->
        val state = status?.status ?: return@Consumer
        val isConnected = deviceFacade.connected()
        val pendingSendCount = pendingSendActions.size
        val pendingRequestCount = pendingRequests.size
        TGLog.i(
            logTag,
            "connect status uuid=$deviceUuid status=$state connected=$isConnected pendingSend=$pendingSendCount pendingRequest=$pendingRequestCount"
        )
        when (state) {
            Status.SUCCESS -> {
                flushPendingSendActions()
            }

            Status.FAILED,
            Status.DISCONNECTED_BY_DEVICE -> {
                failAllPending("device disconnected, status=$state")
            }

            else -> Unit
        }
    }

    /**
     * Null data becomes an empty array, so matches and parse never receive null.
     */
    private val instructionConsumer = Consumer<Instruction> { instruction ->
        instruction ?: return@Consumer
        handleInstruction(
            cmd = instruction.id,
            data = instruction.data ?: ByteArray(0),
        )
    }

    /**
     * The isRegistered flag ensures observers are attached only once. Connecting is retried on
     * every call while the device is disconnected, and queued sends then wait for the SUCCESS
     * status.
     */
    fun register() {
        if (!isRegistered) {
            TGLog.i(logTag, "register uuid=$deviceUuid")
            deviceFacade.observeConnectStatus(connectStatusConsumer)
            deviceFacade.instruct.observeOnReceive(instructionConsumer)
            isRegistered = true
        }
        if (!deviceFacade.connected()) {
            TGLog.i(logTag, "register connect uuid=$deviceUuid")
            deviceFacade.connect()
            return
        }
        // If already connected, send pending actions immediately without waiting for next status callback.
        flushPendingSendActions()
    }

    /**
     * Queued sends are dropped, but pendingRequests keep their scheduled timeouts. Those requests
     * still end with a timeout failure unless release clears them.
     */
    fun unregister() {
        if (!isRegistered) {
            return
        }
        TGLog.i(logTag, "unregister uuid=$deviceUuid")
        deviceFacade.unObserveConnectStatus(connectStatusConsumer)
        deviceFacade.instruct.unObserveOnReceive(instructionConsumer)
        deviceFacade.disconnect()
        isRegistered = false
        pendingSendActions.clear()
    }

    fun release() {
        unregister()
        clearPendingWithoutCallback()
    }

    /**
     * A new request with the same name replaces the old one, and the old callback is never
     * invoked.
     */
    fun <T> execute(
        request: DeviceCmdRequest<T>,
        callback: (Result<T>) -> Unit,
    ) {
        cancelPending(request)

        // The detailed reason goes only to the log. The callback gets a generic localized timeout
        // message with code 0.
        val timeoutRunnable = Runnable {
            removePending(request)
            val reason = request.timeoutMessage(
                deviceConnected = deviceFacade.connected(),
                pendingSendActions = pendingSendActions.size
            )
            TGLog.e(logTag, "timeout uuid=$deviceUuid request=${request.name} $reason")
            callbackOnMain(
                callback,
                Result.Failed(0, getResStr(R.string.login_error_tips_network_timeout))
            )
        }

        pendingRequests += PendingRequest(
            request = request,
            timeoutRunnable = timeoutRunnable,
            callback = callback,
        )
        // The timeout starts now, so it covers the wait for a connection as well as the wait for
        // the reply.
        mainHandler.postDelayed(timeoutRunnable, request.timeoutMs)
        TGLog.i(
            logTag,
            "execute uuid=$deviceUuid request=${request.name} requestCmd=${request.requestCmd.formatCmd()} expectResp=${request.expectRespCmd.formatCmd()} timeoutMs=${request.timeoutMs}"
        )

        sendWhenConnected {
            TGLog.i(
                logTag,
                "send uuid=$deviceUuid request=${request.name} requestCmd=${request.requestCmd.formatCmd()} expectResp=${request.expectRespCmd.formatCmd()} connected=${deviceFacade.connected()}"
            )
            // payload() runs when the send actually happens, which may be after a queued wait, not
            // when execute is called.
            deviceFacade.instruct.sendInternal(
                Instruction(
                    id = request.requestCmd,
                    data = request.payload()
                )
            )
        }
    }

    /**
     * Each call made while disconnected calls connect() again, even if a connection attempt is
     * already under way.
     */
    private fun sendWhenConnected(action: () -> Unit) {
        if (deviceFacade.connected()) {
            action()
            return
        }
        pendingSendActions += action
        TGLog.i(
            logTag,
            "sendWhenConnected wait uuid=$deviceUuid connected=${deviceFacade.connected()} pendingSend=${pendingSendActions.size}"
        )
        deviceFacade.connect()
    }


    private fun flushPendingSendActions() {
        if (pendingSendActions.isEmpty()) {
            return
        }
        TGLog.i(
            logTag,
            "flushPendingSendActions uuid=$deviceUuid connected=${deviceFacade.connected()} size=${pendingSendActions.size}"
        )
        // The actions are copied and the list is cleared first. This lets the list change while
        // the copied actions run without disturbing the loop.
        val queuedActions = pendingSendActions.toList()
        pendingSendActions.clear()
        queuedActions.forEach { sendAction ->
            sendAction()
        }
    }

    private fun <T> callbackOnMain(
        callback: (T) -> Unit,
        result: T,
    ) {
        // On the main thread the callback runs synchronously; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback(result)
            return
        }
        mainHandler.post {
            callback(result)
        }
    }

    /**
     * Requests are checked in insertion order and the first match wins. An instruction that
     * matches nothing is dropped. The cast is sound because each PendingRequest pairs a request
     * and a callback of the same T.
     */
    private fun handleInstruction(cmd: Int, data: ByteArray) {
        val pending = pendingRequests.firstOrNull { pendingRequest ->
            pendingRequest.request.matches(cmd, data)
        } ?: return

        removePending(pending.request)
        TGLog.i(
            logTag,
            "response uuid=$deviceUuid request=${pending.request.name} actualResp=${cmd.formatCmd()} expectResp=${pending.request.expectRespCmd.formatCmd()}"
        )
        callbackOnMain(
            callback = pending.callback as (Result<Any>) -> Unit,
            result = pending.request.parse(cmd, data) as Result<Any>
        )
    }

    /**
     * Each timeout is removed before the failure callback, so no request is reported twice.
     */
    private fun failAllPending(reason: String) {
        val requests = pendingRequests.toList()
        pendingRequests.clear()
        requests.forEach { pendingRequest ->
            mainHandler.removeCallbacks(pendingRequest.timeoutRunnable)
            TGLog.e(
                logTag,
                "fail pending uuid=$deviceUuid request=${pendingRequest.request.name} requestCmd=${pendingRequest.request.requestCmd.formatCmd()} expectResp=${pendingRequest.request.expectRespCmd.formatCmd()} reason=$reason"
            )
            callbackOnMain(
                callback = pendingRequest.callback as (Result<Any>) -> Unit,
                result = Result.Failed(0, reason)
            )
        }
        pendingSendActions.clear()
    }

    /**
     * Used only by release, so callers waiting on these requests never get a result.
     */
    private fun clearPendingWithoutCallback() {
        pendingRequests.forEach { pendingRequest ->
            mainHandler.removeCallbacks(pendingRequest.timeoutRunnable)
        }
        pendingRequests.clear()
    }

    private fun <T> cancelPending(request: DeviceCmdRequest<T>) {
        val existing = pendingRequests.firstOrNull { pendingRequest ->
            pendingRequest.request.name == request.name
        } ?: return
        removePending(existing.request)
        TGLog.i(logTag, "cancel pending uuid=$deviceUuid request=${request.name}")
    }

    /**
     * Matches by name and removes only the first hit. Cancelling its timeout stops a later timeout
     * callback for a request that has already finished.
     */
    private fun <T> removePending(request: DeviceCmdRequest<T>) {
        val iterator = pendingRequests.iterator()
        while (iterator.hasNext()) {
            val pendingRequest = iterator.next()
            if (pendingRequest.request.name != request.name) {
                continue
            }
            mainHandler.removeCallbacks(pendingRequest.timeoutRunnable)
            iterator.remove()
            return
        }
    }

    private fun Int.formatCmd(): String = formatDeviceCmd()

    data class PendingRequest<T>(
        val request: DeviceCmdRequest<T>,
        val timeoutRunnable: Runnable,
        val callback: (Result<T>) -> Unit,
    )
}

/**
 * Formats as unsigned upper-case hex. For example, 418 gives "0x1A2", and -1 becomes 4294967295
 * through toUInt, giving "0xFFFFFFFF".
 */
internal fun Int.formatDeviceCmd(): String {
    return "0x${toUInt().toString(16).uppercase()}"
}
