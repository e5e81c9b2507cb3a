package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.Ret

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray

object EventService {
  /**
   * Extract device ID from message ID
   * 从消息 ID 中提取设备 ID
   *
   * Algorithm: Split at colons, return the first part or empty string
   * 算法：按冒号分割，返回第一部分或空字符串
   *
   * @param messageId Message ID containing device ID / 包含设备 ID 的消息 ID
   * @return Extracted device ID or empty string / 提取的设备 ID 或空字符串
   */
  private fun extractDeviceId(messageId: String): String {
    // Only the part before the first colon is kept, e.g. "cam01:1700000000" gives "cam01". An ID
    // with no colon gives "" rather than the whole ID, and a leading colon also gives "".
    return if (messageId.isNotEmpty() && messageId.contains(":")) {
      messageId.split(":").firstOrNull() ?: ""
    } else {
      ""
    }
  }

  /**
   * Get all events for a device on a specific date
   * 获取设备在指定日期的所有事件
   *
   * @param deviceId Device ID / 设备 ID
   * @param date Date / 日期
   * @return Events response / 事件响应
   */
  suspend fun allEvents(deviceId: String, date: String): Resp<Events> {
    val response = Http.create()
      .path("/v2/cloud/events/$deviceId/$date")
      .get()

    return if (!response.success) {
      Resp.error(response.code, response.message ?: "Unknown Error")
    } else {
      // Empty and null bodies are treated like undecodable ones.
      response.toResp { data ->
        data?.takeIf { it.isNotEmpty() }?.let {
          // Decode failures become null instead of throwing, and the elvis below reports a null
          // result as -1.
          try {
            Http.json.decodeFromString<Events>(it)
          } catch (_: Exception) {
            null
          }
        }
      } ?: Resp.error(-1, "Failed to decode response")
    }
  }

  /**
   * Get event categories for multiple devices
   * 获取多个设备的事件类别
   *
   * @param deviceIdList List of device IDs / 设备 ID 列表
   * @return Categories response / 类别响应
   */
  suspend fun catagoriesOfList(deviceIdList: List<String>): Resp<Categories> {
    val response = Http.create()
      .path("/v2/cloud/filter")
      .param("device_id", deviceIdList.joinToString(","))
      .post()

    return if (!response.success) {
      Resp.error(response.code, response.message ?: "Unknown Error")
    } else {
      try {
        // A null body counts as an empty array and returns an empty Categories. A body that is not
        // a JSON array, or any one element that fails to decode, turns the whole call into error
        // -1.
        val array = Http.json.parseToJsonElement(response.data ?: "[]").jsonArray
        val items = array.map { element ->
          Http.json.decodeFromJsonElement<Category>(element)
        }
        Resp.success(Categories(items))
      } catch (e: Exception) {
        Resp.error(-1, "Failed to decode response")
      }
    }
  }

  /**
   * Get current remote notification settings
   * 获取当前远程通知设置
   *
   * @param deviceId Device ID / 设备 ID
   * @return Remote push configure / 远程推送配置
   */
  suspend fun currentNotificationSettings(deviceId: String): Resp<RemotePushConfigure> {
    val response = Http.create()
      .path("/v2/cloud/switcher/$deviceId")
      .get()

    return if (!response.success) {
      Resp.error(response.code, response.message ?: "Unknown Error")
    } else {
      response.toResp { data ->
        data?.takeIf { it.isNotEmpty() }?.let {
          // Decode failures become null, and the elvis below reports a null result as -1.
          try {
            Http.json.decodeFromString<RemotePushConfigure>(it)
          } catch (_: Exception) {
            null
          }
        }
      } ?: Resp.error(-1, "Failed to decode response")
    }
  }

  /**
   * Delete events by IDs
   * 按 ID 删除事件
   *
   * @param eventIdList List of event IDs to delete / 要删除的事件 ID 列表
   * @param global Whether to apply globally / 是否全局应用
   * @return Ret response / 返回值响应
   */
  suspend fun deleteList(eventIdList: List<String>, global: Boolean = false): Ret {
    val response = Http.create()
      .path("/v2/cloud/event/delete-by-id")
      .param("id", eventIdList)
      .param("is_global", if (global) 1 else 0)
      .post()

    return response.toRet()
  }

