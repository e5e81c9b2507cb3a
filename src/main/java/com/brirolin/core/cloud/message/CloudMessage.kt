package com.brirolin.core.cloud.message

import androidx.core.util.Consumer
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

/**
 * Every request here answers its consumer exactly once per response: each handler branch ends in
 * one accept call. Times are milliseconds for callers and seconds on the wire.
 */
object CloudMessage {

    const val TAG_PREFIX = "CloudMessage_"

    /**
     * Delete message by id.
     *
     * @param messageIds to be deleted
     * @param isGlobal sent as the "is_global" flag of the deletion.
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun deleteMessageById(messageIds: List<String>, isGlobal: Int = 0, consumer: Consumer<Ret>) {
        // The id list goes to param as a list, unlike the device ids elsewhere, which are joined
        // into one comma-separated string first.
        Http.build()
            .path("v2/cloud/event/delete-by-id")
            .param("id", messageIds)
            .param("is_global", isGlobal)
            .post { response ->
                onDeleteByIdResponse(consumer, response)
            }
    }

    private fun onDeleteByIdResponse(
        consumer: Consumer<Ret>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            // -1 stands in when the server sends no code, so it looks the same as a local parse
            // failure in the other handlers. A missing message becomes "".
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }


    /**
     * Delete message by ID
     *
     * @param messageId to be deleted
     * @param isGlobal sent as the "is_global" flag of the deletion.
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun deleteMessageById(messageId: String, isGlobal: Int = 0, consumer: Consumer<Ret>) {
        // Wraps the single id so the request has the same shape as a batch delete of one.
        deleteMessageById(listOf(messageId), isGlobal, consumer)
    }

    /**
     * Delete messages by time range.
     *
     * @param deviceId of device which message belong to
     * @param startTime of the range of query time which symbol the "Epoch time in milliseconds" while call this function
     * It's true default 0
     * @param endTime of the range of query time which symbol the "Epoch time in milliseconds"  while call this function
     * It's true default 0
     * @param isGlobal sent as the "is_global" flag of the deletion.
     * @param consumer [Consumer]
     */
    @JvmStatic
    @JvmOverloads
    fun deleteMessageByRange(
        deviceId: String,
        startTime: Long = 0L,
        endTime: Long = 0L,
        isGlobal: Int = 0,
        consumer: Consumer<Ret>
    ) {
        // The single device becomes a one-element list, so the joined query is just that id with
        // no comma.
        deleteMessageByRange(listOf(deviceId), startTime, endTime, isGlobal, consumer)
    }

    /**
     * Delete messages by time range.
     *
     * @param startTime of the range of query time which symbol the "Epoch time in milliseconds" while call this function
     * It's true default 0
     * @param endTime of the range of query time which symbol the "Epoch time in milliseconds"  while call this function
     * It's true default 0
     * @param isGlobal sent as the "is_global" flag of the deletion.
     * @param consumer [Consumer]
     */
    @JvmStatic
    @JvmOverloads
    fun deleteMessageByRange(
        deviceIds: List<String>,
        startTime: Long = 0L,
        endTime: Long = 0L,
        isGlobal: Int = 0,
        consumer: Consumer<Ret>
    ) {
        // Joins ids with commas, e.g. ["a","b"] builds "a,b," and is trimmed to "a,b". The empty
        // check comes first because substring(0, -1) on an empty builder would throw. An empty
        // list sends "" as device_id.
        val deviceIdsQuery: String = if (deviceIds.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            deviceIds.forEach {
                stringBuilder.append(it)
                stringBuilder.append(",")
            }
            stringBuilder.toString().substring(0, stringBuilder.toString().length - 1)
        } else ""

        // Millisecond inputs are turned into whole seconds by integer division, e.g. 90500 ms
        // becomes 90. The defaults of 0 stay 0.
        Http.build()
            .path("v2/cloud/event/delete-by-range")
            .param("device_id", deviceIdsQuery)
            .param("start_time", startTime / 1000)
            .param("end_time", endTime / 1000)
            .param("is_global", isGlobal)
            .post { response ->
                onDeleteByRangeResponse(consumer, response)
            }
    }


    private fun onDeleteByRangeResponse(
        consumer: Consumer<Ret>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }


