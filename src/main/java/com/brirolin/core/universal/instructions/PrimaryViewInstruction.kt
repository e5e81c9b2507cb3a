/*
 * Reads and sets which view is primary on the device through the facade's instruction builder.
 * Both methods first check the connection and report error -1 straight away when the device is
 * offline. Otherwise they send a request and leave a companion handler to deliver the outcome to
 * the consumer asynchronously. The handlers keep no state and pass on the reply's code and message
 * when the transport fails.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class PrimaryViewInstruction(private val deviceFacade: DeviceFacade) {

    fun current(consumer: Consumer<Resp<PrimaryView>>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Resp.error(-1, "device not connected"))
            TGLog.i(LOG_TAG, "[current] device not connected")
            return
        }
        deviceFacade.instruct
                .create(1088)
                .data(ByteArray(1))
                .send<ByteArray> { onCurrentResponse(consumer, it) }
        TGLog.i(LOG_TAG, "[current] sent")
    }

    fun update(id: Int, consumer: Consumer<Ret>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Ret.error(-1, "device not connected"))
            TGLog.i(LOG_TAG, "[current] device not connected")
            return
        }
        // AVIOCTRLDEFs.Tcis_SetPrimaryView encodes the id into the payload, and the outcome
        // reaches the consumer through onUpdateResponse.
        deviceFacade.instruct
                .create(1086)
                .data(AVIOCTRLDEFs.Tcis_SetPrimaryView.parseContent(id))
                .ignoreResponse()
                .send<ByteArray> { onUpdateResponse(consumer, it) }
    }

    /**
     * Both fields are nullable and default to 0, and onCurrentResponse always sets id to 0 and
     * takes channel from the reply.
     */
    data class PrimaryView(val id: Int? = 0, val channel: Int? = 0)

    companion object {

        const val LOG_TAG = "PrimaryChannelInstruction_"

        fun onCurrentResponse(consumer: Consumer<Resp<PrimaryView>>, resp: Resp<*>) {
            TGLog.i(LOG_TAG, "[current][response] resp = $resp")
            if (resp.success) {
                val size = (resp.data as ByteArray?)?.size ?: 0
                // Eight bytes are needed so the four-byte int at offset 4 is complete, so a 6-byte
                // reply is rejected with code -1.
                if (size >= 8) {
                    // the channel is a little-endian int at offset 4
                    val channel = Packet.byteArrayToInt_Little(resp.data as ByteArray, 4)
                    consumer.accept(Resp.success(PrimaryView(0, channel)))
                } else {
                    TGLog.i(LOG_TAG, "[current][response] size not legal: $size")
                    consumer.accept(Resp.error(-1, "data size not legal: $size"))
                }
            } else {
                val code: Int = resp.code ?: -1
                val message: String = resp.message ?: "unknown error"
                consumer.accept(Resp.error(code, message))
            }
        }

        fun onUpdateResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            // Success comes from the transport flag alone, with no reply bytes read, and a failure
            // with no message passes an empty string.
            if (!resp.success) {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: ""))
            } else {
                consumer.accept(Ret.success())
            }
        }

    }

}
