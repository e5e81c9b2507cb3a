/*
 * Sends pan-tilt commands to a device through builders from deviceFacade.instruct, and passes each
 * reply back to a Consumer callback. Each public call follows the same steps: it creates a request
 * with a command code, attaches a byte payload and sends it. The send lambda then hands the reply
 * to a companion handler, which turns the Resp into a Ret or a Resp<PtzPosition>. Only current and
 * turnTo check connected() first; move, reset and sendPtzLongCmd send without checking. The class
 * holds no state besides deviceFacade, so calls need no particular order.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.CameraHelper
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class PtzInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * A non-negative value is sent unchanged as the command byte of a continuous move. A negative
     * value only tells move to take the short-step path and is never sent itself.
     */
    enum class Direction(private val value: Int) {
        STOP(0),
        UP(1),
        DOWN(2),
        LEFT(3),
        LEFT_UP(4),
        LEFT_DOWN(5),
        RIGHT(6),
        RIGHT_UP(7),
        RIGHT_DOWN(8),
        SHORT_LEFT(-100),
        SHORT_RIGHT(-200),
        SHORT_UP(-300),
        SHORT_DOWN(-400),
        SHORT_LEFT_UP(-500),
        SHORT_LEFT_DOWN(-600),
        SHORT_RIGHT_UP(-700),
        SHORT_RIGHT_DOWN(-800);

        fun instructValue(): Int {
            return value
        }
    }

    /**
     * Asks the device for its position with a payload of int 0 written little-endian. If the
     * device is disconnected, the consumer gets error -1 at once and nothing is sent; otherwise
     * the answer arrives later through onCurrentResponse.
     */
    fun current(consumer: Consumer<Resp<PtzPosition>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1034)
                .data(Packet.intToByteArray_Little(0))
                .send {
                    onCurrentResponse(consumer, it)
                }
            TGLog.i(logTag, "[current] sent")
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
            TGLog.i(logTag, "[current] device not connected")
        }
    }

    /**
     * Chooses the path by the sign of the direction's code: the SHORT_* values are negative and go
     * to moveShort, while STOP and the eight continuous directions go to moveContinuous. value is
     * passed unchanged to whichever path runs.
     */
    fun move(cmd: Direction, value: Int = 0, consumer: Consumer<Ret>) {
        if (cmd.instructValue() < 0) {
            moveShort(cmd, value, consumer)
        } else {
            moveContinuous(cmd, value, consumer)
        }
    }

    /**
     * Sends a PTZ command whose first byte is RESET_CMD_VALUE and whose last byte is value cut
     * down to a byte. timeoutMs is only compared with zero, so every positive value behaves the
     * same, while zero or less adds ignoreResponse before sending.
     */
    fun reset(value: Int = 0, timeoutMs: Long = DEFAULT_RESET_TIMEOUT_MS, consumer: Consumer<Ret>) {
        TGLog.i(logTag, "[reset] ...")
        val builder = deviceFacade.instruct.create(CameraHelper.IOTYPE_USER_IPCAM_PTZ_COMMAND)
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                    RESET_CMD_VALUE.toByte(),
                    0.toByte(),
                    0.toByte(),
                    0.toByte(),
                    0.toByte(),
                    value.toByte()
                )
            )
        if (timeoutMs <= 0) {
            builder.ignoreResponse()
        }
        builder.send {
            onResetResponse(consumer, it)
        }
    }

    /**
     * The raw form of the PTZ command: cmd and the five arguments each go through toByte, which
     * keeps only the low 8 bits, so 300 is sent as 44 and 256 as 0. Its reply handler looks only
     * at resp.success.
     */
    fun sendPtzLongCmd(
        cmd: Int,
        arg1: Int = 0,
        arg2: Int = 0,
        arg3: Int = 0,
        arg4: Int = 0,
        arg5: Int = 0,
        consumer: Consumer<Ret>
    ) {
        deviceFacade.instruct.create(CameraHelper.IOTYPE_USER_IPCAM_PTZ_COMMAND)
            .ignoreResponse()
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                    cmd.toByte(),
                    arg1.toByte(),
                    arg2.toByte(),
                    arg3.toByte(),
                    arg4.toByte(),
                    arg5.toByte()
                )
            )
            .send {
                onPtzLongCmdResponse(consumer, it)
            }
    }

    /**
     * Preset-only form: coordinate is null, so the payload carries zero for x, y and z.
     */
    fun turnTo(presetIndex: Int, consumer: Consumer<Ret>) {
        turnTo(presetIndex, null, consumer)
    }

    /**
     * Coordinate-only form: presetIndex is sent as 0, the same value the general overload sends
     * for a null index.
     */
    fun turnTo(coordinate: Coordinate, consumer: Consumer<Ret>) {
        turnTo(0, coordinate, consumer)
    }

    /**
     * Builds one position request from whichever targets are given. Each null part becomes zero,
     * so passing both as null sends all zeros, and the fourth field is always 0. A disconnected
     * device gets an immediate -1 error and nothing is sent.
     */
    fun turnTo(presetIndex: Int?, coordinate: Coordinate?, consumer: Consumer<Ret>) {
        TGLog.i(logTag, "[turnTo] ...")
        TGLog.i(logTag, "[turnTo] presetIndex = $presetIndex")
        TGLog.i(logTag, "[turnTo] coordinate = $coordinate")
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1032)
                .ignoreResponse()
                .data(
                    AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(
                        coordinate?.x ?: 0f,
                        coordinate?.y ?: 0f,
                        coordinate?.z ?: 0f,
                        0,
                        presetIndex ?: 0,
                    )
                )
                .send {
                    onTurnToResponse(consumer, it)
                }
            TGLog.i(logTag, "[turnTo] Sent.")
        } else {
            TGLog.i(logTag, "[turnTo] device not connected")
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * Pan starts at DEFAULT_PAN_SPEED (-5, the same step SHORT_LEFT uses) and tilt starts at
     * SHORT_TILT_SPEED (10, the same step SHORT_UP uses). Each branch overrides only what differs:
     * SHORT_RIGHT_DOWN gives (5, -10) and SHORT_LEFT gives (-5, 0). value goes into the last field
     * as a full Int, not a byte.
     */
    private fun moveShort(cmd: Direction, value: Int, consumer: Consumer<Ret>) {
        // pan and tilt steps of a single short move
        var checkCmd_1 = DEFAULT_PAN_SPEED
        var checkCmd_2 = SHORT_TILT_SPEED
        when (cmd) {
            Direction.SHORT_RIGHT -> {
                checkCmd_1 = SHORT_PAN_SPEED
                checkCmd_2 = 0
            }

            Direction.SHORT_LEFT -> {
                checkCmd_2 = 0
            }

            Direction.SHORT_DOWN -> {
                checkCmd_1 = 0
                checkCmd_2 = SHORT_TILT_DOWN_SPEED
            }

            Direction.SHORT_UP -> {
                checkCmd_1 = 0
            }

            // Keeps both starting values, giving (-5, 10).
            Direction.SHORT_LEFT_UP -> Unit

            Direction.SHORT_LEFT_DOWN -> {
                checkCmd_2 = SHORT_TILT_DOWN_SPEED
            }

            Direction.SHORT_RIGHT_DOWN -> {
                checkCmd_1 = SHORT_PAN_SPEED
                checkCmd_2 = SHORT_TILT_DOWN_SPEED
            }

            Direction.SHORT_RIGHT_UP -> {
                checkCmd_1 = SHORT_PAN_SPEED
            }

            else -> {
                // Reached only by STOP and the continuous directions, which move never sends here,
                // so no short move coming through move is ever (0, 0).
                checkCmd_1 = 0
                checkCmd_2 = 0
            }
        }
        TGLog.i(logTag, "[moveShort] cmd = $cmd")
        // The direction itself is not sent, only the pan and tilt pair worked out above; the third
        // field is always ZERO.
        deviceFacade.instruct.create(4096)
            .ignoreResponse()
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzShortCmd.parseContent(
                    checkCmd_1,
                    checkCmd_2,
                    ZERO,
                    value
                )
            )
            .send {
                onMoveShortResponse(consumer, it)
            }
    }

    /**
     * The direction's code becomes the first byte and value the last, both cut down to a byte.
     * STOP sends code 0 through this same path.
     */
    private fun moveContinuous(cmd: Direction, value: Int, consumer: Consumer<Ret>) {
        val builder = deviceFacade.instruct.create(CameraHelper.IOTYPE_USER_IPCAM_PTZ_COMMAND)
        TGLog.i(logTag, "[moveContinuous] cmd = $cmd")
        builder.ignoreResponse()
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                    cmd.instructValue().toByte(),
                    ZERO.toByte(),
                    ZERO.toByte(),
                    ZERO.toByte(),
                    ZERO.toByte(),
                    value.toByte()
                )
            )
            .send {
                onMoveContinuousResponse(consumer, it)
            }
    }

    /**
     * Both fields are nullable, but onCurrentResponse always fills both, using preset 0 when the
     * reply is too short to hold one.
     */
    data class PtzPosition(val presetIndex: Int?, val coordinate: Coordinate?)

    companion object {
        const val logTag = "PtzInstruction_"

        private const val ZERO = 0

        /**
         * Fixed short-move steps: moveShort uses positive pan for right and positive tilt for up,
         * negative for left and down, whatever value is passed.
         */
        private const val DEFAULT_PAN_SPEED = -5
        private const val SHORT_PAN_SPEED = 5
        private const val SHORT_TILT_SPEED = 10
        private const val SHORT_TILT_DOWN_SPEED = -10
        private const val RESET_CMD_VALUE = 35
        /**
         * Only its sign matters to reset, since the number itself is never read in this class.
         */
        private const val DEFAULT_RESET_TIMEOUT_MS = 60_000L

        /**
         * Decodes the reply as little-endian fields: bytes 0-3, 4-7 and 8-11 hold the raw bits of
         * float x, y and z. Bytes 12-15 are skipped, and bytes 16-19 hold the preset index when
         * they are present.
         */
        private fun onCurrentResponse(consumer: Consumer<Resp<PtzPosition>>, resp: Resp<*>) {
            if (ResponseHelper.checkSuccess(
                    consumer,
                    "\$consumer",
                    "[current][response] resp = ",
                    resp,
                    logTag
                )
            ) {
                val size = resp.data?.let { (it as ByteArray).size } ?: 0
                // A reply under 12 bytes cannot hold the three coordinates and is reported as
                // error -1. A 16-byte reply passes this check but leaves the preset at 0.
                if (size >= 12) {
                    val xPos = java.lang.Float.intBitsToFloat(
                        Packet.byteArrayToInt_Little(
                            resp.data as ByteArray,
                            0
                        )
                    )
                    val yPos = java.lang.Float.intBitsToFloat(
                        Packet.byteArrayToInt_Little(
                            resp.data as ByteArray,
                            4
                        )
                    )
                    val zPos = java.lang.Float.intBitsToFloat(
                        Packet.byteArrayToInt_Little(
                            resp.data as ByteArray,
                            8
                        )
                    )
                    var presetPoint = 0
                    if (size >= 20) {
                        presetPoint =
                            Packet.byteArrayToInt_Little(
                                resp.data as ByteArray,
                                16
                            )
                        TGLog.i(logTag, "[current][response] presetPoint = $presetPoint")
                    }
                    TGLog.i(logTag, "[current][response] xPos = $xPos")
                    TGLog.i(logTag, "[current][response] yPos = $yPos")
                    TGLog.i(logTag, "[current][response] zPos = $zPos")
                    consumer.accept(
                        Resp.success(
                            PtzPosition(
                                presetPoint,
                                Coordinate(xPos, yPos, zPos)
                            )
                        )
                    )
                } else {
                    TGLog.i(logTag, "[current][response] size not legal: $size")
                    consumer.accept(Resp.error(-1, "data size not legal: $size"))
                }
            } else {
                // A failed reply passes on its own code and message, falling back to -1 and a
                // fixed text when they are null.
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }

        private fun onMoveContinuousResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (ResponseHelper.checkSuccess(
                    consumer,
                    "\$consumer",
                    "[moveContinuous] resp = ",
                    resp,
                    logTag
                )
            ) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }

        private fun onMoveShortResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (ResponseHelper.checkSuccess(
                    consumer,
                    "\$consumer",
                    "[moveShort] resp = ",
                    resp,
                    logTag
                )
            ) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }

        private fun onResetResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (ResponseHelper.checkSuccess(
                    consumer,
                    "\$consumer",
                    "[reset] resp = ",
                    resp,
                    logTag
                )
            ) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }

        /**
         * Unlike the other handlers, only resp.success decides the result here; no ResponseHelper
         * check or logging takes place.
         */
        private fun onPtzLongCmdResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (resp.success) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }

        private fun onTurnToResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (ResponseHelper.checkSuccess(
                    consumer,
                    "\$consumer",
                    "[turnTo][response] resp = ",
                    resp,
                    logTag
                )
            ) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }
    }

}
