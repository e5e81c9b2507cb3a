package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs

/**
 * Ends a call with the device: the answer-to-call instruction (36964) with the hang-up state.
 */
class DeviceCallInstruction(val deviceFacade: DeviceFacade) {

    fun hangup(consumer: Consumer<Ret>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Ret.error(-1, "device not connected"))
            return
        }
        deviceFacade.instruct.create(ANSWER_TO_CALL)
            .data(AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(CALL_STATE_HANGUP))
            .ignoreResponse()
            .send { resp: Resp<ByteArray> ->
                if (resp.success) consumer.accept(Ret.success())
                else consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
    }

    companion object {
        private const val ANSWER_TO_CALL = 36964
        private const val CALL_STATE_HANGUP = 4
    }
}
