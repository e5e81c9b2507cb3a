package com.brirolin.ai.rapid.kit

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class InstructStandard private constructor(private val instruct: Instruct) {

    companion object {
        fun create(pipe: Pipe): InstructStandard {
            return InstructStandard(Instruct.create(pipe))
        }
    }

    // --- Feeding Spec ---

    suspend fun feedingSpec(): Resp<FeedingSpec> {
        val resp = instruct.requestStandard("get_feed_config", "")
        if (!resp.isSuccess()) return resp.toError()
        return try {
            // Missing data parses as an empty object, so every field falls back to 0; a non-object
            // payload throws and maps to error 20.
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            Resp.success(
                FeedingSpec(
                    maxServings = json["max_servings"]?.jsonPrimitive?.intOrNull ?: 0,
                    maxTimers = json["max_timers"]?.jsonPrimitive?.intOrNull ?: 0
                )
            )
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse feeding spec")
        }
    }

    // --- LED / Awake ---

    suspend fun keepAwake(): Ret {
        return instruct.requestStandard("keep_awake", "").toRet()
    }

    suspend fun leaveAwake(): Ret {
        return instruct.requestStandard("leave_awake", "").toRet()
    }

    suspend fun ledState(): Resp<Int> {
        val resp = instruct.requestStandard("get_led_state", "")
        if (!resp.isSuccess()) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            Resp.success(json["status"]?.jsonPrimitive?.intOrNull ?: 0)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse LED state")
        }
    }

    // --- Light ---

    suspend fun light(): Resp<Light> {
        val resp = instruct.requestStandard("get_light_mode", "")
        if (!resp.isSuccess()) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            Resp.success(
                Light(
                    mode = json["mode"]?.jsonPrimitive?.intOrNull ?: 0,
                    support = json["support"]?.jsonPrimitive?.intOrNull ?: 0
                )
            )
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse light")
        }
    }

    // --- WiFi ---

    suspend fun listNearbyWifi(): Resp<NearbyWifiPacket> {
        val resp = instruct.requestStandard("list_nearby_wifi", "")
        if (!resp.isSuccess()) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val number = json["number"]?.jsonPrimitive?.intOrNull ?: 0
            val listElement = json["list"]
            // The list is only decoded when "number" is positive, so a list sent with number 0 is
            // ignored.
            val items = if (number > 0 && listElement != null) {
                Json.decodeFromString<List<NearbyWifi>>(listElement.toString())
            } else emptyList()
            // An empty result is exposed as a null list, not an empty one.
            Resp.success(
                NearbyWifiPacket(
                    number = number,
                    list = items.ifEmpty { null }
                )
            )
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse WiFi list")
        }
    }

    // --- Records ---

    suspend fun listRecords(date: String): Resp<RecordIndexPacket> {
        // SimpleDateFormat is lenient by default, so an out-of-range value like month 13 rolls
        // over into a later date instead of failing here.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val parsed = try {
            sdf.parse(date)
        } catch (e: Exception) {
            return Resp.error(30, "Invalid date format, expected yyyy-MM-dd")
        } ?: return Resp.error(30, "Invalid date format, expected yyyy-MM-dd")

        // Query the whole local day, in epoch seconds
        val calendar = Calendar.getInstance()
        calendar.time = parsed
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startTs = calendar.timeInMillis / 1000
        // The window is always 86400 s, so on a day with a daylight-saving shift it ends an hour
        // before or after the next local midnight.
        val endTs = startTs + 86400

        val data = "{\"start_time\":$startTs,\"end_time\":$endTs}"
        val resp = instruct.requestStandard("list_record_index", data)
        if (!resp.isSuccess()) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val total = json["total"]?.jsonPrimitive?.intOrNull ?: 0
            val itemsElement = json["items"]
            val items = if (itemsElement != null) {
                // If "items" is not an array of objects this throws and the whole call returns
                // error 20; fields that are missing or not ints become 0.
                val itemsJson = Json.decodeFromString<List<Map<String, JsonElement>>>(itemsElement.toString())
                itemsJson.map { obj ->
                    RecordIndex(
                        start = obj["start"]?.jsonPrimitive?.intOrNull ?: 0,
                        end = obj["end"]?.jsonPrimitive?.intOrNull ?: 0,
                        duration = obj["duration"]?.jsonPrimitive?.intOrNull ?: 0,
                        event = obj["event"]?.jsonPrimitive?.intOrNull ?: 0,
                        eventTs = obj["event_ts"]?.jsonPrimitive?.intOrNull ?: 0
                    )
                }
            } else emptyList()
            Resp.success(RecordIndexPacket(total = total, items = items))
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse record list: ${e.message}")
        }
    }

}
