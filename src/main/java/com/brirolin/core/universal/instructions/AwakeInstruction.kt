package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade

/**
 * Keeps a battery device awake while it is watched (0x338), and lets it sleep again (0x336).
 */
class AwakeInstruction(val deviceFacade: DeviceFacade) {

    fun keepAwake(consumer: Consumer<Ret>) = send(KEEP_AWAKE, consumer)

    fun leaveAwake(consumer: Consumer<Ret>) = send(LEAVE_AWAKE, consumer)

    private fun send(id: Int, consumer: Consumer<Ret>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Ret.error(-1, "device not connected"))
            return
        }
        deviceFacade.instruct.create(id)
            .data(ByteArray(4))
            .send { resp: Resp<ByteArray> ->
                if (ResponseHelper.path(consumer, "\$consumer", "[awake 0x${id.toString(16)}] resp = ", resp, TAG)) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                }
            }
    }

    companion object {
        private const val TAG = "AwakeInstruction"
        private const val KEEP_AWAKE = 0x338
        private const val LEAVE_AWAKE = 0x336
    }
}
