package com.brirolin.ai.rapid.kit

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.intellij.lang.annotations.Language

/**
 * Instances are built only through create, which wraps the pipe in an Instruct.
 */
class InstructStandard private constructor(private val instruct: Instruct) {

    companion object {
        fun create(pipe: Pipe): InstructStandard {
            return InstructStandard(Instruct.create(pipe))
        }
    }

    suspend fun microphoneSensitivity(): Resp<Int> {
        val resp = instruct.requestStandard("get_microphone_level", "")
        // A failed request keeps its own error rather than mapping to code 20, which is reserved
        // for parse failures.
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            // A null body is read as "{}", so a missing field yields 0. A non-integer value also
            // yields 0 through intOrNull. A body that is not a JSON object throws and becomes
            // error 20.
            val sensitivity = Json.parseToJsonElement(resp.data ?: "{}")
                .jsonObject["sensitivity"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(sensitivity)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse microphone sensitivity")
        }
    }

    suspend fun microphoneSwitch(): Resp<Int> {
        val resp = instruct.requestStandard("get_microphone_switch", "")
        if (!resp.isSuccess)
            return resp.toError()
        return try {
            val status = Json.parseToJsonElement(resp.data ?: "{}")
                .jsonObject["status"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(status)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse microphone switch")
        }
    }

    suspend fun motionDetectState(): Resp<MotionDetectState> {
        val resp = instruct.requestStandard(
            "get_motion_detect_sensitivity",
            ""
        )
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            val obj = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            // A missing "enabled" reads as 0, the same as an explicit 0.
            val enabled = obj["enabled"]?.jsonPrimitive?.intOrNull ?: 0
            val sensitivity = obj["sensitivity"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(MotionDetectState(enabled, sensitivity))
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse motion detect state")
        }
    }

    suspend fun motionTrackingState(): Resp<MotionTrackingState> {
        val resp = instruct.requestStandard("get_motion_tracker", "")
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            // Unlike the other getters, this decodes into the class directly. Json's default
            // configuration rejects unknown keys, so an extra field in the reply becomes error 20
            // rather than being skipped.
            val state = Json.decodeFromString<MotionTrackingState>(resp.data ?: "{}")
            Resp.success(state)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse motion tracking state")
        }
    }

    suspend fun nightVision(): Resp<NightVision> {
        val resp = instruct.requestStandard("get_night_vision_mode", "")
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            val obj = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val mode = obj["mode"]?.jsonPrimitive?.intOrNull ?: 0
            val support = obj["support"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(NightVision(mode, support))
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse night vision")
        }
    }

    suspend fun picture(channel: Int): Resp<Picture> {
        // Channel 0 sends an empty object with no channel field. The channel is an Int, so
        // interpolating it always gives valid JSON.
        val reqJson = if (channel != 0) {
            @Language("JSON")
            val s = """{"channel":$channel}"""
            s
        } else {
            "{}"
        }
        val resp = instruct.requestStandard("get_picture_mode", reqJson)
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            val mode = Json.parseToJsonElement(resp.data ?: "{}").jsonObject["mode"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(Picture(mode))
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse picture")
        }
    }

    suspend fun playAlarmSound(): Ret {
        val resp = instruct.requestStandard("play_alarm_sound", "")
        // The reply body is ignored; only success or failure is reported.
        return resp.toRet()
    }

    suspend fun pirSensitivity(): Resp<Int> {
        val resp = instruct.requestStandard("get_pir_sens", "")
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            val sensitivity = Json.parseToJsonElement(resp.data ?: "{}")
                .jsonObject["sensitivity"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(sensitivity)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse PIR sensitivity")
        }
    }

}
