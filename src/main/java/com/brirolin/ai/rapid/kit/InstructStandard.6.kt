package com.brirolin.ai.rapid.kit

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Standard instruction requests that read or write device settings, such as
// IP config, ringtone, alarm, AI state, event state and feeding schedule.
class InstructStandard private constructor(instruct: Instruct) {
    companion object {
        /**
         * This is the only way to construct the class, and it always wraps a fresh Instruct for
         * the given pipe.
         */
        fun create(pipe: Pipe): InstructStandard = InstructStandard(Instruct.create(pipe))
    }

    private val instruct: Instruct = instruct

    // region 设备相关方法
    /**
     * 获取设备 IP 配置
     *
     * @return Resp<RemoteIpConfig>
     */
    suspend fun remoteIpConfig(): Resp<RemoteIpConfig> {
        val resp = instruct.requestStandard("get_ip_config", "")
        // A failed request is returned as an error before any parsing is tried.
        if (!resp.isSuccess) return resp.toError()

        return try {
            val json = Json
            // A null body is decoded as "{}", so an empty reply succeeds only if every
            // RemoteIpConfig field can be left out.
            val config = json.decodeFromString<RemoteIpConfig>(resp.data ?: "{}")
            Resp.success(config)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse IP config")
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

            // Missing or non-integer numeric fields fall back to 0 instead of failing the parse.
            val rateHz = obj["audio_sample_rate"]?.jsonPrimitive?.intOrNull ?: 0
            val bitDepth = obj["audio_bit_depth"]?.jsonPrimitive?.intOrNull ?: 0
            val channels = obj["audio_channels"]?.jsonPrimitive?.intOrNull ?: 0
            val currentToneId = obj["current_tone_id"]?.jsonPrimitive?.intOrNull ?: 0
            val maxFileSize = obj["audio_size_limit_kb"]?.jsonPrimitive?.intOrNull ?: 0

            // The array is turned back into text and decoded as List<Int>. A missing key gives an
            // empty list, but a non-integer element throws and the whole call returns error 20.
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
                currentToneId = currentToneId,
                maxFileSize = maxFileSize,
                fileFormats = fileFormats,
                codecs = codecs,
            )

            Resp.success(spec)
        } catch (e: Exception) {
            Resp.error(20, "Failed to parse ringtone spec")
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
        // Only Int values are interpolated here, so the raw string is always valid JSON.
        val payload = """{"ait_mask":$mask,"ai_flags":$flags}"""
        val resp = instruct.requestStandard("set_ai_state", payload)
        return resp.toRet()
    }

    /** 设置设备铃声包（base64 内容与媒体元信息） */
    suspend fun setAlarmRingtone(ringtone: RingtonePacket): Ret {
        // Building a JsonObject escapes the base64 content and other strings, which the
        // interpolated payloads elsewhere do not need because they only insert Ints.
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
        val resp = instruct.requestStandard("set_alarm_state", """{"enable":$state}""")
        if (!resp.isSuccess) return resp.toRet()

        return try {
            val json = Json
            val obj = json.parseToJsonElement(resp.data ?: "{}").jsonObject.toMutableMap()
            // Any result field in the reply is overwritten with 0 before parseCommonRet sees it,
            // so a device-supplied result code never decides the outcome.
            obj["result"] = JsonPrimitive(0)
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
        val resp = instruct.requestStandard("set_device_switch", """{"status":$state}""")
        return resp.toRet()
    }

    /** 设置事件功能开关 */
    suspend fun setEventState(event: Int, enabled: Int): Ret {
        val resp = instruct.requestStandard("set_event_state", """{"event":$event,"enabled":$enabled}""")
        return resp.toRet()
    }

    /** 下发定时投食计划 */
    suspend fun setFeedingSchedule(schedule: FeedingSchedule): Ret {
        // A null list sends an empty timer_list. timer_count is taken from schedule.total, not
        // from the list size, so the two can differ.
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

        val payload = JsonObject(
            mapOf(
                "timer_count" to JsonPrimitive(schedule.total),
                "timer_list" to JsonArray(timerList),
            )
        )
        val resp = instruct.requestStandard("set_feed_schedule", payload.toString())
        return resp.toRet()
    }
    // endregion
}
