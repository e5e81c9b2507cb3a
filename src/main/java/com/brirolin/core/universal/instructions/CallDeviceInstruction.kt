/*
 * Places, cancels and ends calls with a device, using command 770 for placing and cancelling. The
 * call overloads turn a flavor and caller details into a JSON request payload, and sendCall sends
 * it with a timeout when the device is connected. onCallResponse then maps the reply to a
 * CallFlavor through build. cancel sends a cancel payload under the same command id, while hangup
 * is delegated to DeviceCallInstruction.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.CallUserInfo
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class CallDeviceInstruction(private val deviceFacade: DeviceFacade) {

    fun call(
        flavor: CallFlavor,
        toUserId: String?,
        timeOut: Long = DEFAULT_TIMEOUT,
        consumer: Consumer<Resp<CallFlavor>>
    ) {
        // A null user id is sent as an empty string, not rejected.
        call(
            flavor,
            CallUserInfo(toUserId ?: ""),
            timeOut,
            consumer
        )
    }

    fun call(
        flavor: CallFlavor,
        userInfo: CallUserInfo,
        timeout: Long = DEFAULT_TIMEOUT,
        consumer: Consumer<Resp<CallFlavor>>
    ) {
        // If building the payload throws IllegalArgumentException, the consumer gets
        // ERROR_INVALID_ARGUMENT (-2) and nothing is sent; other exception types are not caught
        // here.
        val payload: ByteArray = try {
            AVIOCTRLDEFs.Tcis_CallReq.parseJsonContent(
                true,
                flavor.value,
                userInfo.toJson()
            )
        } catch (e: IllegalArgumentException) {
            consumer.accept(Resp.error(ERROR_INVALID_ARGUMENT, e.message.orEmpty()))
            return
        }

        // Logs only whether a name and a user id are present, plus sizes, not the values
        // themselves.
        TGLog.i(
            LOG_TAG,
            "[require]flavor=${flavor.value}, protocol=json, hasName=${userInfo.name.isNotEmpty()}, hasUserId=${userInfo.normalizedUserId() != null}, payloadSize=${payload.size}, timeout=$timeout"
        )

        sendCall(payload, timeout, consumer)
    }

    private fun sendCall(
        payload: ByteArray,
        timeout: Long,
        consumer: Consumer<Resp<CallFlavor>>
    ) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(770)
                .data(payload)
                .timeout(timeout)
                .send { resp: Resp<*> ->
                    onCallResponse(consumer, this, resp)
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    private fun onCallResponse(consumer: Consumer<Resp<CallFlavor>>, self: CallDeviceInstruction, resp: Resp<*>) {
        // A reply with ACCEPTED_CODE (10) is parsed as a call result even when it is not marked
        // success, so null data from such a reply also becomes a successful FAIL_CALL.
        if (resp.success || resp.code == ACCEPTED_CODE) {
            if (resp.data == null) { // 设备端没有数据
                consumer.accept(Resp.success(CallFlavor.FAIL_CALL))
            } else {
                val data: ByteArray? = resp.data as ByteArray?
                data?.let {
                    // The flavor int is read at offset 8. A reply of fewer than 12 bytes is reported
                    // as a successful FAIL_CALL, not as an error.
                    if (data.size >= 12) {
                        // device_call_flavor : 0 拒绝，1 语音呼叫，2 是视频通话
                        val flavor: CallFlavor? = self.build(data)
                        if (flavor != null) {
                            consumer.accept(Resp.success(flavor))
                        } else {
                            // Reached when the int at offset 8 matches no CallFlavor value, for
                            // example 3.
                            consumer.accept(Resp.error(-1, "wrong data size from device"))
                        }
                    } else { // 第八位都没有，有问题
                        consumer.accept(Resp.success(CallFlavor.FAIL_CALL))
                    }
                }
            }
        } else {
            consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
        }
    }

    fun hangup(consumer: Consumer<Ret>) {
        // Creates a new DeviceCallInstruction on every hangup.
        DeviceCallInstruction(deviceFacade).hangup(consumer)
    }

    fun cancel(consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // remove is called with the call command id before the cancel request is built under
            // that same id.
            deviceFacade.instruct.remove(770)
            deviceFacade.instruct
                .create(770)
                .data(AVIOCTRLDEFs.Tcis_CallReq.parseJsonContent(false, 0, null))
                .ignoreResponse()
                .send { resp: Resp<*> ->
                    onCancelResponse(consumer, resp)
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * Reads the int at offset 8 and returns the enum entry whose value matches, or null; the
     * values are distinct, so at most one entry can match.
     */
    fun build(byteArray: ByteArray?): CallFlavor? {
        val device_call_flavor = Packet.byteArrayToInt_Little(byteArray, 8)
        TGLog.i(LOG_TAG, "[build] status = $device_call_flavor")

        for (flavor in CallFlavor.values()) {
            if (flavor.value == device_call_flavor) {
                return flavor
            }
        }
        return null
    }

    enum class CallFlavor(val value: Int) {
        BUSY_CALL(-2),
        NONE_CALL(-1),
        REJECTED_CALL(0),
        VOICE_CALL(1),
        VIDEO_CALL(2),
        /**
         * onCallResponse reports FAIL_CALL for null or short replies; build also returns it if the
         * device sends -10000.
         */
        FAIL_CALL(-10000);
    }

    companion object {
        private const val LOG_TAG = "CallDeviceInstruction_"
        /**
         * 30 * 1000 = 30000, used by both call overloads when no timeout is passed.
         */
        private const val DEFAULT_TIMEOUT: Long = 30 * 1000
        private const val ACCEPTED_CODE: Int = 10
        private const val ERROR_INVALID_ARGUMENT: Int = -2

        /**
         * Only success counts here; a failure passes its code through with -1 and "unknown error"
         * as fallbacks.
         */
        private fun onCancelResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            TGLog.i(LOG_TAG, "[turnTo][response] resp = $resp")
            if (resp.success) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }
    }
}
