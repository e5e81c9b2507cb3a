package com.brirolin.flutter.engine

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object FeatureFlutterEngineManager {
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun openWebPageWithDeviceItem(
        activity: Activity,
        title: String?,
        desc: String?,
        url: String?,
        productCode: String?,
        pageParams: String?,
        result: MethodChannel.Result,
        deviceItem: DeviceItem
    ) {
        // A failure to open the page becomes an error result rather than an exception through the
        // channel.
        try {
            TGBusiness.getAppModule()
                .openCloudServicePage(activity, deviceItem, title, desc, url, productCode, pageParams)
            // Replies with the device uuid, or "" when it is null.
            result.success(deviceItem.uuid ?: "")
        } catch (error: Exception) {
            TGLog.e("FeatureFlutterEngine", "openWebPage failed: ${error.message}")
            result.error(
                "OPEN_WEB_PAGE_FAILED",
                error.message ?: "open web page failed",
                null
            )
        }
    }

    private fun postResultError(
        result: MethodChannel.Result,
        code: String,
        message: String
    ) {
        // MethodChannel.Result must be answered on the main thread, while the queries finish on
        // background threads. Each result is posted to the main looper.
        mainHandler.post {
            result.error(code, message, null)
        }
    }

    private fun postResultSuccess(
        result: MethodChannel.Result,
        map: Map<String, Any?>
    ) {
        mainHandler.post {
            result.success(map)
        }
    }

    private fun postResultValue(
        result: MethodChannel.Result,
        value: Any?
    ) {
        mainHandler.post {
            result.success(value)
        }
    }

    private fun preInitializeChat(context: Context, onReady: Runnable?, onError: ((Throwable) -> Unit)?) {
        prepareChatEngine(
            context,
            onError = {
                onError?.invoke(it)
            },
            onReady = { engine ->
                invokeChatPreInitialize(engine, 12, onReady)
            }
        )
    }

    // Reuses the cached chat engine, otherwise initializes the Flutter loader before creating it.
    private fun startChatEngine(
        context: Context,
        onError: (Throwable) -> Unit,
        onEngineReady: (FlutterEngine) -> Unit,
    ) {
        try {
            val existingEngine = FlutterEngineCache.getInstance().get("feature_flutter_chat_engine")
            // A cached engine is reused without running the loader again.
            if (existingEngine != null) {
                onEngineReady(existingEngine)
                return
            }

            val loader = FlutterInjector.instance().flutterLoader()
            loader.startInitialization(context)
            // The callback runs on mainHandler, so the engine is created on the main thread.
            // Errors raised inside it are caught here, because the outer try has already returned.
            loader.ensureInitializationCompleteAsync(context, null, mainHandler) {
                try {
                    onEngineReady(getOrCreateChatEngine(context))
                } catch (error: Throwable) {
                    onError(error)
                }
            }
        } catch (error: Throwable) {
            // Catches failures raised synchronously while starting the loader.
            onError(error)
        }
    }

    private fun queryAiCloudStorageMessages(
        allowedDevices: List<DeviceItem>,
        result: MethodChannel.Result
    ) {
        // A device qualifies only with alarm push permission, a positive id and a positive
        // save_days.
        val eligibleDevices = allowedDevices.filter { device ->
            DevicePermissionManager.canAlarmPush(device) && device.id > 0 && (device.server_data?.save_days ?: 0) > 0
        }
        // With no eligible device, an empty list is returned without any network request.
        if (eligibleDevices.isEmpty()) {
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }

        // Devices without a uuid all share the key "". When keys repeat, the last device wins.
        val devicesByUuid = eligibleDevices.associateBy { device -> device.uuid ?: "" }
        val endSeconds = System.currentTimeMillis() / 1000
        val startSecondsByUuid = devicesByUuid.mapValues { (_, device) ->
            val retentionSeconds = device.server_data.save_days.toLong() * 24 * 60 * 60
            (endSeconds - retentionSeconds).coerceAtLeast(0)
        }
        // One request covers every device, so it starts at the earliest device window. For
        // example, with save_days 3 and 7 the query starts at now − 604800 seconds, and the filter
        // below trims each item to its own device's window.
        val queryStartTime = startSecondsByUuid.values.minOrNull() ?: endSeconds

        loadAiCloudStorageMessagePage(
            allowedDevices = eligibleDevices,
            startSeconds = queryStartTime,
            endSeconds = endSeconds,
            result = result,
            collectedAiMessages = linkedMapOf(),
            startSecondsByUuid = startSecondsByUuid,
            page = 1
        )
    }

    private fun loadAiCloudStorageMessagePage(
        allowedDevices: List<DeviceItem>,
        startSeconds: Long,
        endSeconds: Long,
        result: MethodChannel.Result,
        collectedAiMessages: LinkedHashMap<String, MessageDataBean.ItemsBean>,
        startSecondsByUuid: Map<String, Long>,
        page: Int
    ) {
        val params = JSONObject()
        // All device ids go in one comma-separated parameter.
        params["device_id"] = allowedDevices.joinToString(",") { it.id.toString() }
        params["start_timestamp"] = startSeconds.toString()
        params["end_timestamp"] = endSeconds.toString()
        params["page"] = page.toString()
        params["limit"] = "50"

        TGLog.d("FeatureFlutterEngine", "getAiCloudStorageMessages query params=$params")

        // Only the first emission is handled. Both the request and the handling run on the io
        // scheduler.
        DeviceMessageQuery.queryMessages(params)
            .take(1)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<RxResponse<MessageDataBean>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onError(e: Throwable) {
                    TGLog.e("FeatureFlutterEngine", "getAiCloudStorageMessages failed: ${e.message}")
                    postResultError(result, "MESSAGE_QUERY_FAILED", e.message ?: "query cloud storage failed")
                }

                override fun onNext(response: RxResponse<MessageDataBean>) {
                    try {
                        if (!response.isSuccess) {
                            postResultError(result, "MESSAGE_QUERY_FAILED", response.errorMsg ?: "query cloud storage failed")
                            return
                        }
                        val content = response.content
                        val items = content?.items ?: emptyList()
                        items
                            .filter { item ->
                                val itemStartSeconds = if (item != null) startSecondsByUuid[item.uuid] else null
                                item != null && itemStartSeconds != null &&
                                    item.startTs >= itemStartSeconds && item.startTs <= endSeconds &&
                                    item.summary?.sub_event_tag == "ai_summary_storage"
                            }
                            .forEach { item ->
                                collectedAiMessages[buildAiSummaryQueryKey(item)] = item
                            }

                        // Keep paging until at least one AI summary message has been collected.
                        val hasNextPage = items.isNotEmpty() && (content == null || content.total_pages <= 0 || page < content.total_pages)
                        // Paging stops once anything is collected, so the reply holds the newest
                        // five from the pages read so far, not from the whole range. It also stops
                        // when a page comes back empty. When total_pages is missing or not
                        // positive, paging goes on as long as items arrive.
                        if (collectedAiMessages.isEmpty() && hasNextPage) {
                            loadAiCloudStorageMessagePage(
                                allowedDevices = allowedDevices,
                                startSeconds = startSeconds,
                                endSeconds = endSeconds,
                                result = result,
                                collectedAiMessages = collectedAiMessages,
                                startSecondsByUuid = startSecondsByUuid,
                                page = page + 1
                            )
                            return
                        }

                        // Newest first, at most five entries.
                        val aiMessages = collectedAiMessages.values
                            .sortedByDescending { it.startTs }
                            .take(5)
                            .map { item ->
                                mapOf(
                                    "eventId" to buildAiSummaryQueryKey(item),
                                    "deviceUuid" to (item.uuid ?: ""),
                                    "startTime" to item.startTs,
                                    "startTimeText" to (item.start_time ?: ""),
                                    "title" to (item.summaryTitle ?: ""),
                                    "imageUrl" to resolveAiSummaryMessageImage(item),
                                    "summary" to mapOf(
                                        "title" to (item.summaryTitle ?: ""),
                                        "sub_event_tag" to (item.summary.sub_event_tag ?: "")
                                    ),
                                )
                            }
                        TGLog.d("FeatureFlutterEngine", "getAiCloudStorageMessages success, page=$page, count=${aiMessages.size}")
                        postResultValue(result, aiMessages)
                    } catch (e: Exception) {
                        // Failures while mapping are sent to onError, so the Flutter call still
                        // gets an error reply.
                        onError(e)
                    }
                }

                override fun onComplete() {}
            })
    }

    private fun queryAiSearchEvents(
        deviceId: String,
        uuids: List<String>,
        result: MethodChannel.Result
    ) {
        val searchParams = HashMap<String, Any>()
        searchParams["input"] = deviceId
        searchParams["uuids"] = uuids
        TGLog.d("FeatureFlutterEngine", "searchAiEvents request, uuids=${uuids.joinToString(",")}")
        Http.build()
            .host(CoreApiUrl.TG_HOST)
            .path("/app/ai/search/chat")
            .params(searchParams)
            .post { response ->
                if (!response.isSuccess) {
                    TGLog.e("FeatureFlutterEngine", "searchAiEvents response failed, code=${response.code}, message=${response.message}")
                    postResultError(result, "AI_SEARCH_FAILED", response.message ?: "ai search failed")
                    return@post
                }

                val parsed = response.parse(JSONObject::class.java)
                // Accepts the payload either wrapped in "data" or at the top level.
                val data = parsed?.getJSONObject("data") ?: parsed
                // A missing conversation_id reads as 0.
                val conversationId = data?.getLongValue("conversation_id") ?: 0L
                val reply = data?.getString("message") ?: ""
                val events = data?.getJSONArray("events") ?: JSONArray()
                val resultEvents = ArrayList<Map<String, Any?>>()
                for (index in 0 until events.size) {
                    // Null entries in events are skipped.
                    val event = events.getJSONObject(index) ?: continue
                    val summary = event.getJSONObject("summary")
                    val tag = event.getJSONObject("tag")
                    // Title falls back from title to simple_description when blank, then to the
                    // tag message, then to "".
                    val title = summary?.getString("title")?.takeIf { value -> value.isNotBlank() }
                        ?: summary?.getString("simple_description")?.takeIf { value -> value.isNotBlank() }
                        ?: tag?.getString("msg")
                        ?: ""
                    // Description prefers a non-blank detail_description, then simple_description.
                    val description = summary?.getString("detail_description")?.takeIf { value -> value.isNotBlank() }
                        ?: summary?.getString("simple_description")
                        ?: ""
                    // Uses image when it is non-blank, otherwise thumbnail.
                    val imageUrl = event.getString("image")?.takeIf { value -> value.isNotBlank() }
                        ?: event.getString("thumbnail")
                        ?: ""
                    resultEvents.add(
                        mapOf(
                            "id" to (event.getString("id") ?: ""),
                            "deviceUuid" to resolveAiSearchDeviceUuid(event),
                            "deviceName" to (event.getString("device_name") ?: ""),
                            "time" to event.getLongValue("time"),
                            "title" to title,
                            "description" to description,
                            "imageUrl" to imageUrl,
                            "tag" to (tag?.getString("tag") ?: ""),
                            "tagName" to (tag?.getString("name") ?: ""),
                            "tagMsg" to (tag?.getString("msg") ?: ""),
                            "canPlay" to event.getBooleanValue("can_play")
                        )
                    )
                }
                TGLog.d(
                    "FeatureFlutterEngine",
                    "searchAiEvents success, conversationId=$conversationId, eventCount=${resultEvents.size}"
                )
                postResultValue(
                    result,
                    mapOf(
                        "conversationId" to conversationId,
                        "message" to reply,
                        "events" to resultEvents
                    )
                )
            }
    }
}
