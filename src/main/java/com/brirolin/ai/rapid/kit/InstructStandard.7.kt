package com.brirolin.ai.rapid.kit

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// This file shows part 7 of 9 of the InstructStandard class. It holds suspending setters that send
// device setting requests through the instruct and turn the replies into Ret values. Members used
// here but declared in other parts:
//   private fun parseCommonRet(resp: Resp<String>): Ret
class InstructStandard internal constructor(private val instruct: Instruct) {

    /**
     * The body is built by string templates; an Int always renders as plain digits with an
     * optional minus sign, so any value gives valid JSON, e.g. state 1 gives {"status":1}.
     */
    suspend fun setLedState(state: Int): Ret =
        instruct.requestStandard(
            "set_led_state",
            """{"status":$state}"""
        ).toRet()

    suspend fun setLight(mode: Int): Ret =
        instruct.requestStandard(
            "set_light_mode",
            """{"mode":$mode}"""
        ).toRet()

    suspend fun setMicrophoneSensitivity(sensitivity: Int): Ret =
        instruct.requestStandard(
            "set_microphone_level",
            """{"sensitivity":$sensitivity}"""
        ).toRet()

    suspend fun setMicrophoneSwitch(status: Int): Ret =
        instruct.requestStandard(
            "set_microphone_switch",
            """{"status":$status}"""
        ).toRet()

    /**
     * Both values go in one request, e.g. (1, 3) gives {"enable":1,"sensitivity":3}.
     */
    suspend fun setMotionDetectState(enabled: Int, sensitivity: Int): Ret {
        val resp = instruct.requestStandard(
            "set_motion_detect_sensitivity",
            """{"enable":$enabled,"sensitivity":$sensitivity}"""
        )
        return parseCommonRet(resp)
    }

    suspend fun setMotionTrackingState(mode: Int): Ret =
        instruct.requestStandard(
            "set_motion_tracker",
            """{"mode":$mode}"""
        ).toRet()

    suspend fun setNightVision(mode: Int): Ret {
        val resp = instruct.requestStandard(
            "set_night_vision_mode",
            """{"mode":$mode}"""
        )
        return parseCommonRet(resp)
    }

    suspend fun setPicture(mode: Int, channel: Int): Ret {
        // Channel 0 sends no channel key, so (mode 2, channel 0) gives {"mode":2} and (mode 2,
        // channel 1) gives {"mode":2,"channel":1}.
        val param = if (channel == 0) {
            """{"mode":$mode}"""
        } else {
            """{"mode":$mode,"channel":$channel}"""
        }
        val resp = instruct.requestStandard("set_picture_mode", param)
        return parseCommonRet(resp)
    }

    suspend fun setPirSensitivity(sensitivity: Int): Ret =
        instruct.requestStandard(
            "set_pir_sens",
            """{"sensitivity":$sensitivity}"""
        ).toRet()

    suspend fun setPowerHz(mode: Int): Ret {
        val resp = instruct.requestStandard(
            "set_power_hz",
            """{"mode":$mode}"""
        )
        return parseCommonRet(resp)
    }

    suspend fun setPrimaryChannel(channel: Int): Ret =
        instruct.requestStandard(
            "set_primary_channel",
            """{"channel":$channel}"""
        ).toRet()

    suspend fun setPtzPosition(position: PtzPosition, channel: Int): Ret {
        // Values are wrapped as JSON elements, since a map of Any has no serializer
        val params = mutableMapOf<String, JsonElement>(
            "x" to JsonPrimitive(position.x),
            "y" to JsonPrimitive(position.y),
            "z" to JsonPrimitive(position.z)
        )
        // As in setPicture, channel 0 leaves the key out; the map keeps insertion order, so a
        // channel, when present, is encoded after x, y and z.
        if (channel != 0) {
            params["channel"] = JsonPrimitive(channel)
        }
        return instruct.requestStandard(
            "set_ptz_position",
            Json.encodeToString(JsonObject(params))
        ).toRet()
    }

}