    /**
     * List filter categories of messages.
     *
     * @param deviceIds of devices; an empty list is sent as an empty device ID
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun queryMessageCategory(deviceIds: List<String>, consumer: Consumer<Resp<List<MessageCategory>>>) {
        // Same comma join as the range delete. An empty list sends "".
        val deviceIdsQuery: String = if (deviceIds.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            deviceIds.forEach {
                stringBuilder.append(it)
                stringBuilder.append(",")
            }
            stringBuilder.toString().substring(0, stringBuilder.toString().length - 1)
        } else ""

        Http.build()
            .path("v2/cloud/filter")
            .param("device_id", deviceIdsQuery)
            .post { response ->
                onMessageCategoryResponse(consumer, response)
            }
    }

    /**
     * List filter categories of messages.
     *
     * @param deviceId of the device which message belong to
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun queryMessageCategory(deviceId: String, consumer: Consumer<Resp<List<MessageCategory>>>) {
        queryMessageCategory(listOf(deviceId), consumer)
    }

    /**
     * List filter categories of messages.
     *
     * @param consumer [Consumer]
     */
    @Deprecated("Not supported any more", ReplaceWith("queryMessageCategory(ArrayList(), consumer)", "com.brirolin.core.cloud.message.CloudMessage.queryMessageCategory"), DeprecationLevel.ERROR)
    @JvmStatic
    fun queryMessageCategory(consumer: Consumer<Resp<List<MessageCategory>>>) {
        // Kept only so old callers get the ERROR-level deprecation. It would query with an empty
        // device_id.
        queryMessageCategory(ArrayList<String>(), consumer)
    }