  /**
   * Delete events by time range
   * 按时间范围删除事件
   *
   * @param deviceIdList List of device IDs / 设备 ID 列表
   * @param startTimestampInSecond Start time in seconds / 开始时间（秒）
   * @param endTimestampInSecond End time in seconds / 结束时间（秒）
   * @param global Whether to apply globally / 是否全局应用
   * @return Ret response / 返回值响应
   */
  suspend fun deleteRangeOfList(
    deviceIdList: List<String>,
    startTimestampInSecond: Int,
    endTimestampInSecond: Int,
    global: Boolean = false,
  ): Ret {
    // The device IDs are joined with commas, so an empty list sends "". The start and end times
    // are in seconds and are not checked against each other.
    val response = Http.create()
      .path("/v2/cloud/event/delete-by-range")
      .param("device_id", deviceIdList.joinToString(","))
      .param("start_time", startTimestampInSecond)
      .param("end_time", endTimestampInSecond)
      .param("is_global", if (global) 1 else 0)
      .post()

    return response.toRet()
  }

  /**
   * Get event details by event ID
   * 通过事件 ID 获取事件详情
   *
   * @param eventId Event ID / 事件 ID
   * @return Event response / 事件响应
   */
  suspend fun event(eventId: String): Resp<Event> {
    val response = Http.create()
      .path("/v2/cloud/event/$eventId")
      .get()

    return if (!response.success) {
      Resp.error(response.code, response.message ?: "Unknown Error")
    } else {
      try {
        // A null body is decoded as "{}", so it succeeds only if every Event field has a default.
        // Otherwise it falls into the catch and returns -1.
        val event = Http.json.decodeFromString<Event>(response.data ?: "{}")
        // The device ID is always derived from the event ID here, overwriting any value decoded
        // from the body.
        event.deviceId = extractDeviceId(event.id ?: "")
        Resp.success(event)
      } catch (e: Exception) {
        Resp.error(-1, "Failed to decode response")
      }
    }
  }

  /**
   * Get events by page with pagination
   * 按页获取事件（支持分页）
   *
   * @param deviceIdList List of device IDs / 设备 ID 列表
   * @param date Date / 日期
   * @param offset Pagination offset / 分页偏移量
   * @param limit Page size / 每页大小
   * @param catagoriesLabel Optional category labels / 可选的类别标签
   * @return List of events with device ID extracted / 提取设备 ID 的事件列表
   */
  suspend fun listEventsByPage(
    deviceIdList: List<String>,
    date: String,
    offset: Int = 0,
    limit: Int = 30,
    catagoriesLabel: List<String>? = null,
  ): Resp<List<Event>> {
    val params = mutableMapOf<String, Any>(
      "device_id" to deviceIdList.joinToString(","),
      "date" to date,
      "offset" to offset,
      "limit" to limit,
    )
    // 可选的类别标签，作为 tag 参数发送 / Optional category labels, sent as the "tag" parameter
    catagoriesLabel?.let { params["tag"] = it }

    val response = Http.create()
      .path("/v2/cloud/event")
      .params(params)
      .post()

    return if (!response.success) {
      Resp.error(response.code, response.message ?: "Unknown Error")
    } else {
      try {
        // A null body is read as "{}". Each event is copied with its device ID filled in from its
        // own ID rather than changed in place.
        val events = Http.json.decodeFromString<Events>(response.data ?: "{}")
        val processedEvents = events.list.map { event ->
          val deviceId = extractDeviceId(event.id ?: "")
          event.copy(deviceId = deviceId)
        }
        Resp.success(processedEvents)
      } catch (e: Exception) {
        Resp.error(-1, "Failed to decode response")
      }
    }
  }

  /**
   * Update notification settings
   * 更新通知设置
   *
   * @param deviceId Device ID / 设备 ID
   * @param configure Local push configuration / 本地推送配置
   * @return Ret response / 返回值响应
   */
  suspend fun updateNotificationSettings(deviceId: String, configure: LocalPushConfigure): Ret {
    // Only non-null settings are sent, so omitted fields are left out of the request.
    val params = mutableMapOf<String, Any>()

    configure.enable?.let { params["global_status"] = it }
    configure.interval?.let { params["interval"] = it.toInt() }

    // Handle undisturbed part / 处理免打扰时段部分
    configure.undisturbed?.let { time ->
      val undisturbedParams = mutableMapOf<String, Any>()
      time.start?.let { undisturbedParams["start"] = it }
      time.end?.let { undisturbedParams["end"] = it }
      time.enable?.let { undisturbedParams["status"] = it }

      // The nested map is sent whenever undisturbed is set, even if all its fields are null and it
      // is empty.
      params["undisturbed"] = undisturbedParams
    }

    // Add tag parameter if available / 如果可用，添加标签参数
    configure.tagWhichNeedToPush?.let { params["tag"] = it }

    val response = Http.create()
      .path("/v2/cloud/switcher/${deviceId}")
      .params(params)
      .post()

    return response.toRet()
  }
}
