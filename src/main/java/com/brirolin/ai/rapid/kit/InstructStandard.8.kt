package com.brirolin.ai.rapid.kit

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 标准指令集
 */
class InstructStandard private constructor(
    private val instruct: Instruct
) {
    companion object {
        /**
         * 创建实例
         * @param pipe 通道抽象
         * @return 标准指令集实例
         */
        fun create(pipe: Pipe): InstructStandard {
            return InstructStandard(Instruct.create(pipe))
        }
    }

    /**
     * 设置录像配置
     * @param profile 录像配置
     * @return 请求结果
     */
    suspend fun setRecordingProfile(profile: RecordingProfile): Ret {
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
        // A null list still sends plans.total as plan_count, alongside an empty plan_list.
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
        // Both values are inserted unquoted, so each must render as a JSON number or boolean for
        // the body to parse.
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
        return setPtzPosition(PtzPosition(-1.0, -1.0, ratio), channel)
    }

    /**
     * 获取关机时间计划
     * @return 关机时间计划
     */
    suspend fun shutdownPlans(): Resp<TimePlans> {
        val resp = instruct.requestStandard("get_time_plan", "")
        // Transport or device failures are passed through before any parsing.
        if (!resp.isSuccess) return resp.toError()
        return try {
            // Null data is read as an empty object, giving a count of 0 and no plans.
            val root = Json.parseToJsonElement(resp.data ?: "{}").jsonObject
            // The count is taken as the device reports it and is not checked against the list
            // length.
            val total = root["plan_count"]?.jsonPrimitive?.intOrNull ?: 0
            // A missing plan_list becomes an empty list. Any entry that is not an object makes the
            // decode throw, which ends in error 20.
            val listJson = root["plan_list"]?.toString() ?: "[]"
            val planMaps = Json.decodeFromString<List<Map<String, JsonElement>>>(listJson)
            // Any missing or non-integer field defaults to 0.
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
            // Code 20 marks a reply that arrived but could not be parsed.
            Resp.error(20, "Failed to parse shutdown plans: ${e.message}")
        }
    }

    /**
     * 设备侧格式化存储介质（SD 卡等）
     * @param timeout 超时时间
     * @return 请求结果
     */
    suspend fun storageFormat(timeout: Int): Ret {
        // The timeout is written as a bare JSON integer.
        val params = """{"timeout":$timeout}"""
        val resp = instruct.requestStandard("card_format", params)
        return resp.toRet()
    }
}
