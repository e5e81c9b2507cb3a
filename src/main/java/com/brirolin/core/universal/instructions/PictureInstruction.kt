/*
 * Reads and changes a camera's picture orientation through the device facade's instruction
 * builder. Each public method builds a numbered request with an AVIOCTRLDEFs payload and sends it.
 * A companion handler then turns the reply into a Resp or Ret for the caller's consumer. Transport
 * failures keep their code and message, which default to -1 and "unknown error".
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog

class PictureInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * These integers are the values placed in the request, and onCurrentModeResponse maps a reply
     * byte back by comparing it with them.
     */
    enum class PictureMode (val value: Int) {
        NORMAL(0), FLIP(1), MIRROR(2), FLIP_MIRROR(3)
    }



    /**
     * The consumer is called from the send callback, so the result arrives asynchronously, and
     * cameraIndex, which defaults to 0, goes into the request payload.
     */
    fun currentMode(cameraIndex: Int = 0, consumer: Consumer<Resp<PictureMode>>) {
        TGLog.i(LOG_TAG, "[currentMode] cameraIndex = $cameraIndex")
        deviceFacade.instruct
            .create(882)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(cameraIndex))
            .send { onCurrentModeResponse(consumer, it) }
    }

    /**
     * The mode's integer value is sent with the camera index and a zero byte.
     */
    fun updateMode(mode: PictureMode, cameraIndex: Int = 0, consumer: Consumer<Ret>) {
        TGLog.i(LOG_TAG, "[updateMode] mode = $mode, cameraIndex = $cameraIndex")
        deviceFacade.instruct
            .create(880)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(cameraIndex, mode.value, 0.toByte()))
            .send { onUpdateModeResponse(consumer, it) }
    }

    companion object {

        const val LOG_TAG = "PictureInstruction_"

        fun onCurrentModeResponse(consumer: Consumer<Resp<PictureMode>>, resp: Resp<*>) {
            TGLog.i(LOG_TAG, "[currentMode] resp = $resp")
            if (resp.success) {
                // byte 4 of the reply holds the mode; -1 (or no data) means the device reported an error
                val mode = (resp.data as ByteArray?)?.get(4)?.toInt() ?: -1
                // A reply byte of 0xFF also reads as -1 here, because toInt keeps the sign.
                if (mode == -1) {
                    consumer.accept(Resp.error(-2, "device told error"))
                } else if (mode == PictureMode.FLIP.value) {
                    consumer.accept(Resp.success(PictureMode.FLIP))
                } else if (mode == PictureMode.MIRROR.value) {
                    consumer.accept(Resp.success(PictureMode.MIRROR))
                } else if (mode == PictureMode.FLIP_MIRROR.value) {
                    consumer.accept(Resp.success(PictureMode.FLIP_MIRROR))
                } else {
                    // Any value other than -1, 1, 2 or 3 falls through to NORMAL, so a byte of 7
                    // yields NORMAL just as 0 does.
                    consumer.accept(Resp.success(PictureMode.NORMAL))
                }
            } else {
                val code: Int = resp.code ?: -1
                val message: String = resp.message ?: "unknown error"
                consumer.accept(Resp.error(code, message))
            }
        }

        fun onUpdateModeResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            TGLog.i(LOG_TAG, "[updateMode] resp = $resp")
            if (resp.success) {
                // byte 4 of the reply is the result code; 0 means success
                val back = (resp.data as ByteArray?)?.get(4)?.toInt() ?: 1
                // With no reply data the fallback of 1 applies, so the update is reported as a
                // device error rather than success.
                if (back == 0) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(-2, "device told error"))
                }
            } else {
                val code: Int = resp.code ?: -1
                val message: String = resp.message ?: "unknown error"
                consumer.accept(Ret.error(code, message))
            }
        }

    }

}
