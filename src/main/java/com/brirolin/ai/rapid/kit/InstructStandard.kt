/*
 * Wraps an Instruct built from a Pipe and exposes one suspend method per device command. Each
 * method builds a JSON parameter string, sends it with requestStandard under a command name, and
 * then does one of two things: it turns the raw outcome into a Ret, or it parses the reply's JSON
 * data into a typed value. Most getters follow the same pattern. They return early when the
 * request fails, read null data as an empty object, default missing or non-integer fields to 0,
 * and map parse exceptions to code 20. Several setters also pass the reply through parseCommonRet,
 * which checks a device result field. Weekday lists are packed into and out of bitmasks for
 * feeding schedules and shutdown plans. destroy releases the shared Instruct and belongs after the
 * last request.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.doubleOrNull
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.serialization.decodeFromString
import org.intellij.lang.annotations.Language
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Standard instruction handler.
 *
 * ## Response Codes
 * - 0: Success
 * - -1: Generic error
 * - 20: Operation failed
 * - 30: Platform error
 */
class InstructStandard private constructor(private val instruct: Instruct) {

    /**
     * The constructor is private, so create is the only way to get an instance. The constants are
     * the numeric codes this class hands to Resp.error and Ret.error; the parse-failure branches
     * report OPERATION_FAILED_CODE.
     */
    companion object {
        private const val SUCCESS_CODE = 0
        private const val ERROR_CODE = -1
        private const val OPERATION_FAILED_CODE = 20
        private const val PLATFORM_ERROR_CODE = 30

        /**
         * Creates an InstructStandard instance.
         *
         * @param pipe The pipe implementation to use for communication.
         * @return A new InstructStandard instance.
         */
        fun create(pipe: Pipe): InstructStandard {
            // The Instruct built here is stored privately and never exposed, so every request
            // method of this instance goes through it and destroy is what releases it.
            val instruct = Instruct.create(pipe)
            return InstructStandard(instruct)
        }
    }

    // ==================== Utils ====================

    /**
     * Converts a list of enabled weekdays to bitmask.
     * Inverse of [getEnabledWeekDaysFromBitmask].
     *
     * Bit i is set for weekday index i; indices outside 0..6 are ignored.
     *
     * @param days List of weekday indices (0..6) to enable.
     * @return Integer bitmask where set bits indicate enabled days.
     */
    private fun bitmaskFromWeekDays(days: List<Int>): Int {
        // Bits are OR-ed in, so duplicates are harmless. For example, [1, 3, 3] gives 2 + 8 = 10.
        // An entry such as 7 or -1 adds nothing, and an empty list yields 0.
        var bitmask = 0
        for (day in days) {
            if (day in 0..6) {
                bitmask = bitmask or (1 shl day)
            }
        }
        return bitmask
    }

    /**
     * Converts weekday bitmask to list of enabled weekdays.
     * Inverse of [bitmaskFromWeekDays].
     *
     * @param bitmask Integer bitmask where set bits indicate enabled days.
     *                Bit i stands for weekday index i (0..6).
     * @return List of weekday indices (0..6).
     */
    private fun getEnabledWeekDaysFromBitmask(bitmask: Int): List<Int> {
        // Only bits 0..6 are tested, so higher bits are dropped. For example, 10 gives [1, 3], 128
        // gives an empty list, and -1 gives all seven days. The result is always in ascending
        // order.
        val enabledDays = mutableListOf<Int>()
        for (i in 0..6) {
            if (bitmask and (1 shl i) != 0) {
                enabledDays.add(i)
            }
        }
        return enabledDays
    }

    /**
     * Parses the common "result" JSON field.
     * A missing or zero result counts as success.
     */
    private fun parseCommonRet(resp: Resp<String>): Ret {
        // A failed request is passed through unchanged via toRet, so the result field is only
        // looked at once the request itself has succeeded.
        if (!resp.isSuccess()) {
            return resp.toRet()
        }

        return try {
            // Null data becomes an empty object, which has no result field and therefore counts as
            // success.
            val data = resp.data ?: "{}"
            // Data that parses but is not a JSON object, such as an array, makes jsonObject throw
            // and ends in the catch below.
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // A non-numeric result such as "ok" makes intOrNull return null and is treated like a
            // missing field, so it counts as success. A nested object or array under result makes
            // jsonPrimitive throw instead.
            val result = jsonObject["result"]?.jsonPrimitive?.intOrNull ?: 0

            if (result == 0) {
                Ret.success()
            } else {
                // Any non-zero result becomes code 20 with the device value kept in the message.
                // For example, {"result":5} gives "Operation failed with result: 5".
                Ret.error(OPERATION_FAILED_CODE, "Operation failed with result: $result")
            }
        } catch (e: Exception) {
            Ret.error(OPERATION_FAILED_CODE, "Failed to parse result")
        }
    }

