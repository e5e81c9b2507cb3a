/*
 * Reads and writes a device's recording mode and video quality through two request types sent with
 * deviceFacade.instruct. current and update each check the connection first and return error -1 at
 * once if it is down. Otherwise they hand the reply to a companion handler, which decodes the raw
 * byte array into a RecordingConfigure or a Ret. The UNKNOWN enum values are produced for codes
 * the device reports outside the known set.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class RecordingInstruction(private val deviceFacade: DeviceFacade) {

    enum class Mode {
        OFF, ALARM, FULL_TIME, AUTO, UNKNOWN
    }

    enum class Quality {
        HD, SD, UNKNOWN
    }

    data class RecordingConfigure(val mode: Mode, val quality: Quality)

    fun current(consumer: Consumer<Resp<RecordingConfigure>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(TciCmd.TCI_CMD_GETRECORD_REQ)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0))
                .send {
                    onCurrentResponse(consumer, it)
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    fun update(mode: Mode, quality: Quality, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // UNKNOWN cannot be sent, so it falls back to 0 like OFF. A mode read back as UNKNOWN
            // (for example device code 5) and written back unchanged therefore sends 0, the code
            // that current maps to OFF.
            val recordMode = when (mode) {
                Mode.OFF, Mode.UNKNOWN -> 0
                Mode.ALARM -> 1
                Mode.FULL_TIME -> 2
                Mode.AUTO -> 3
            }

            // Quality goes out as a single byte: HD is 0, while SD and UNKNOWN are both 1.
            val recordQuality = when (quality) {
                Quality.HD -> 0
                Quality.SD, Quality.UNKNOWN -> 1
            }

            deviceFacade.instruct.create(TciCmd.TCI_CMD_SETRECORD_REQ)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, recordMode, recordQuality.toByte()))
                .send {
                    onUpdateResponse(consumer, it)
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    companion object {
        const val logTag = "RecordingInstruction_"

        /**
         * Reads a little-endian int at bytes 4-7 as the mode and byte 8 as the quality, so the
         * reply needs at least 9 bytes. Any code outside the known set maps to UNKNOWN instead of
         * failing.
         */
        private fun onCurrentResponse(consumer: Consumer<Resp<RecordingConfigure>>, resp: Resp<*>) {
            if (resp.success) {
                val size = resp.data?.let { (it as ByteArray).size } ?: -1
                if (resp.data != null) {
                    if (size >= 9) {
                        val recordMode = Packet.byteArrayToInt_Little(resp.data as ByteArray, 4)
                        val recordQuality = (resp.data as ByteArray)[8]
                        val mode = when (recordMode) {
                            0 -> Mode.OFF
                            1 -> Mode.ALARM
                            2 -> Mode.FULL_TIME
                            3 -> Mode.AUTO
                            else -> Mode.UNKNOWN
                        }
                        val quality = when (recordQuality) {
                            0.toByte() -> Quality.HD
                            1.toByte() -> Quality.SD
                            else -> Quality.UNKNOWN
                        }
                        consumer.accept(Resp.success(RecordingConfigure(mode, quality)))
                    } else {
                        consumer.accept(Resp.error(-1, "device response with illegal size"))
                    }
                } else {
                    consumer.accept(Resp.error(-1, "data null"))
                }
            } else {
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
            }
        }

        private fun onUpdateResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (resp.success) {

                // A successful reply is not enough on its own: byte 3 must be 0, and any other
                // value becomes error -1. A reply under 4 bytes is rejected before byte 3 is read.
                if (resp.data != null) {
                    if ((resp.data as ByteArray).size >= 4) {
                        val result = (resp.data as ByteArray)[3]
                        if (result.toInt() == 0) {
                            consumer.accept(Ret.success())
                        } else {
                            consumer.accept(Ret.error(-1, "device told error"))
                        }
                    } else {
                        consumer.accept(Ret.error(-1, "device response with illegal size"))
                    }
                } else {
                    consumer.accept(Ret.error(-1, "data null"))
                }
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: ""))
            }
        }
    }
}