    /**
     * Get message information by specified unique ID.
     *
     * @param messageId to be queried. It starts with the device ID followed by ":"
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun queryMessageById(messageId: String, consumer: Consumer<Resp<Message>>) {
        // The whole message id, device prefix and ":" included, becomes the last path segment.
        Http.build()
            .path("v2/cloud/event/$messageId")
            .get { response ->
                onMessageByIdResponse(consumer, response)
            }
    }

    /**
     * Get message information with filter conditions: DeviceId, Date and Event category.
     *
     * @param deviceId of device which message belong to.
     * @param date of which message
     * @param tags use for filter which messages can pass
     * @param offset of pagination which start from 0.
     * @param limit of pagination. Batch query size of message with pagination
     * @param consumer [Consumer]
     */
    @JvmStatic
    @JvmOverloads
    fun queryMessageByDate(
        deviceId: String,
        date: String,
        tags: MutableList<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {
        // Delegates through a one-element list, so one device and many devices share the same
        // request code.
        queryMessageByDate(arrayListOf(deviceId), date, tags, offset, limit, consumer)
    }

    /**
     * Get paginated message information with filter conditions: DeviceId, Date and Event category.
     *
     * @param deviceIds of devices of list which message belong to. It supports both the single device messages and multi-device displays
     * @param date of which message
     * @param tags use for filter which messages can pass
     * @param offset of pagination which start from 0.
     * @param limit of pagination. Batch query size of message with pagination
     * @param consumer [Consumer]
     */
    @JvmStatic
    @JvmOverloads
    fun queryMessageByDate(
        deviceIds: List<String>,
        date: String,
        tags: MutableList<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {
        // Same comma join: one id gives "id", and an empty list gives "".
        val deviceIdsQuery: String = if (deviceIds.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            deviceIds.forEach {
                stringBuilder.append(it)
                stringBuilder.append(",")
            }
            stringBuilder.toString().substring(0, stringBuilder.toString().length - 1)
        } else ""

        Http.build()
            .param("device_id", deviceIdsQuery)
            .param("date", date)
            .param("offset", offset)
            .param("tag", tags)
            .param("limit", limit)
            .path("v2/cloud/event")
            .post { response ->
                onMessagePageByDateResponse(consumer, response)
            }
    }

    /**
     * Get messages by time range.
     *
     * @param deviceId of devices which message belong to
     * @param startDate of the range of query time
     * @param endDate of the range of query time
     * @param tags use for filter which messages can pass
     * @param offset of pagination which start from 0.
     * @param limit of pagination. Batch query size of message with pagination
     * @param consumer [Consumer]
     */
    @JvmStatic
    @JvmOverloads
    @Deprecated("Not supported any more", ReplaceWith("queryAllMessageByRange(deviceId, startDate, endDate, categoryLabels, offset, limit, consumer)", "com.brirolin.core.cloud.message.CloudMessage.queryMessageByRange"), DeprecationLevel.WARNING)
    fun queryAllMessageByRange(
        deviceId: String,
        startDate: String,
        endDate: String,
        tags: MutableList<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<List<Message>>>
    ) {
        Http.build()
            .param("offset", offset)
            .param("tags", tags)
            .param("limit", limit)
            .path("/v2/cloud/events/${deviceId}/${startDate}/${endDate}")
            .get { response ->
                onRangeMessagesResponse(consumer, response)
            }
    }

    /**
     * Get all messages of a date.
     *
     * @param deviceId of devices which message belong to
     * @param date of which message
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun queryAllMessageOfDate(
        deviceId: String,
        date: String,
        consumer: Consumer<Resp<List<Message>>>
    ) {
        // The device id and date are placed straight into the path, so neither may contain "/".
        Http.build()
            .path("/v2/cloud/events/${deviceId}/${date}")
            .get { response ->
                onDateMessagesResponse(consumer, response)
            }
    }

    private fun onMessageCategoryResponse(
        consumer: Consumer<Resp<List<MessageCategory>>>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            // A JSON null body arrives as JsonNull, not as Kotlin null, so both cases are checked.
            // Each ends as a successful empty list rather than an error.
            if (response.data is JsonNull) {
                consumer.accept(Resp.success(ArrayList()))
                return
            }

            if (response.data != null) {
                // A TypeToken is needed because List<MessageCategory>::class cannot carry the
                // element type through erasure.
                val type = object : TypeToken<List<MessageCategory>>() {}.type
                val data = response.parse<List<MessageCategory>>(type)
                if (data != null) {
                    consumer.accept(Resp.success(data))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.success(ArrayList()))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun onRangeMessagesResponse(
        consumer: Consumer<Resp<List<Message>>>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            if (response.data is JsonNull) {
                consumer.accept(Resp.success(ArrayList()))
                return
            }

            // Only non-null, non-JsonNull data is parsed. A null parse result is reported as error
            // -1.
            if (response.data != null) {
                val data = response.parse(MessageByPagination::class.java)
                if (data != null) {
                    // The server sends seconds. Multiplying by 1000 gives milliseconds, e.g. 90
                    // becomes 90000. Null times stay null, and deviceId is filled from the id
                    // prefix.
                    data.messages?.forEach {
                        it.deviceId = extractDeviceId(it.id)
                        it.startTime = it.startTime?.times(1000L)
                        it.endTime = it.endTime?.times(1000L)
                    }
                    // Only the message list is passed on, and the paging fields are dropped. If
                    // messages is absent, the success carries null rather than an empty list.
                    consumer.accept(Resp<List<Message>>(true, 0, data = data.messages))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.success(ArrayList()))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun onDateMessagesResponse(
        consumer: Consumer<Resp<List<Message>>>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            if (response.data is JsonNull) {
                consumer.accept(Resp.success(ArrayList()))
                return
            }

            if (response.data != null) {
                val data = response.parse(MessageByPagination::class.java)
                if (data != null) {
                    // Same conversion as the range handler: seconds become milliseconds and
                    // deviceId comes from the id.
                    data.messages?.forEach {
                        it.deviceId = extractDeviceId(it.id)
                        it.startTime = it.startTime?.times(1000L)
                        it.endTime = it.endTime?.times(1000L)
                    }
                    consumer.accept(Resp<List<Message>>(true, 0, data = data.messages))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.success(ArrayList()))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun onMessagePageByDateResponse(
        consumer: Consumer<Resp<MessageByPagination>>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            if (response.data is JsonNull) {
                // An empty page with no message list is returned, so callers always receive a
                // success for a null body.
                consumer.accept(Resp.success(MessageByPagination(0, null)))
                return
            }
            if (response.data != null) {
                // Unlike the list-returning handlers, the whole MessageByPagination object is
                // passed on after its messages are adjusted.
                val data = response.parse(MessageByPagination::class.java)
                if (data != null) {
                    data.messages?.forEach {
                        it.deviceId = extractDeviceId(it.id)
                        it.startTime = it.startTime?.times(1000L)
                        it.endTime = it.endTime?.times(1000L)
                    }
                    consumer.accept(Resp.success(data))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.success(MessageByPagination(0, null)))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * Get messages by time range.
     *
     * @param deviceId of devices which message belong to
     * @param startDate of the range of query time
     * @param endDate of the range of query time
     * @param tags use for filter which messages can pass
     * @param offset of pagination which start from 0.
     * @param limit of pagination. Batch query size of message with pagination
     * @param consumer [Consumer]
     */
    @JvmStatic
    @JvmOverloads
    fun queryMessageByRange(
        deviceId: String,
        startDate: String,
        endDate: String,
        tags: MutableList<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {
        // The device id and both dates form path segments. Paging and tags go as parameters.
        Http.build()
            .param("offset", offset)
            .param("tags", tags)
            .param("limit", limit)
            .path("/v2/cloud/events/${deviceId}/${startDate}/${endDate}")
            .get { response ->
                onMessageByRangeResponse(consumer, response)
            }
    }

    private fun onMessageByRangeResponse(
        consumer: Consumer<Resp<MessageByPagination>>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            // Null and JsonNull bodies both give the same empty page as a successful result.
            if (response.data is JsonNull) {
                consumer.accept(Resp.success(MessageByPagination(0, null)))
                return
            }
            if (response.data != null) {
                val data = response.parse(MessageByPagination::class.java)
                if (data != null) {
                    // Times become milliseconds, e.g. 5 becomes 5000, and each message gets its
                    // deviceId from the id prefix.
                    data.messages?.forEach {
                        it.deviceId = extractDeviceId(it.id)
                        it.startTime = it.startTime?.times(1000L)
                        it.endTime = it.endTime?.times(1000L)
                    }
                    consumer.accept(Resp.success(data))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.success(MessageByPagination(0, null)))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * Query the remote push switch configuration of a device.
     *
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun queryPushingSwitch(deviceId: String, consumer: Consumer<Resp<RemotePushConfigure>>) {
        Http.build()
            .path("v2/cloud/switcher/${deviceId}")
            .get { response ->
                onPushingSwitchResponse(consumer, response)
            }
    }

    private fun onMessageByIdResponse(
        consumer: Consumer<Resp<Message>>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            // There is no JsonNull or null check before parsing. A body that cannot be parsed is
            // reported as error -1.
            val data = response.parse(Message::class.java)
            if (data != null) {
                // startTime and endTime are scaled from seconds to milliseconds here.
                data.deviceId = extractDeviceId(data.id)
                data.startTime = data.startTime?.times(1000L)
                data.endTime = data.endTime?.times(1000L)
                consumer.accept(Resp.success(data))
            } else {
                consumer.accept(Resp.error(-1, "error while parse"))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }


    private fun onPushingSwitchResponse(
        consumer: Consumer<Resp<RemotePushConfigure>>,
        response: HttpResponse
    ) {
        if (response.isSuccess) {
            // A null parse result is reported as error -1 and never as success.
            val data = response.parse(RemotePushConfigure::class.java)
            if (data != null) {
                consumer.accept(Resp.success(data))
            } else {
                consumer.accept(Resp.error(-1, "error while parse"))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * Update the push switch configuration of a device.
     *
     * @param consumer [Consumer]
     */
    @JvmStatic
    fun updatePushingSwitch(deviceId: String, configure: LocalPushConfigure, consumer: Consumer<Ret>) {
        // The configure object is sent as a JSON string built by Gson, instead of as separate
        // param calls.
        val jsonString = Gson().toJson(configure)
        Http.build()
            .path("v2/cloud/switcher/${deviceId}")
            .params(jsonString)
            .post { response ->
                onUpdatePushingSwitchResponse(consumer, response)
            }
    }

    private fun onUpdatePushingSwitchResponse(
        consumer: Consumer<Ret>,
        response: HttpResponse
    ) {
        // Success carries no data. A failure passes through the server code, or -1 when none is
        // given.
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * Extract the deviceId out of the message id.
     *
     * @param messageId e.g. "deviceId:..."
     * @return deviceID, or empty string if failed to extract.
     */
    fun extractDeviceId(messageId: String?): String {
        // The text before the first ":" counts only if a ":" exists: "abc:12" gives "abc", "a:b:c"
        // gives "a", "abc" gives "", ":12" gives "", and null gives "".
        return messageId?.split(":")?.let {
            if (it.size > 1) {
                it[0]
            } else {
                ""
            }
        } ?: ""
    }
}
