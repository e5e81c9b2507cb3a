package com.brirolin.ai.rapid.kit

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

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
        var bitmask = 0
        for (day in days) {
            if (day in 0..6) {
                // Setting a bit is idempotent, so duplicate days are harmless. For example, [0, 2,
                // 6] gives 1 + 4 + 64 = 69.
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
        val enabledDays = mutableListOf<Int>()
        for (i in 0..6) {
            // Only bits 0..6 are read, so higher bits are dropped. For example, 69 gives [0, 2,
            // 6]; the round trip is exact only for masks below 128.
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
        if (!resp.isSuccess()) {
            // Transport failures keep their own code and skip parsing entirely.
            return resp.toRet()
        }

        return try {
            // A null payload is parsed as an empty object, so every field takes its default
            // instead of failing.
            val data = resp.data ?: "{}"
            // The jsonObject accessor throws when the top level is not an object, such as an
            // array; the catch below turns that into OPERATION_FAILED_CODE.
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // A missing "result", or one that is not an integer (a string or a fraction, where
            // intOrNull gives null), falls back to 0 and so counts as success.
            val result = jsonObject["result"]?.jsonPrimitive?.intOrNull ?: 0

            if (result == 0) {
                Ret.success()
            } else {
                Ret.error(OPERATION_FAILED_CODE, "Operation failed with result: $result")
            }
        } catch (e: Exception) {
            // Malformed JSON shares OPERATION_FAILED_CODE with a nonzero result; only the message
            // differs.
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
        val resp = instruct.requestStandard("abilities", "")
        if (!resp.isSuccess()) {
            // The failure is passed through with the same code, retyped for the Ability result.
            return resp.toError()
        }

        return try {
            val data = resp.data ?: "{}"
            val jsonObject = Json.parseToJsonElement(data).jsonObject
            // An absent key gives null. A key whose value is not an object throws and is reported
            // as a parse failure.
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
            // A missing status reads as 0, which cannot be told apart from a device that reports
            // 0.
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
            // Each field defaults to 0 on its own, so a partial payload still yields a
            // BatteryState.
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
            val activeNetIntf = jsonObject["activeNetIntf"]?.jsonPrimitive?.intOrNull ?: 0
            val signalLevel = jsonObject["signalLevel"]?.jsonPrimitive?.intOrNull ?: 0
            Resp.success(ActiveNetworkState(activeNetIntf, signalLevel))
        } catch (e: Exception) {
            Resp.error(OPERATION_FAILED_CODE, "Failed to parse network state")
        }
    }

}
