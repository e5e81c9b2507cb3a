/*
 * Reads and writes a device's AI-detection setting through DeviceFacade instructions. current
 * sends a get command and decodes the reply into an AiDetectStatus of two ints. update encodes an
 * AiDetectStatus into a set command and reports only success or failure. Both methods check the
 * connection first and deliver every result through the caller's Consumer.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class AiDetectInstruction(private val deviceFacade: DeviceFacade) {

    companion object {

        /**
         * The reply must hold at least 8 bytes. The ints at offsets 0 and 4 become mask and flags,
         * and any bytes after the eighth are ignored.
         */
        private fun parseStatusResponse(consumer: Consumer<Resp<AiDetectStatus>>, resp: Resp<*>) {
            if (resp.success) {
                val data: ByteArray = resp.data as ByteArray? ?: run {
                    consumer.accept(Resp.error(-1, "data null"))
                    return
                }
                if (data.size < 8) {
                    consumer.accept(Resp.error(-1, "device response with illegal size"))
                    return
                }
                val mask = Packet.byteArrayToInt_Little(data, 0)
                val flags = Packet.byteArrayToInt_Little(data, 4)
                consumer.accept(Resp.success(AiDetectStatus(mask, flags)))
            } else {
                // A failed device response keeps its code and message, with null replaced by -1
                // and "".
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
            }
        }

        /**
         * The reply only has to be non-null to count as success. Its bytes are not inspected.
         */
        private fun parseRetResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (resp.success) {
                resp.data as ByteArray? ?: run {
                    consumer.accept(Ret.error(-1, "data null"))
                    return
                }
                consumer.accept(Ret.success())
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: ""))
            }
        }
    }

    data class AiDetectStatus(
        val mask: Int,
        val flags: Int
    )

    /**
     * The get command carries a single zero byte as its payload.
     */
    fun current(consumer: Consumer<Resp<AiDetectStatus>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(
                TciCmd.TCI_CMD_GET_AI
            ).data(ByteArray(1)).send { parseStatusResponse(consumer, it) }
        } else {
            // When the device is not connected, the consumer is called at once on the caller's
            // thread and nothing is sent.
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * mask and flags are encoded by Tcis_AiStatus.parseContent, and the device's reply is judged
     * by parseRetResponse.
     */
    fun update(aiDetectStatus: AiDetectStatus, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(
                TciCmd.TCI_CMD_SET_AI
            ).data(
                AVIOCTRLDEFs.Tcis_AiStatus.parseContent(aiDetectStatus.mask, aiDetectStatus.flags)
            ).send { parseRetResponse(consumer, it) }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }
}
