package com.brirolin.ai.rapid.kit

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Suspending device requests for power frequency, channel, PTZ control, quality,
// reboot, recording dates and recording profile, with parsing of their replies.
class InstructStandard private constructor(private val instruct: Instruct) {

    companion object {
        fun create(pipe: Pipe): InstructStandard = InstructStandard(Instruct.create(pipe))
    }

    // ===== Power frequency =====

    suspend fun powerHz(): Resp<Int> {
        val resp = instruct.requestStandard("get_power_hz", "")
        // Request failures are passed on before any parsing, so code 20 only ever means a bad
        // reply body.
        if (!resp.isSuccess) {
            return resp.toError()
        }
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            // A missing or non-integer "mode" yields 0, the same as a reported 0. A reply that is
            // not a JSON object throws and maps to error 20.
            val hz = json["mode"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(hz)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse power Hz")
        }
    }

    // ===== Primary channel =====

    suspend fun primaryChannel(): Resp<Int> {
        val resp = instruct.requestStandard("get_primary_channel", "")
        if (!resp.isSuccess) {
            return resp.toError()
        }
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val channel = json["channel"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(channel)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse channel")
        }
    }

    // ===== PTZ Move =====

    suspend fun ptzMoveByContinuous(direction: Direction, channel: Int): Ret {
        val params = mutableMapOf<String, Int>("direction" to direction.value)
        // Channel 0 is never sent. The request then carries only "direction", and the same rule
        // holds in the other PTZ calls.
        if (channel != 0) {
            params["channel"] = channel
        }
        // Insertion order is kept, so direction 3 on channel 2 encodes as
        // {"direction":3,"channel":2}.
        val jsonParams = Json.encodeToString(params)
        val resp = instruct.requestStandard("ptz_move_by_continuous", jsonParams)
        return resp.toRet()
    }

    // ===== PTZ Step =====

    suspend fun ptzMoveByStep(direction: Direction, channel: Int): Ret {
        val params = mutableMapOf<String, Int>("direction" to direction.value)
        if (channel != 0) {
            params["channel"] = channel
        }
        val jsonParams = Json.encodeToString(params)
        val resp = instruct.requestStandard("ptz_move_by_step", jsonParams)
        return resp.toRet()
    }

    // ===== PTZ Reset =====

    suspend fun ptzReset(channel: Int): Ret {
        val jsonParams = if (channel != 0) "{\"channel\":$channel}" else "{}"
        val resp = instruct.requestStandard("ptz_reset", jsonParams)
        return resp.toRet()
    }

    // ===== PTZ Stop =====

    suspend fun ptzStopMoving(channel: Int): Ret {
        val jsonParams = if (channel != 0) "{\"channel\":$channel}" else "{}"
        val resp = instruct.requestStandard("ptz_stop_moving", jsonParams)
        return resp.toRet()
    }

    // ===== Quality =====

    suspend fun quality(channel: Int): Resp<List<Quality>?> {
        val resp = instruct.requestStandard("quality", "")
        if (!resp.isSuccess) {
            return resp.toError()
        }
        return try {
            val json = resp.data ?: "[]"
            // With no data this succeeds with an empty list, never null.
            val qualityList = Json.decodeFromString<List<Quality>>(json)
            Resp.success(qualityList)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse quality data")
        }
    }

    // ===== Reboot =====

    suspend fun reboot(): Ret {
        val resp = instruct.requestStandard("reboot", "")
        return resp.toRet()
    }

    // ===== List Record Date =====

    suspend fun recordDates(): Resp<RecordDatesPacket?> {
        val resp = instruct.requestStandard("list_record_date", "")
        if (!resp.isSuccess) {
            return resp.toError()
        }
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val count = json["count"]?.jsonPrimitive?.intOrNull ?: 0
            val listDataElement = json["list"]
            // A missing "list" decodes as an empty list. A JSON null there decodes from "null" and
            // fails, giving error 20.
            val listDataJson = listDataElement?.toString() ?: "[]"
            val dates = Json.decodeFromString<List<RecordDate>>(listDataJson)
            // The count comes from the reply's "count" field, not the list size. An empty list is
            // stored as null rather than as an empty list.
            val packet = RecordDatesPacket(count = count, list = dates.ifEmpty { null })
            Resp.success(packet)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse record dates")
        }
    }

    // ===== Get Recording Profile =====

    suspend fun recordingProfile(): Resp<RecordingProfile?> {
        val resp = instruct.requestStandard("get_record_config", "")
        if (!resp.isSuccess) {
            return resp.toError()
        }
        return try {
            val json = resp.data ?: "{}"
            // With no data this decodes "{}", which succeeds only if every RecordingProfile field
            // has a default.
            val profile = Json.decodeFromString<RecordingProfile>(json)
            Resp.success(profile)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse recording profile")
        }
    }

}
