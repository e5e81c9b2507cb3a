package com.brirolin.ai.rapid.kit

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Instances come only from create.
 */
class InstructStandard private constructor(private val instruct: Instruct) {


    suspend fun storageState(): Resp<StorageState> {
        val resp = instruct.requestStandard("card_state", "")
        if (!resp.isSuccess) return resp.toError()
        return try {
            // Null data parses as an empty object, so every field falls back to 0. Non-object or
            // malformed JSON throws and becomes error 20.
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val total = json["total"]?.jsonPrimitive?.intOrNull ?: 0
            val free = json["free"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(StorageState(total = total, free = free))
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse storage state")
        }
    }

    suspend fun updateRemoteWifi(ssid: String, password: String): Ret {
        // Built with the JSON builder so quotes in the SSID or password are escaped.
        val json = buildJsonObject {
            put("ssid", ssid)
            put("password", password)
        }.toString()
        return instruct.requestStandard("set_wifi_info", json).toRet()
    }

    suspend fun volumeState(): Resp<VolumeState> {
        val resp = instruct.requestStandard("get_volume", "")
        if (!resp.isSuccess) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            // The device's "flags" field is exposed as state.
            val state = json["flags"]?.jsonPrimitive?.intOrNull ?: 0
            val volume = json["volume"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(VolumeState(volume = volume, state = state))
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse volume state")
        }
    }

    suspend fun zoomInContinuous(channel: Int = 0): Ret {
        // Channel 0 sends an empty object, so the default channel is omitted from the request.
        val json = if (channel != 0) """{"channel":$channel}""" else """{}"""
        return instruct.requestStandard("zoom_in_continuous", json).toRet()
    }

    suspend fun zoomOutContinuous(channel: Int = 0): Ret {
        val json = if (channel != 0) """{"channel":$channel}""" else """{}"""
        return instruct.requestStandard("zoom_out_continuous", json).toRet()
    }

    suspend fun zoomRatio(channel: Int = 0): Resp<Double> {
        val resp = currentPtzPosition(channel)
        // A successful reply without position data reports a zoom of 0.0 rather than an error.
        return if (resp.isSuccess) Resp.success(resp.data?.z ?: 0.0) else resp.toError()
    }

    suspend fun zoomStop(channel: Int = 0): Ret {
        return ptzStopMoving(channel)
    }

    companion object {
        fun create(pipe: Pipe): InstructStandard {
            return InstructStandard(Instruct.create(pipe))
        }
    }
}
