package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

/**
 * The device's storage card, from the device info answer (816 / 817): total and free size
 * (little-endian ints at 40 and 44). A positive total is a usable card; 0 means no card and -3 a
 * card being formatted.
 */
class StorageInstruction(val deviceFacade: DeviceFacade) {

    enum class State { NORMAL, NO_CARD, FORMATTING, ERROR }

    data class SdCardState(val state: State, val free: Int, val total: Int)

    fun state(consumer: Consumer<Resp<SdCardState>>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Resp.error(-1, "device not connected"))
            return
        }
        deviceFacade.instruct.create(816)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent())
            .send { resp: Resp<ByteArray> -> onStateResponse(consumer, resp) }
    }

    private fun onStateResponse(consumer: Consumer<Resp<SdCardState>>, resp: Resp<ByteArray>) {
        val data = resp.data
        if (!resp.success || data == null) {
            consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
            return
        }
        if (data.size < 48) {
            consumer.accept(Resp.error(-1, "wrong data size from device"))
            return
        }
        val total = Packet.byteArrayToInt_Little(data, 40)
        val free = Packet.byteArrayToInt_Little(data, 44)
        TGLog.i(TAG, "[state] total=$total, free=$free")
        consumer.accept(Resp.success(SdCardState(stateOf(total), free, total)))
    }

    companion object {
        private const val TAG = "StorageInstruction"

        @JvmStatic
        fun stateOf(total: Int): State = when {
            total > 0 -> State.NORMAL
            total == 0 -> State.NO_CARD
            total == -3 -> State.FORMATTING
            else -> State.ERROR
        }
    }
}
