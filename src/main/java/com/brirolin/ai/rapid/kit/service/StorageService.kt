/*
 * Fetches one device's cloud recording index for a given date and wraps the outcome in a Resp. The
 * request is a GET whose path carries the device ID and date, and a successful body is decoded as
 * JSON into a CloudRecordIndexPacket.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import kotlinx.serialization.decodeFromString

/**
 * 存储服务接口
 */
object StorageService {

    /**
     * 查询指定设备、指定日期的云存录像索引
     * @param deviceId 设备ID
     * @param date 日期
     */
    suspend fun listRecords(
        deviceId: String,
        date: String
    ): Resp<CloudRecordIndexPacket> {
        val httpResponse = Http.create()
            .path("/v2/cloud/videos/$deviceId/$date")
            .get()
        if (!httpResponse.success) {
            // A failed request keeps its HTTP code, and a missing message falls back to a fixed
            // text.
            return Resp.error(httpResponse.code, httpResponse.message ?: "Unknown Error")
        } else {
            // An empty body or a body that fails to decode becomes null inside the lambda. The -1
            // error applies only when toResp itself returns null.
            return httpResponse.toResp { body ->
                if (!body.isNullOrEmpty()) {
                    try {
                        Http.json.decodeFromString<CloudRecordIndexPacket>(body)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
            } ?: Resp.error(-1, "Failed to parse response")
        }
    }
}
