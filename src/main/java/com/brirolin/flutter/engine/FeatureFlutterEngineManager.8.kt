package com.brirolin.flutter.engine

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.core.app.ActivityCompat
import com.alibaba.fastjson.JSONObject
import com.brirolin.ai.tg_claw_kit.TgClawKitPlugin
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.core.backend.service.response.RxSubscriber
import com.brirolin.feature.device.query.DevicePaginationResp
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.flutter.ai.queryChatAiDateLocks
import com.brirolin.flutter.navigation.ChatDeviceListProvider
import com.brirolin.module.message.query.DeviceMessageInfo
import com.brirolin.module.message.query.DeviceMessagePaginationResp
import com.brirolin.module.message.query.DeviceMessageQuery
import com.brirolin.module.message.query.DeviceMessageType
import com.tekartik.sqflite.SqflitePlugin
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.UmengEventReporter
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.pathprovider.PathProviderPlugin
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object FeatureFlutterEngineManager {
    private const val TAG = "FeatureFlutterEngine"

    private val chatDeviceListQueryLock = Any()
    private val chatDeviceListQueriesInFlight = mutableMapOf<String, Observable<RxResponse<DevicePaginationResp>>>()
    private var chatDeviceListQueryGeneration = 0L

    /**
     * Request code used to match the storage permission result to this flow.
     */
    private const val GALLERY_PERMISSION_REQ_CODE = 532

    /**
     * Written here and read when the permission result arrives. Volatile makes the write visible
     * to the reading thread.
     */
    @Volatile
    private var pendingGalleryPermissionResult: MethodChannel.Result? = null

    /**
     * Flutter channel 聊天设备列表查询去重，避免同参数并发请求导致接口多次返回。
     */
    private fun queryChatDeviceListShared(pageNum: Int = 1, pageSize: Int = 10000): Observable<RxResponse<DevicePaginationResp>> {
        // One lock guards the in-flight map and the generation, so the lookup and the insert below
        // happen as one step and two callers with the same page arguments cannot both start a
        // request.
        synchronized(chatDeviceListQueryLock) {
            // Requests are shared only when both page arguments match; for example "1:10000" and
            // "1:20" are separate requests.
            val key = "$pageNum:$pageSize"
            val cached = chatDeviceListQueriesInFlight[key]
            if (cached != null) {
                TGLog.d(TAG, "queryChatDeviceListShared reuse request, key=$key")
                // The returned Observable is cached, so a late subscriber gets the same response
                // without a second network call.
                return cached
            }

            // The generation is captured at creation; clearQueryIfCurrent leaves the map alone if
            // the generation has changed since then.
            val generation = chatDeviceListQueryGeneration
            // Declared before assignment so the callbacks can refer to this exact Observable. They
            // only read it once a subscriber triggers the upstream, which happens after the
            // assignment.
            var created: Observable<RxResponse<DevicePaginationResp>>? = null
            created = DeviceQuery.queryMultipleFull(pageNum, pageSize, null)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    // The entry is dropped on the first response rather than on completion, so
                    // callers arriving after it get a fresh query instead of this result.
                    clearQueryIfCurrent(generation, key, created)
                }
                .doFinally {
                    // Also clears the entry on error, completion or dispose, so a failed request
                    // is not reused forever.
                    clearQueryIfCurrent(generation, key, created)
                }
                .cache()
            chatDeviceListQueriesInFlight[key] = created
            TGLog.d(TAG, "queryChatDeviceListShared create request, key=$key")
            return created
        }
    }

    private fun clearQueryIfCurrent(
        generation: Long,
        key: String,
        created: Observable<RxResponse<DevicePaginationResp>>?
    ) {
        synchronized(chatDeviceListQueryLock) {
            if (chatDeviceListQueryGeneration != generation) return
            // The identity check keeps a newer request stored under the same key from being
            // removed by an older one finishing.
            if (chatDeviceListQueriesInFlight[key] === created) {
                chatDeviceListQueriesInFlight.remove(key)
            }
        }
    }

    /**
     * 按 tag 与事件时间前后 180 秒查询事件消息，组装详情 Map 回传给 Flutter 侧。
     */
    private fun queryEventMessage(
        device: DeviceItem,
        deviceUuid: String,
        token: EventDetailToken,
        onSuccess: (detail: Map<String, Any?>, resolvedBaseVideo: ResolvedBaseVideoMsgArgs?) -> Unit,
        onError: (String, String) -> Unit
    ) {
        // Devices without alarm push permission never reach the message query.
        if (!DevicePermissionManager.canAlarmPush(device)) {
            TGLog.i("DevicePermission", "FeatureFlutter queryEventMessage blocked, skip queryMessages uuid=${device.uuid}")
            onError("NO_ALARM_PERMISSION", "alarm message permission denied")
            return
        }

        val deviceId = device.id
        if (deviceId <= 0L) {
            TGLog.e(
                TAG,
                "queryEventMessage invalid device id, deviceUuid=${device.uuid}, deviceId=$deviceId"
            )
            onError("INVALID_DEVICE_ID", "device id is empty for uuid=${device.uuid}")
            return
        }
        // The window is 180 s on each side of the event. For example, timestamp 1000 gives
        // 820..1180, and timestamp 100 gives 0..280 because the start is clamped at 0.
        val start = (token.timestampSeconds - 180L).coerceAtLeast(0L)
        val end = token.timestampSeconds + 180L
        val params = JSONObject().apply {
            put("device_id", deviceId.toString())
            put("start_timestamp", start.toString())
            put("end_timestamp", end.toString())
            put("page", "1")
            put("limit", "100")
            put("message_type", arrayListOf(token.tag))
        }
        TGLog.d(TAG, "resolveClawEventDetailPayload queryMessages params=$params")
        DeviceMessageQuery.queryMessages(params)
            .subscribe(
                object : RxSubscriber<RxResponse<DeviceMessagePaginationResp>>() {
                    override fun onSubscribe(disposable: Disposable) = Unit

                    override fun onFail(errorCode: Int, errorMessage: String) {
                        TGLog.e(TAG, "resolveClawEventDetailPayload queryMessages failed, errorCode=$errorCode, errorMessage=$errorMessage")
                        onError("RESOLVE_EVENT_DETAIL_QUERY_FAILED", errorMessage.ifBlank { "event detail query failed" })
                    }

                    override fun onResult(t: RxResponse<DeviceMessagePaginationResp>) {
                        val data = t.data
                        TGLog.d(TAG, "resolveClawEventDetailPayload queryMessages size=${data?.size ?: 0}")
                        TGLog.d(TAG, "resolveClawEventDetailPayload queryMessages first=${data?.result?.firstOrNull()}")

                        val matched = data?.result?.getOrNull(0)
                        // An empty page and a page with no first item are reported with different
                        // error codes; the page size is checked first.
                        if (data == null || data.size <= 0) {
                            TGLog.w(TAG, "resolveClawEventDetailPayload queryMessages empty pagination")
                            onError("EVENT_MESSAGE_PAGE_EMPTY", "event message page is empty")
                            return
                        }
                        if (matched == null) {
                            TGLog.w(TAG, "resolveClawEventDetailPayload queryMessages empty result")
                            onError("EVENT_MESSAGE_EMPTY", "event message result is empty")
                            return
                        }

                        // With a blank cover path, the resource path is used as the cover only for
                        // EVENT_IMAGE messages; otherwise the cover is empty.
                        val cover = matched.coverPath.orEmpty().ifBlank {
                            if (matched.messageContent?.type == DeviceMessageType.EVENT_IMAGE) matched.resourcePath.orEmpty() else ""
                        }
                        val messageId = matched.messageId.orEmpty()
                        val msgType = matched.messageType.orEmpty()
                        val messageContent = matched.messageContent
                        val resourcePath = matched.resourcePath
                        val contentType = messageContent?.type ?: -1
                        val timestamp = messageContent?.timestamp ?: 0L
                        val strampId = matched.strampId ?: 0L
                        val ttl = messageContent?.ttl ?: 0L
                        val displayType = messageContent?.displayType ?: -1
                        val contentMap = mapOf(
                            "type" to contentType,
                            "timestamp" to timestamp,
                            "strampId" to strampId,
                            "ttl" to ttl,
                            "displayType" to displayType,
                        )
                        val detail = mapOf(
                            "message_id" to messageId,
                            "from" to matched.fromType,
                            "cover" to cover,
                            "timestamp" to matched.timestamp,
                            "displayType" to matched.displayType,
                            "displayContent" to matched.displayContent.orEmpty(),
                            "audioDisplay" to matched.audioDisplay.orEmpty(),
                            "contentType" to (messageContent?.type ?: -1),
                            "msg_type" to msgType,
                            "device_id" to deviceUuid,
                            "device_model" to device.model.orEmpty(),
                            "message_content" to contentMap,
                            "resource_path" to resourcePath.orEmpty()
                        )
                        // Without a message id no base-video arguments are produced, and onSuccess
                        // receives null for them.
                        val resolvedBase = if (
                            messageId.isNotBlank()
                        ) {
                            ResolvedBaseVideoMsgArgs(
                                deviceUuidOrSec = deviceUuid,
                                msgType = msgType,
                                source = "claw",
                                alarmMessageId = messageId
                            )
                        } else {
                            null
                        }
                        TGLog.d(TAG, "resolveClawEventDetailPayload queryMessages detail=$detail")
                        TGLog.d(TAG, "resolveClawEventDetailPayload queryMessages resolvedBase=$resolvedBase")

                        onSuccess(detail, resolvedBase)
                    }
                }
            )
    }

    /**
     * 查询单个设备详情快照，结果只回调一次。
     */
    private fun queryOnlineDeviceForSnapshot(
        deviceUuid: String,
        onError: (String) -> Unit,
        onSuccess: (DeviceItem) -> Unit
    ) {
        // Guards both callbacks so the caller hears back at most once, whether through onError or
        // onSuccess.
        var reported = false
        DeviceQuery.querySingleFull(deviceUuid)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                object : RxSubscriber<RxResponse<DeviceItem?>>() {
                    override fun onSubscribe(disposable: Disposable) = Unit

                    override fun onFail(errorCode: Int, errorMessage: String) {
                        if (reported) return
                        reported = true
                        TGLog.e(TAG, "resolveClawDetailPayload querySingle failed, uuid=$deviceUuid, errorCode=$errorCode, errorMessage=$errorMessage")
                        onError(errorMessage.ifBlank { "query device list failed" })
                    }

                    override fun onResult(t: RxResponse<DeviceItem?>) {
                        if (reported) return
                        reported = true
                        val device = t.data
                        // A successful response with null data is reported as not found, the same
                        // as a failed status.
                        if (!t.isSuccess || device == null) {
                            TGLog.w(TAG, "resolveClawDetailPayload querySingle empty, uuid=$deviceUuid")
                            onError("device uuid not found: $deviceUuid")
                            return
                        }
                        onSuccess(device)

                    }
                }
            )
    }

    /**
     * 拉取最近 30 天内的 AI 摘要消息，结果以 Map 列表回传给 Flutter 侧。
     */
    private fun queryRecentAiSummaryMessages(
        devices: List<DeviceItem>,
        limit: Int,
        result: MethodChannel.Result,
        onlyHasMessage: Boolean = true
    ) {
        // 先过滤掉无告警权限设备。
        val filteredOutNoPermission = devices.filterTo(mutableListOf()) { DevicePermissionManager.canAlarmPush(it) }
        // With no permitted device, the empty list is posted without any network call.
        if (filteredOutNoPermission.isEmpty()) {
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }
        // A limit of 0 or less is sent as 1.
        val safeLimit = limit.coerceAtLeast(1)
        val endTimestamp = System.currentTimeMillis() / 1000L
        // 30 days is 2,592,000 s. The clamp keeps the start at 0 or later.
        val startTimestamp = (endTimestamp - 30L * 24L * 60L * 60L).coerceAtLeast(0L)
        // Devices with id 0 or less are left out of the query but still count for uuid lookup
        // below.
        val deviceIdList = filteredOutNoPermission.mapNotNull { item ->
            item.id.takeIf { it > 0L }?.toString()
        }
        if (deviceIdList.isEmpty()) {
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }
        // Devices with a blank uuid are skipped. If two devices share a uuid, toMap keeps the
        // later one.
        val deviceByUuid = filteredOutNoPermission.mapNotNull { d -> d.uuid?.takeIf { it.isNotBlank() }?.let { it to d } }.toMap()
        val params = JSONObject().apply {
            put("device_id", deviceIdList.joinToString(","))
            put("start_timestamp", startTimestamp.toString())
            put("end_timestamp", endTimestamp.toString())
            put("page", 1.toString())
            put("limit", safeLimit.toString())
            put("message_type", arrayListOf("ai_summary"))
        }

        // Filled inside flatMap before the message query starts, so onResult always sees the lock
        // map.
        var deviceAiLocks: Map<String, Boolean?> = emptyMap()
        queryChatAiDateLocks(deviceByUuid.keys)
            .flatMap { locks ->
                deviceAiLocks = locks
                // take(1) ends the chain after the first message page, so onResult runs at most
                // once.
                DeviceMessageQuery.queryMessages(params).take(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
            object : RxSubscriber<RxResponse<DeviceMessagePaginationResp>>() {
                override fun onSubscribe(disposable: Disposable) = Unit

                override fun onFail(errorCode: Int, errorMessage: String) {
                    TGLog.e(
                        TAG,
                        "getRecentAiSummaryMessages queryMessages failed, errorCode=$errorCode, errorMessage=$errorMessage"
                    )
                    // A failure is returned to Flutter as an empty list, not as an error.
                    postResultValue(result, emptyList<Map<String, Any?>>())
                }

                override fun onResult(t: RxResponse<DeviceMessagePaginationResp>) {
                    val items = t.data?.result.orEmpty()
                    TGLog.d(TAG, "getRecentAiSummaryMessages queryMessages resultSize=${items.size}")
                    val summaries = items.mapNotNull { msg: DeviceMessageInfo ->
                        val content = msg.messageContent
                        // The message's own displayType wins over the content's, and the fallback
                        // is 0. With onlyHasMessage, only type 1 is kept.
                        val displayType = msg.displayType ?: content?.displayType ?: 0
                        if (onlyHasMessage && displayType != 1) return@mapNotNull null
                        val audioDisplayText = msg.audioDisplay.orEmpty()
                        val displayCardText = msg.displayContent.orEmpty()
                        if (audioDisplayText.isBlank() && displayCardText.isBlank()) return@mapNotNull null

                        val timeSeconds = msg.timestamp ?: content?.timestamp ?: 0L

                        val messageId = msg.messageId
                        val from = msg.fromType ?: 0
                        val msgType = msg.messageType.orEmpty()

                        // 消息类型为空时跳过。
                        if (msgType.isBlank()) return@mapNotNull null

                        val exCoverPath = msg.coverPath.orEmpty()
                            .ifBlank { if (content?.type == DeviceMessageType.EVENT_IMAGE) msg.resourcePath.orEmpty() else "" }

                        val eventId = msg.eventId.orEmpty()
                        val strampId = msg.strampId ?: 0L
                        val ttl = content?.ttl ?: 0L
                        val deviceIdFromMessage = msg.deviceId ?: 0L
                        val relatedMessageId = msg.messageResourceId
                        val resourcePath = msg.resourcePath.orEmpty()
                        // Every summary gets the same device_id: the first key of deviceByUuid in
                        // device list order, or null when no device has a non-blank uuid.
                        val resolvedDeviceUuid = deviceByUuid.keys.firstOrNull()

                        mapOf(
                            "timeSeconds" to timeSeconds,
                            "messageId" to messageId,
                            "from" to from,
                            "msgType" to msgType,
                            "displayType" to displayType,
                            "displayContent" to displayCardText,
                            "audioDisplay" to audioDisplayText,
                            "cardType" to content?.displayType,
                            "exCoverPath" to exCoverPath,
                            "eventId" to eventId,
                            "strampId" to strampId,
                            "ttl" to ttl,
                            "deviceId" to deviceIdFromMessage,
                            "relatedMessageId" to relatedMessageId,
                            "resourcePath" to resourcePath,
                            "device_id" to resolvedDeviceUuid,
                            "device_model" to if (resolvedDeviceUuid == null) "" else deviceByUuid[resolvedDeviceUuid]?.model.orEmpty(),
                            "aiDateLock" to (resolvedDeviceUuid?.let { deviceAiLocks[it] })
                        )
                    }
                    TGLog.d(TAG, "getRecentAiSummaryMessages mapped summarySize=${summaries.size}")
                    postResultValue(result, summaries)
                }
            }
        )
    }

    /**
     * 最近 AI 摘要 Bridge 入口：按服务开通情况与指定设备筛选后，分流到云空间查询或最近摘要查询。
     */
    private fun queryRecentAiSummaryMessagesWithDevices(
        devices: List<DeviceItem>,
        deviceUuidOrSec: String?,
        deviceUuid: String?,
        limit: Int,
        result: MethodChannel.Result,
        requireAiCloudStorage: Boolean = false,
        onlyHasMessage: Boolean = true,
    ) {
        // The service check depends on the mode: AI cloud storage when requireAiCloudStorage is
        // set, AI summary otherwise.
        val serviceFilteredDevices = devices.filter { device ->
            if (requireAiCloudStorage) {
                DeviceItemHelper.isAiCloudStorageServiceEnabled(device)
            } else {
                DeviceItemHelper.isAiSummaryServiceEnabled(device)
            }
        }
        val filteredDevices = filterAiSummaryDevices(
            serviceFilteredDevices,
            deviceUuidOrSec,
            deviceUuid,
        )
        if (filteredDevices.isEmpty()) {
            TGLog.d(TAG, "getRecentAiSummaryMessages skip query, no matched ai enabled devices")
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }
        // The cloud storage path does not receive limit or onlyHasMessage.
        if (requireAiCloudStorage) {
            queryAiCloudStorageMessages(
                filteredDevices,
                result,
            )
            return
        }
        queryRecentAiSummaryMessages(
            devices = filteredDevices,
            limit = limit,
            result = result,
            onlyHasMessage = onlyHasMessage,
        )
    }

    /**
     * Returns the trimmed string form of the first key whose value is non-blank. Returns "" when
     * all are missing or blank.
     */
    private fun readFirstString(map: Map<String, Any?>, vararg keys: String): String {
        for (key in keys) {
            val value = map[key]?.toString()?.trim().orEmpty()
            if (value.isNotEmpty()) return value
        }
        return ""
    }

    private fun routerChannelCall(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // 转发 Router channel 调用。
        handleRouterCall(context, call, result)
    }

    private fun hostChannelCall(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        handleHostCall(context, call, result)
    }

    /**
     * 在当前 [FlutterEngine] 上注册 AI Chat 依赖插件；任一插件注册失败时记录日志并抛出。
     */
    private fun registerRequiredChatPlugins(engine: FlutterEngine) {
        // Plugins are added in this order. A failure is logged and rethrown, so the plugins after
        // it are not registered.
        try {
            engine.plugins.add(PathProviderPlugin())
        } catch (t: Throwable) {
            TGLog.e(TAG, "register PathProviderPlugin failed: ${t.message}")
            throw t
        }

        try {
            engine.plugins.add(SharedPreferencesPlugin())
        } catch (t: Throwable) {
            TGLog.e(TAG, "register SharedPreferencesPlugin failed: ${t.message}")
            throw t
        }

        try {
            engine.plugins.add(SqflitePlugin())
        } catch (t: Throwable) {
            TGLog.e(TAG, "register SqflitePlugin failed: ${t.message}")
            throw t
        }

        try {
            engine.plugins.add(TgClawKitPlugin())
        } catch (t: Throwable) {
            TGLog.e(TAG, "register TgClawKitPlugin failed: ${t.message}")
            throw t
        }
    }

    private fun removeChatDevice(context: Context, accountScope: String, listProvider: ChatDeviceListProvider, deviceId: String) {
        // A removal is ignored if the current account scope no longer matches the one the call was
        // made under.
        if (currentChatAccountScope(context) != accountScope) return
        listProvider.removeDevice(deviceId)
    }

    private fun reportFlutterEvent(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val start = (call.argument<String>("from"))?.trim().orEmpty()
        // A blank "from" is acknowledged with null and nothing is reported.
        if (start.isEmpty()) {
            result.success(null)
            return
        }
        // The user id is read as an int preference and sent as its decimal string.
        val userId = PreferenceUtil
            .getInt(TGApplicationBase.getApplicationContext(), "pre_user_id")
            .toString()
        val params = HashMap<String, Any>().apply {
            put("from", start)
            put("userid", userId)
        }
        UmengEventReporter.getInstance().reportMapEvent("flutter_event", params)
        TGLog.d(TAG, "reportFlutterEvent success, from=$start, userId=$userId")
        // Flutter always gets null here; the report call gives no status back.
        result.success(null)
    }

    /**
     * 请求设备截图 OSS 临时 token，成功时回调 token 数据 Map。
     */
    private fun requestDeviceScreenshotOssToken(
        onSuccess: (Map<String, Any?>) -> Unit,
        onError: (errorCode: String, errorMessage: String) -> Unit,
    ) {
        val params = HashMap<String, Any>().apply {
            put("type", "device-screenshot")
        }
        TGLog.d(TAG, "requestDeviceScreenshotOssToken request, type=device-screenshot")
        Http.build()
            .host(CoreApiUrl.TG_HOST)
            .path("/app/user/oss/token")
            .params(params)
            .post { resp ->
                if (!resp.isSuccess) {
                    TGLog.e(
                        TAG,
                        "requestDeviceScreenshotOssToken response failed, code=${resp.code}, message=${resp.message}"
                    )
                    // A null server message is replaced with a fixed text so Flutter always
                    // receives a non-null message.
                    onError("DEVICE_SCREENSHOT_OSS_TOKEN_FAILED", resp.message ?: "device screenshot oss token failed")
                    return@post
                }
                val json = resp.parse(JSONObject::class.java)
                // 兼容 `{ data: {...} }` 或直接 `{ ... }` 两种结构。
                val tokenData = json
                    ?.getJSONObject("data")
                    ?: json
                if (tokenData == null) {
                    onError("DEVICE_SCREENSHOT_OSS_TOKEN_EMPTY", "device screenshot oss token empty")
                    return@post
                }
                val map = tokenData.toMethodChannelMap()
                // Only the presence of the credential keys is logged, never their values.
                TGLog.d(
                    TAG,
                    "requestDeviceScreenshotOssToken success, rootPath=${map["rootPath"]}, bucket=${map["bucket"]}, endpoint=${map["endPoint"]}, ossId=${map["ossid"] ?: map["ossId"] ?: map["oss_id"]}, accessKeyIdPresent=${map.containsKey("AccessKeyId")}, securityTokenPresent=${map.containsKey("SecurityToken")}"
                )
                onSuccess(map)
            }
    }

    /**
     * 无 Activity 时返回 false；Android 10 及以上直接返回 true；
     * 否则申请存储写权限，并暂存 result 等待权限回调。
     */
    private fun requestGalleryPermission(context: Context, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        // Without an Activity no permission can be requested, so false is returned at once.
        if (activity == null) {
            result.success(false)
            return
        }
        // On Android 10 (Q) and later the code treats gallery access as granted without asking for
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result.success(true)
            return
        }
        // Stored before the request so the permission callback can answer it. A second call before
        // that callback replaces the earlier pending result.
        pendingGalleryPermissionResult = result
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            GALLERY_PERMISSION_REQ_CODE
        )
    }


}