    // ==================== Standard Instructions ====================



    /**
     * Gets device abilities.
     *
     * @return Response containing Ability on success.
     */
    suspend fun ability(): Resp<Ability> {
        // Commands without arguments send an empty string as their parameter.
        val resp = instruct.requestStandard("abilities", "")
        if (!resp.isSuccess()) {
            // toError re-types the failed response for the Ability result, so the caller sees the
            // request's own error rather than a parse error.
            return resp.toError()
        }

        return try {
            val data = resp.data ?: "{}"
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // feature and setting stay null when the device omits them rather than becoming empty
            // maps. A non-object value for either makes jsonObject throw and yields code 20.
            val feature = jsonObject["feature"]?.jsonObject?.toMap()
            val setting = jsonObject["setting"]?.jsonObject?.toMap()
            Resp.success(Ability(feature, setting))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse ability")
        }
    }

    /**
     * Gets alarm state.
     *
     * @return Response containing alarm state integer on success.
     */
    suspend fun alarmState(): Resp<Int> {
        val resp = instruct.requestStandard("get_alarm_state", "")
        if (!resp.isSuccess()) {
            return resp.toError()
        }

        return try {
            val data = resp.data ?: "{}"
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // A missing or non-integer status reads as 0, so a caller cannot tell an absent field
            // from a real 0.
            val status = jsonObject["status"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(status)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse alarm state")
        }
    }

    /**
     * Gets battery state.
     *
     * @return Response containing BatteryState on success.
     */
    suspend fun batteryState(): Resp<BatteryState> {
        val resp = instruct.requestStandard("get_battery_state", "")
        if (!resp.isSuccess()) {
            return resp.toError()
        }

        return try {
            val data = resp.data ?: "{}"
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // Each field defaults to 0 on its own, so a partial reply such as {"power":80} still
            // produces a BatteryState with mode 0 and low 0.
            val mode = jsonObject["mode"]?.jsonPrimitive?.intOrNull ?: 0
            val power = jsonObject["power"]?.jsonPrimitive?.intOrNull ?: 0
            val low = jsonObject["low"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(BatteryState(mode, power, low))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse battery state")
        }
    }

    /**
     * Gets current AI state.
     *
     * @return Response containing AiState on success.
     */
    suspend fun currentAiState(): Resp<AiState> {
        val resp = instruct.requestStandard("get_ai_state", "")
        if (!resp.isSuccess()) {
            return resp.toError()
        }

        return try {
            val data = resp.data ?: "{}"
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // These are the same key names setAiState sends, so a mask and flags read here can be
            // written back unchanged.
            val aitMask = jsonObject["ait_mask"]?.jsonPrimitive?.intOrNull ?: 0
            val aiFlags = jsonObject["ai_flags"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(AiState(aitMask, aiFlags))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse AI state")
        }
    }

    /**
     * Gets current network state.
     *
     * @return Response containing ActiveNetworkState on success.
     */
    suspend fun currentNetworkState(): Resp<ActiveNetworkState> {
        val resp = instruct.requestStandard("get_signal_level", "")
        if (!resp.isSuccess()) {
            return resp.toError()
        }

        return try {
            val data = resp.data ?: "{}"
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // These two keys are read in camelCase, unlike the snake_case keys of the other
            // replies, so the spelling must match the device exactly.
            val activeNetIntf = jsonObject["activeNetIntf"]?.jsonPrimitive?.intOrNull ?: 0
            val signalLevel = jsonObject["signalLevel"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(ActiveNetworkState(activeNetIntf, signalLevel))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse network state")
        }
    }

    // =========================================================================
    // PTZ Control
    // =========================================================================

    /**
     * Get current PTZ position
     *
     * @param channel The channel to query (0 for default)
     * @return PtzPosition with x, y and z coordinates (missing values default to 0.0)
     */
    suspend fun currentPtzPosition(channel: Int = 0): Resp<PtzPosition> {
        // Channel 0 sends an empty object and leaves the channel to the device's default. Channel
        // 2 sends {"channel":2}.
        val param = if (channel != 0) """{"channel":$channel}""" else """{}"""
        val result = instruct.requestStandard("get_ptz_position", param)
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            // doubleOrNull works on the primitive's text, so {"x":3} and {"x":"3"} both yield 3.0.
            // A non-numeric value falls back to 0.0 like a missing one.
            val json = Json.parseToJsonElement(result.data ?: "{}").jsonObject
            Resp.success(
                PtzPosition(
                    x = json["x"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                    y = json["y"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                    z = json["z"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                )
            )
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse position")
        }
    }

    suspend fun currentWifi(): Resp<CurrentWifi> {
        val result = instruct.requestStandard("get_wifi_info", "")
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            // Decoding uses the default Json configuration, which rejects keys that CurrentWifi
            // does not declare, so an extra field in the reply ends in the parse-error branch.
            val wifi=Json.decodeFromString(CurrentWifi.serializer(), result.data ?: "{}")
            Resp.success(
                wifi
            )
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse WiFi info")
        }
    }

    // =========================================================================
    // Cleanup
    // =========================================================================

    /**
     * Release resources
     */
    fun destroy() {
        // Every request method in this class goes through this same Instruct, so calls made after
        // destroy depend on how Instruct behaves once destroyed.
        instruct.destroy()
    }

    // =========================================================================
    // Device Switch
    // =========================================================================

    /**
     * Get device switch status
     *
     * @return Switch status (0 if missing)
     */
    suspend fun deviceSwitch(): Resp<Int> {
        val result = instruct.requestStandard("get_device_switch", "")
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            val json = Json.parseToJsonElement(result.data ?: "{}").jsonObject
            // A missing status reads as 0, the same value as an explicit off.
            val status = json["status"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(status)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse device switch")
        }
    }

    // =========================================================================
    // Event State
    // =========================================================================

    /**
     * Get event detection state
     *
     * @param event Event type
     * @return The "enabled" value (0 if missing)
     */
    suspend fun eventState(event: Int): Resp<Int> {
        // The event id is inserted as a bare number. For example, event 4 sends {"event":4}, and
        // the reply's enabled field is returned as is.
        val param = """{"event":$event}"""
        val result = instruct.requestStandard("get_event_state", param)
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            val json = Json.parseToJsonElement(result.data ?: "{}").jsonObject
            val enabled = json["enabled"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(enabled)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse event state")
        }
    }

    // =========================================================================
    // Feed Control
    // =========================================================================

    /**
     * Manually trigger feed_pet to dispense food
     *
     * @param servingCount Number of servings to dispense
     * @return Ret indicating success or failure
     */
    suspend fun feedPet(servingCount: Int): Ret {
        // Only the request outcome is checked. Any result field in the reply is ignored here,
        // unlike in the setters that go through parseCommonRet.
        val param = """{"serving":$servingCount}"""
        val result = instruct.requestStandard("feed_pet", param)
        return result.toRet()
    }

    // =========================================================================
    // Feeding Schedule
    // =========================================================================

    /**
     * Get the feeding schedule
     *
     * @return FeedingSchedule containing all timer configurations
     */
    suspend fun feedingSchedule(): Resp<FeedingSchedule> {
        val result = instruct.requestStandard("get_feed_schedule", "")
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            val json = Json.parseToJsonElement(result.data ?: "{}").jsonObject
            // timer_count is taken as reported and is not checked against how many entries
            // timer_list actually holds.
            val timerCount = json["timer_count"]?.jsonPrimitive?.intOrNull ?: 0
            // The list is re-serialized and then decoded again as a list of maps. A timer_list
            // that is not an array, or that holds non-objects, throws, and the exception message
            // is kept in the error.
            val timerListJson = json["timer_list"]?.toString() ?: "[]"

            val timers = Json.decodeFromString(
                ListSerializer(MapSerializer(String.serializer(), JsonElement.serializer())),
                timerListJson
            ).map { item ->
                // "repeat" is a weekday bitmask
                val repeat = item["repeat"]?.jsonPrimitive?.intOrNull ?: 0
                // Every missing field becomes 0, and enabled is read from the state key. The
                // repeat bitmask is unpacked: 65 gives days [0, 6], and 0 gives no repeat days.
                FeedingTimer(
                    hour = item["hour"]?.jsonPrimitive?.intOrNull ?: 0,
                    minute = item["minute"]?.jsonPrimitive?.intOrNull ?: 0,
                    second = item["second"]?.jsonPrimitive?.intOrNull ?: 0,
                    repeatDays = getEnabledWeekDaysFromBitmask(repeat),
                    servingCount = item["serving"]?.jsonPrimitive?.intOrNull ?: 0,
                    enabled = item["state"]?.jsonPrimitive?.intOrNull ?: 0
                )
            }

            Resp.success(FeedingSchedule(total = timerCount, list = timers))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse feeding schedule: ${e.message}")
        }
    }

    // --- Feeding Spec ---

    suspend fun feedingSpec(): Resp<FeedingSpec> {
        // Both limits fall back to 0 when absent, so a caller checking a serving count against
        // maxServingCount should treat 0 as unknown rather than as a real limit.
        val resp = instruct.requestStandard("get_feed_config", "")
        if (!resp.isSuccess()) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            Resp.success(
                FeedingSpec(
                    maxServingCount = json["max_servings"]?.jsonPrimitive?.intOrNull ?: 0,
                    maxTimerCount = json["max_timers"]?.jsonPrimitive?.intOrNull ?: 0
                )
            )
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse feeding spec")
        }
    }

    // --- LED / Awake ---

    suspend fun keepAwake(): Ret {
        // keepAwake and leaveAwake send no parameters and report only the request outcome. They do
        // not read anything from the reply.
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
            // A missing status reads as 0.
            Resp.success(json["status"]?.jsonPrimitive?.intOrNull ?: 0)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse LED state")
        }
    }

    // --- Light ---

    suspend fun light(): Resp<Light> {
        val resp = instruct.requestStandard("get_light_mode", "")
        if (!resp.isSuccess()) return resp.toError()
        return try {
            // mode and support each default to 0 independently.
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            Resp.success(
                Light(
                    mode = json["mode"]?.jsonPrimitive?.intOrNull ?: 0,
                    support = json["support"]?.jsonPrimitive?.intOrNull ?: 0
                )
            )
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse light")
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
            // The list is decoded only when number is positive, so a reply with number 0 yields no
            // items even if list is present. Decoding into NearbyWifi uses the default Json and
            // throws on undeclared keys.
            val items = if (number > 0 && listElement != null) {
                Json.decodeFromString<List<NearbyWifi>>(listElement.toString())
            } else emptyList()
            // An empty item list is reported as null rather than an empty list, while total keeps
            // the device's count unchanged.
            Resp.success(
                NearbyWifiPacket(
                    total = number,
                    list = items.ifEmpty { null }
                )
            )
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse WiFi list")
        }
    }

    // --- Records ---

    suspend fun listRecords(date: String): Resp<RecordIndexPacket> {
        // The pattern is fixed to year-month-day, and Locale.US keeps parsing independent of the
        // default locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // parse throws on text it cannot read. Both that and a null result return code 30 before
        // any request is sent.
        val parsed = try {
            sdf.parse(date)
        } catch (e: Exception) {
            return Resp.error(30, "Invalid date format, expected yyyy-MM-dd")
        } ?: return Resp.error(30, "Invalid date format, expected yyyy-MM-dd")

        // Query the whole local day, in epoch seconds
        val calendar = Calendar.getInstance()
        // Calendar.getInstance uses the default time zone. Clearing the time fields below moves
        // the instant to that zone's midnight of the parsed day, and dividing by 1000 turns
        // milliseconds into seconds.
        calendar.time = parsed
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startTs = calendar.timeInMillis / 1000
        // The window always ends exactly 86400 seconds, 24 hours, after its start, whatever the
        // length of that local day.
        val endTs = startTs + 86400

        // Both bounds are sent as plain numbers, for example {"start_time":S,"end_time":S+86400}.
        val data = "{\"start_time\":$startTs,\"end_time\":$endTs}"
        val resp = instruct.requestStandard("list_record_index", data)
        if (!resp.isSuccess()) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val total = json["total"]?.jsonPrimitive?.intOrNull ?: 0
            val itemsElement = json["items"]
            // A missing items field gives an empty list rather than null, unlike listNearbyWifi
            // and recordDates, which turn empty lists into null.
            val items = if (itemsElement != null) {
                val itemsJson = Json.decodeFromString<List<Map<String, JsonElement>>>(itemsElement.toString())
                // Each record field defaults to 0. intOrNull also returns null for a value outside
                // Int range, so such a timestamp becomes 0 as well.
                itemsJson.map { obj ->
                    RecordIndex(
                        startTimestampSecond = obj["start"]?.jsonPrimitive?.intOrNull ?: 0,
                        endTimestampSecond = obj["end"]?.jsonPrimitive?.intOrNull ?: 0,
                        durationSecond = obj["duration"]?.jsonPrimitive?.intOrNull ?: 0,
                        eventType = obj["event"]?.jsonPrimitive?.intOrNull ?: 0,
                        eventTimestampSecond = obj["event_ts"]?.jsonPrimitive?.intOrNull ?: 0
                    )
                }
            } else emptyList()
            Resp.success(RecordIndexPacket(total = total, list = items))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse record list: ${e.message}")
        }
    }

    suspend fun microphoneSensitivity(): Resp<Int> {
        val resp = instruct.requestStandard("get_microphone_level", "")
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            // A missing or non-integer sensitivity reads as 0.
            val sensitivity = Json.parseToJsonElement(resp.data ?: "{}")
                .jsonObject["sensitivity"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(sensitivity)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse microphone sensitivity")
        }
    }

    suspend fun microphoneSwitch(): Resp<Int> {
        val resp = instruct.requestStandard("get_microphone_switch", "")
        if (!resp.isSuccess)
            return resp.toError()
        return try {
            // A missing status reads as 0.
            val status = Json.parseToJsonElement(resp.data ?: "{}")
                .jsonObject["status"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(status)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse microphone switch")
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
            // The reply carries both the enabled flag and the sensitivity, and each defaults to 0
            // on its own.
            val obj = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            val enabled = obj["enabled"]?.jsonPrimitive?.intOrNull ?: 0
            val sensitivity = obj["sensitivity"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(MotionDetectState(enabled, sensitivity))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse motion detect state")
        }
    }

    suspend fun motionTrackingState(): Resp<MotionTrackingState> {
        val resp = instruct.requestStandard("get_motion_tracker", "")
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            // The whole reply is decoded straight into MotionTrackingState with the default Json,
            // so its keys must match that type's serialized names or the parse-error branch is
            // taken.
            val state = Json.decodeFromString<MotionTrackingState>(resp.data ?: "{}")
            Resp.success(state)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse motion tracking state")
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
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse night vision")
        }
    }

    suspend fun picture(channel: Int): Resp<Picture> {
        val reqJson = if (channel != 0) {
            // @Language only marks the string for IDE JSON checking. The value is the same
            // {"channel":N} template the other channel-aware methods use, and channel 0 sends {}.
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
            // A missing mode reads as 0 and becomes Picture(0).
            val mode = Json.parseToJsonElement(resp.data ?: "{}").jsonObject["mode"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(Picture(mode))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse picture")
        }
    }

    suspend fun playAlarmSound(): Ret {
        val resp = instruct.requestStandard("play_alarm_sound", "")
        // Only the request outcome is reported. The reply body is not read.
        return resp.toRet()
    }

    suspend fun pirSensitivity(): Resp<Int> {
        val resp = instruct.requestStandard("get_pir_sens", "")
        if (!resp.isSuccess)
            return resp.toError()

        return try {
            // A missing sensitivity reads as 0.
            val sensitivity = Json.parseToJsonElement(resp.data ?: "{}")
                .jsonObject["sensitivity"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(sensitivity)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse PIR sensitivity")
        }
    }

    // ===== Power frequency =====

    suspend fun powerHz(): Resp<Int> {
        val resp = instruct.requestStandard("get_power_hz", "")
        if (!resp.isSuccess) {
            return resp.toError()
        }
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            // The frequency is read from the mode key, the same key setPowerHz sends.
            val hz = json["mode"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(hz)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse power Hz")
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
            // A missing channel reads as 0, which the channel-aware methods here treat as the
            // default channel.
            val channel = json["channel"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(channel)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse channel")
        }
    }

    // ===== PTZ Move =====

    suspend fun ptzMoveByContinuous(direction: Direction, channel: Int): Ret {
        // Encoding a Map<String, Int> yields, for example, {"direction":3,"channel":2}. Channel 0
        // is left out so the device uses its default.
        val params = mutableMapOf<String, Int>("direction" to direction.value)
        if (channel != 0) {
            params["channel"] = channel
        }
        val jsonParams = Json.encodeToString(params)
        val resp = instruct.requestStandard("ptz_move_by_continuous", jsonParams)
        return resp.toRet()
    }

    // ===== PTZ Step =====

    suspend fun ptzMoveByStep(direction: Direction, channel: Int): Ret {
        // Built the same way as ptzMoveByContinuous. Only the command name differs.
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
        // Same channel rule as the other PTZ commands: 0 sends an empty object.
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
        // For channel 0 the parameter is an empty string rather than an empty object.
        val resp = instruct.requestStandard("quality", if (channel != 0) """{"channel":$channel}""" else "")
        if (!resp.isSuccess) {
            return resp.toError()
        }
        return try {
            // The reply is expected to be a top-level JSON array. Null data decodes to an empty
            // list, which is returned as an empty list rather than null.
            val json = resp.data ?: "[]"
            val qualityList = Json.decodeFromString<List<Quality>>(json)
            Resp.success(qualityList)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse quality data")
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
            // count is taken as reported. A missing list falls back to "[]", and decoding uses the
            // default Json, so an undeclared key in any RecordDate throws.
            val count = json["count"]?.jsonPrimitive?.intOrNull ?: 0
            val listDataElement = json["list"]
            val listDataJson = listDataElement?.toString() ?: "[]"
            val dates = Json.decodeFromString<List<RecordDate>>(listDataJson)
            // ifEmpty turns an empty list into null, so callers must handle a null list even when
            // count is non-zero.
            val packet = RecordDatesPacket(total = count, list = dates.ifEmpty { null })
            Resp.success(packet)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse record dates")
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
            // The whole reply is decoded as a RecordingProfile, the same type setRecordingProfile
            // encodes, so a profile read here can be sent back unchanged.
            val profile = Json.decodeFromString<RecordingProfile>(json)
            Resp.success(profile)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse recording profile")
        }
    }

    // region 设备相关方法
    /**
     * 获取设备 IP 配置
     *
     * @return Resp<RemoteIpConfig>
     */
    suspend fun remoteIpConfig(): Resp<RemoteIpConfig> {
        val resp = instruct.requestStandard("get_ip_config", "")
        if (!resp.isSuccess) return resp.toError()

        return try {
            // json is just the default Json instance under a local name.
            val json = Json
            val config = json.decodeFromString<RemoteIpConfig>(resp.data ?: "{}")
            Resp.success(config)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse IP config")
        }
    }

    /**
     * 获取设备当前使用的铃声规格（采样率、位深、声道、编码格式等）
     *
     * @return Resp<RingtoneSpec>，包含当前 tone_id、支持的文件/编码格式列表
     */
    suspend fun ringtoneSpec(): Resp<RingtoneSpec> {
        val resp = instruct.requestStandard("get_alarm_tone_spec", "")
        if (!resp.isSuccess) return resp.toError()

        return try {
            val json = Json
            val obj = json.parseToJsonElement(resp.data ?: "{}").jsonObject

            // Each audio field defaults to 0 when absent, so 0 means unknown rather than a real
            // rate, depth or limit.
            val rateHz = obj["audio_sample_rate"]?.jsonPrimitive?.intOrNull ?: 0
            val bitDepth = obj["audio_bit_depth"]?.jsonPrimitive?.intOrNull ?: 0
            val channels = obj["audio_channels"]?.jsonPrimitive?.intOrNull ?: 0
            val currentToneId = obj["current_tone_id"]?.jsonPrimitive?.intOrNull ?: 0
            val maxFileSize = obj["audio_size_limit_kb"]?.jsonPrimitive?.intOrNull ?: 0

            // Both format arrays use capitalized keys and are decoded as List<Int>. An absent key
            // gives an empty list, and non-integer entries throw and give code 20.
            val fileFormats =
                obj["ExpectedFileFormats"]?.toString()?.let { json.decodeFromString<List<Int>>(it) }
                    ?: emptyList()

            val codecs =
                obj["SupportedAudioCodecs"]?.toString()?.let { json.decodeFromString<List<Int>>(it) }
                    ?: emptyList()

            val spec = RingtoneSpec(
                sampleRate = rateHz,
                bitDepth = bitDepth,
                channels = channels,
                id = currentToneId,
                limit = maxFileSize,
                format = fileFormats,
                codec = codecs,
            )

            Resp.success(spec)
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse ringtone spec")
        }
    }

    /**
     * 设置 AI 状态标志
     *
     * @param mask 要更新的 AI 位掩码
     * @param flags 新的 AI 标志位值
     * @return Ret
     */
    suspend fun setAiState(mask: Int, flags: Int): Ret {
        // Both values are inserted as bare numbers. For example, mask 4 and flags 4 send
        // {"ait_mask":4,"ai_flags":4}.
        val payload = """{"ait_mask":$mask,"ai_flags":$flags}"""
        val resp = instruct.requestStandard("set_ai_state", payload)
        return resp.toRet()
    }

    /** 设置设备铃声包（base64 内容与媒体元信息） */
    suspend fun setAlarmRingtone(ringtone: RingtonePacket): Ret {
        // Wrapping each field in JsonPrimitive lets the object be written with proper quoting and
        // escaping, so the base64 content needs no manual handling.
        val payload = JsonObject(
            mapOf(
                "id" to JsonPrimitive(ringtone.id),
                "type" to JsonPrimitive(ringtone.type),
                "format" to JsonPrimitive(ringtone.format),
                "codec" to JsonPrimitive(ringtone.codec),
                "base64_content" to JsonPrimitive(ringtone.content),
            )
        )
        val resp = instruct.requestStandard("set_alarm_tone", payload.toString())
        return resp.toRet()
    }

    /** 设置设备告警开关状态 */
    suspend fun setAlarmState(state: Int): Ret {
        // The state is sent under the key enable.
        val resp = instruct.requestStandard("set_alarm_state", """{"enable":$state}""")
        // A failed request is returned directly, without the result check below.
        if (!resp.isSuccess) return resp.toRet()

        return try {
            val json = Json
            val obj = json.parseToJsonElement(resp.data ?: "{}").jsonObject.toMutableMap()
            // A missing result field is filled in with 0 before parseCommonRet sees it, so a
            // device-supplied result code, when present, decides the outcome.
            if ("result" !in obj) obj["result"] = JsonPrimitive(0)
            parseCommonRet(Resp.success(JsonObject(obj).toString()))
        } catch (e: Exception) {
            Ret.success()
        }
    }

    /**
     * 设置设备开关
     *
     * @param state 开关状态，封装为 `{"status":...}`
     * @return Ret
     */
    suspend fun setDeviceSwitch(state: Int): Ret {
        // The state is sent under status, the key deviceSwitch reads back.
        val resp = instruct.requestStandard("set_device_switch", """{"status":$state}""")
        return resp.toRet()
    }

    /** 设置事件功能开关 */
    suspend fun setEventState(event: Int, enabled: Int): Ret {
        // Both values are bare numbers. For example, event 4 enabled 1 sends
        // {"event":4,"enabled":1}.
        val resp = instruct.requestStandard("set_event_state", """{"event":$event,"enabled":$enabled}""")
        return resp.toRet()
    }

    /** 下发定时投食计划 */
    suspend fun setFeedingSchedule(schedule: FeedingSchedule): Ret {
        // Repeat days are packed with bitmaskFromWeekDays, so [0, 6] becomes 65. A null list sends
        // an empty timer_list.
        val timerList = schedule.list?.map { entry ->
            JsonObject(
                mapOf(
                    "hour" to JsonPrimitive(entry.hour),
                    "minute" to JsonPrimitive(entry.minute),
                    "second" to JsonPrimitive(entry.second),
                    "repeat" to JsonPrimitive(bitmaskFromWeekDays(entry.repeatDays)),
                    "serving" to JsonPrimitive(entry.servingCount),
                    "enable" to JsonPrimitive(entry.enabled),
                )
            )
        } ?: emptyList()

        // timer_count is taken from schedule.total as given and is not derived from the size of
        // the list.
        val payload = JsonObject(
            mapOf(
                "timer_count" to JsonPrimitive(schedule.total),
                "timer_list" to JsonArray(timerList),
            )
        )
        // Only the request outcome is checked. Any result field in the reply is not inspected.
        val resp = instruct.requestStandard("set_feed_schedule", payload.toString())
        return resp.toRet()
    }
    // endregion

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

    suspend fun setMotionDetectState(enabled: Int, sensitivity: Int): Ret {
        val resp = instruct.requestStandard(
            "set_motion_detect_sensitivity",
            """{"enable":$enabled,"sensitivity":$sensitivity}"""
        )
        // This setter, like setNightVision, setPicture, setPowerHz and setRecordingProfile, also
        // fails when the reply carries a non-zero result field.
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
        // Channel 0 sends only the mode. Any other channel adds it, for example
        // {"mode":1,"channel":2}.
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
        // Channel 0 is omitted, matching the other channel-aware commands.
        if (channel != 0) {
            params["channel"] = JsonPrimitive(channel)
        }
        return instruct.requestStandard(
            "set_ptz_position",
            Json.encodeToString(JsonObject(params))
        ).toRet()
    }

    /**
     * 设置录像配置
     * @param profile 录像配置
     * @return 请求结果
     */
    suspend fun setRecordingProfile(profile: RecordingProfile): Ret {
        // The profile is encoded with the default Json. Because the reply goes through
        // parseCommonRet, a device result such as 3 fails with code 20.
        val jsonParams = Json.encodeToString(profile)
        val resp = instruct.requestStandard("set_record_config", jsonParams)
        return parseCommonRet(resp)
    }

    /**
     * 设置远程IP配置
     * @param config 远程IP配置
     * @return 请求结果
     */
    suspend fun setRemoteIpConfig(config: RemoteIpConfig): Ret {
        // The config is encoded with the default Json into the same shape remoteIpConfig decodes.
        val jsonParams = Json.encodeToString(config)
        val resp = instruct.requestStandard("set_ip_config", jsonParams)
        return resp.toRet()
    }

    /**
     * 设置关机时间计划
     * @param plans 时间计划
     * @return 请求结果
     */
    suspend fun setShutdownPlans(plans: TimePlans): Ret {
        // This mirrors shutdownPlans: start and end times split into from_ and to_ fields, and
        // repeatDays is packed into day_mask, so [0, 1, 2, 3, 4] becomes 31. A null list sends an
        // empty plan_list while plan_count still carries plans.total.
        val paramMap = JsonObject(mapOf(
            "plan_count" to JsonPrimitive(plans.total),
            "plan_list" to JsonArray(plans.list?.map { plan ->
                JsonObject(mapOf(
                    "from_hour" to JsonPrimitive(plan.startHour),
                    "from_minute" to JsonPrimitive(plan.startMinute),
                    "from_second" to JsonPrimitive(plan.startSecond),
                    "to_hour" to JsonPrimitive(plan.endHour),
                    "to_minute" to JsonPrimitive(plan.endMinute),
                    "to_second" to JsonPrimitive(plan.endSecond),
                    "day_mask" to JsonPrimitive(bitmaskFromWeekDays(plan.repeatDays)),
                    "enabled" to JsonPrimitive(plan.enabled)
                ))
            } ?: emptyList())
        ))
        val jsonParams = Json.encodeToString(paramMap)
        val resp = instruct.requestStandard("set_time_plan", jsonParams)
        return resp.toRet()
    }

    /**
     * 设置音量状态（向设备推送音量及量程）
     * @param state 音量状态
     * @return 请求结果
     */
    suspend fun setVolumeState(state: VolumeState): Ret {
        // rangeKnown is sent under the key range, while volumeState reads it from flags.
        val params = """{"range":${state.rangeKnown},"volume":${state.volume}}"""
        val resp = instruct.requestStandard("set_volume", params)
        return resp.toRet()
    }

    /**
     * 设置缩放比例（设备端镜头变焦），水平与垂直位置传 -1
     * @param ratio 缩放比例
     * @param channel 通道
     * @return 请求结果
     */
    suspend fun setZoomRatio(ratio: Double, channel: Int): Ret {
        // z carries the ratio and x, y are fixed at -1.0. For example, ratio 2.0 on channel 0
        // sends {"x":-1.0,"y":-1.0,"z":2.0}.
        return setPtzPosition(PtzPosition(-1.0, -1.0, ratio), channel)
    }

    /**
     * 获取关机时间计划
     * @return 关机时间计划
     */
    suspend fun shutdownPlans(): Resp<TimePlans> {
        val resp = instruct.requestStandard("get_time_plan", "")
        if (!resp.isSuccess) return resp.toError()
        return try {
            val root = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            // plan_count is taken as reported and is not checked against the number of entries in
            // plan_list.
            val total = root["plan_count"]?.jsonPrimitive?.intOrNull ?: 0
            val listJson = root["plan_list"]?.toString() ?: "[]"
            val planMaps = Json.decodeFromString<List<Map<String, JsonElement>>>(listJson)
            // TimePlan is built positionally in from-then-to order, and day_mask is unpacked, so
            // 31 gives [0, 1, 2, 3, 4]. Every missing field becomes 0.
            val plans = planMaps.map { map ->
                TimePlan(
                    map["from_hour"]?.jsonPrimitive?.intOrNull ?: 0,
                    map["from_minute"]?.jsonPrimitive?.intOrNull ?: 0,
                    map["from_second"]?.jsonPrimitive?.intOrNull ?: 0,
                    map["to_hour"]?.jsonPrimitive?.intOrNull ?: 0,
                    map["to_minute"]?.jsonPrimitive?.intOrNull ?: 0,
                    map["to_second"]?.jsonPrimitive?.intOrNull ?: 0,
                    getEnabledWeekDaysFromBitmask(map["day_mask"]?.jsonPrimitive?.intOrNull ?: 0),
                    map["enabled"]?.jsonPrimitive?.intOrNull ?: 0
                )
            }
            Resp.success(TimePlans(total, plans))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse shutdown plans: ${e.message}")
        }
    }

    /**
     * 设备侧格式化存储介质（SD 卡等）
     * @param timeout 超时时间
     * @return 请求结果
     */
    suspend fun storageFormat(timeout: Int): Ret {
        // The timeout is inserted as a bare number. Its unit is whatever the device expects.
        val params = """{"timeout":$timeout}"""
        val resp = instruct.requestStandard("card_format", params)
        return resp.toRet()
    }

    suspend fun storageState(): Resp<StorageState> {
        val resp = instruct.requestStandard("card_state", "")
        if (!resp.isSuccess) return resp.toError()
        return try {
            val json = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            // total and free each default to 0, in whatever unit the device reports.
            val total = json["total"]?.jsonPrimitive?.intOrNull ?: 0
            val free = json["free"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(StorageState(total = total, free = free))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse storage state")
        }
    }

    suspend fun updateRemoteWifi(ssid: String, password: String): Ret {
        // buildJsonObject escapes quotes and backslashes in ssid and password, which a plain
        // string template would not.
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
            // The device's "flags" field is exposed as rangeKnown.
            val state = json["flags"]?.jsonPrimitive?.intOrNull ?: 0
            val volume = json["volume"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(VolumeState(volume = volume, rangeKnown = state))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse volume state")
        }
    }

    suspend fun zoomInContinuous(channel: Int = 0): Ret {
        // Same channel rule as the PTZ commands: channel 0 sends an empty object.
        val json = if (channel != 0) """{"channel":$channel}""" else """{}"""
        return instruct.requestStandard("zoom_in_continuous", json).toRet()
    }

    suspend fun zoomOutContinuous(channel: Int = 0): Ret {
        // Built the same way as zoomInContinuous with only the command name changed.
        val json = if (channel != 0) """{"channel":$channel}""" else """{}"""
        return instruct.requestStandard("zoom_out_continuous", json).toRet()
    }

    suspend fun zoomRatio(channel: Int = 0): Resp<Double> {
        // The zoom ratio is the z of the PTZ position. A reply without z reads as 0.0 through
        // currentPtzPosition.
        val resp = currentPtzPosition(channel)
        // A failed position query is re-typed with toError, so the caller sees the same error
        // currentPtzPosition produced.
        return if (resp.isSuccess) Resp.success(resp.data?.z ?: 0.0) else resp.toError()
    }

    suspend fun zoomStop(channel: Int = 0): Ret {
        // This sends the same ptz_stop_moving command as ptzStopMoving. No separate zoom-stop
        // command is used.
        return ptzStopMoving(channel)
    }
}
