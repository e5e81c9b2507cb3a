package com.brirolin.ai.rapid.kit

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// =============================================================================
// InstructStandard - High-level API
// =============================================================================

/**
 * High-level Instruct API for direct command execution
 *
 * This class provides a convenience wrapper around Instruct for common actions
 * like device control and status queries.
 *
 * ## Usage
 * ```kotlin
 * val instruct = InstructStandard.create(pipe)
 * val position = instruct.currentPtzPosition(0)
 * instruct.destroy()
 * ```
 */
class InstructStandard private constructor(private val instruct: Instruct) {

    companion object {
        /**
         * Create an InstructStandard instance from a Pipe
         *
         * @param pipe The pipe to use for communication
         * @return A new InstructStandard instance
         */
        fun create(pipe: Pipe): InstructStandard {
            // Each wrapper owns the Instruct created here; destroy releases it.
            val instruct = Instruct.create(pipe)
            return InstructStandard(instruct)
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
        // Channel 0 sends an empty object, leaving the channel to the device's default.
        val param = if (channel != 0) """{"channel":$channel}""" else """{}"""
        val result = instruct.requestStandard("get_ptz_position", param)
        // Request failures keep their own error code; only parse failures use 20.
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            // Null data is treated as an empty object, so every coordinate falls back to 0.0. A
            // non-object reply throws and is reported as error 20.
            val json = Json.parseToJsonElement(result.data ?: "{}").jsonObject
            Resp.success(
                PtzPosition(
                    x = json["x"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                    y = json["y"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                    z = json["z"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                )
            )
        } catch (e: Exception) {
            // Every parse failure collapses to code 20 and the exception is dropped.
            Resp.error(20, "Failed to parse position")
        }
    }

    suspend fun currentWifi(): Resp<CurrentWifi> {
        val result = instruct.requestStandard("get_wifi_info", "")
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            // Json's default configuration rejects unknown keys, so an extra field in the device
            // reply makes this fail with error 20.
            val wifi=Json.decodeFromString(CurrentWifi.serializer(), result.data ?: "{}")
            Resp.success(
                wifi
            )
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse WiFi info")
        }
    }

    // =========================================================================
    // Cleanup
    // =========================================================================

    /**
     * Release resources
     */
    fun destroy() {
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
            // A missing or non-integer status reads as 0, which cannot be told apart from a real
            // 0.
            val status = json["status"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(status)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse device switch")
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
        val param = """{"event":$event}"""
        val result = instruct.requestStandard("get_event_state", param)
        if (!result.isSuccess()) {
            return result.toError()
        }
        return try {
            val json = Json.parseToJsonElement(result.data ?: "{}").jsonObject
            // A missing or non-integer "enabled" value reads as 0, the same as disabled.
            val enabled = json["enabled"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(enabled)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse event state")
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
        // The serving count is sent unchecked, so zero or negative values reach the device.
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
            // timer_count is taken from the response as is, not from the list size, so the two can
            // disagree.
            val timerCount = json["timer_count"]?.jsonPrimitive?.intOrNull ?: 0
            // timer_list is re-serialized and decoded as a list of objects. If it is missing, the
            // list is empty. If it is not an array of objects, decoding throws and the whole
            // schedule becomes error 20.
            val timerListJson = json["timer_list"]?.toString() ?: "[]"

            val timers = Json.decodeFromString(
                ListSerializer(MapSerializer(String.serializer(), JsonElement.serializer())),
                timerListJson
            ).map { item ->
                // "repeat" is a weekday bitmask
                val repeat = item["repeat"]?.jsonPrimitive?.intOrNull ?: 0
                // Any missing or non-integer timer field becomes 0, so a malformed entry still
                // yields a timer rather than an error.
                FeedingTimer(
                    hour = item["hour"]?.jsonPrimitive?.intOrNull ?: 0,
                    minute = item["minute"]?.jsonPrimitive?.intOrNull ?: 0,
                    second = item["second"]?.jsonPrimitive?.intOrNull ?: 0,
                    weekdays = getEnabledWeekDaysFromBitmask(repeat),
                    serving = item["serving"]?.jsonPrimitive?.intOrNull ?: 0,
                    state = item["state"]?.jsonPrimitive?.intOrNull ?: 0
                )
            }

            Resp.success(FeedingSchedule(timer_count = timerCount, timer_list = timers))
        } catch (e: Exception) {
            // Unlike the other parsers, this one appends the exception message to error 20.
            Resp.error(20, "Failed to parse feeding schedule: ${e.message}")
        }
    }
}
