package com.brirolin.flutter.engine

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.flutter.device.queryChatLiveDevice
import com.brirolin.flutter.navigation.ChatDeviceListSnapshot
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.imagecache.ImageCache
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object FeatureFlutterEngineManager {

    private const val TAG = "FeatureFlutterEngine"

    private const val CHAT_CHANNEL = "chat_bootstrap"

    /**
     * Guarded by chatDeviceListQueryLock and changed together with chatDeviceListQueriesInFlight.
     */
    private var chatDeviceListQueryGeneration = 0L

    @Volatile
    private var chatPreInitializeFinished = false

    @Volatile
    private var chatPreInitializeInFlight = false

    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null

    @Volatile
    private var standaloneDeviceSnapshot: ChatDeviceListSnapshot? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private val imageCachePathCounter = AtomicLong(0L)

    /**
     * Incremented on every runtime reset. Device list publishes compare against it and drop
     * updates that were built for an older version.
     */
    private val chatDeviceSnapshotVersion = AtomicLong(0L)

    private val resolvedBaseVideoMsgArgsCache = ConcurrentHashMap<String, ResolvedBaseVideoMsgArgs>()

    private val aiSummaryMessageCache = ConcurrentHashMap<String, CachedAiSummaryMessage>()

    /**
     * Guarded by synchronizing on the list itself.
     */
    private val preInitializeCallbacks: MutableList<Runnable> = ArrayList()

    @Volatile
    private var lastChatAccountSnapshot = ""

    @Volatile
    private var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()

    private val chatDeviceListQueryLock = Any()

    /**
     * Guarded by chatDeviceListQueryLock. LinkedHashMap keeps entries in insertion order.
     */
    private val chatDeviceListQueriesInFlight =
        LinkedHashMap<String, Observable<RxResponse<DevicePaginationResp>>>()

    @Volatile
    private var selectedChatDeviceUuid = ""

    private fun requestSharedDeviceList(
        context: Context,
        result: MethodChannel.Result,
        source: Observable<ChatDeviceListSnapshot>
    ) {
        // Only the application context is captured, so the pipeline never holds on to an Activity.
        val appContext = context.applicationContext
        // Only the first snapshot is used because a MethodChannel.Result can be answered once. The
        // payload is built on the io scheduler and the reply is sent on the main thread.
        source
            .take(1)
            .observeOn(Schedulers.io())
            .map { snapshot ->
                val payload = buildChatDeviceListResult(
                    context = appContext,
                    devices = snapshot.devices,
                    snapshot = snapshot
                )
                snapshot to payload
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Pair<ChatDeviceListSnapshot, Map<String, Any?>>> {
                // The Disposable is dropped, so a started request cannot be cancelled from here.
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Pair<ChatDeviceListSnapshot, Map<String, Any?>>) {
                    val (_, payload) = t
                    postResultSuccess(result, payload)
                }

                override fun onError(e: Throwable) {
                    logError("queryChatDeviceList failed: ${e.message}", e)
                    postResultError(
                        result = result,
                        code = "QUERY_CHAT_DEVICE_LIST_FAILED",
                        message = e.message ?: "Failed to query chat device list"
                    )
                }

                override fun onComplete() {}
            })
    }

    private fun requireWritableImageCachePath(context: Context): String {
        return try {
            // The counter keeps names unique for calls in the same millisecond, so the third call
            // gets a name ending in "_3". Only a path is built; no file is created here.
            val file = File(
                context.filesDir,
                "image_export_cache_${System.currentTimeMillis()}_${imageCachePathCounter.incrementAndGet()}"
            )
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }

    private fun resetChatRuntimeState() {
        chatPreInitializeInFlight = false
        chatPreInitializeFinished = false
        synchronized(preInitializeCallbacks) {
            preInitializeCallbacks.clear()
        }
        // Both caches are cleared so that cached entries are not reused after the reset.
        aiSummaryMessageCache.clear()
        resolvedBaseVideoMsgArgsCache.clear()
        // Lookups in resolveDeviceItemByUuid fall through to findDeviceItemByUuid until a new
        // snapshot arrives.
        latestChatDevicesSnapshot = emptyList()
        cancelSharedDeviceListRequests()
        // The version bump makes any publish still queued on mainHandler drop its payload.
        chatDeviceSnapshotVersion.incrementAndGet()
        standaloneDeviceSnapshot = null
        selectedChatDeviceUuid = ""
        // The generation bump and the clearing of in-flight queries happen under one lock, so no
        // reader sees one without the other.
        synchronized(chatDeviceListQueryLock) {
            chatDeviceListQueryGeneration += 1L
            chatDeviceListQueriesInFlight.clear()
        }
    }

    private fun resolveActivity(context: Context): Activity? {
        // The tracked activity wins over the passed context. The result is null when neither is an
        // Activity.
        val fromRef = currentActivityRef?.get()
        if (fromRef != null) {
            return fromRef
        }
        return context as? Activity
    }

    /** Uses "uuid" when present, otherwise the part of "id" before the first ':'. */
    private fun resolveAiSearchDeviceUuid(item: JSONObject): String {
        // A blank uuid counts as absent. An id of "abc:123" yields "abc", and an id without ':' is
        // returned whole.
        val uuid = item.getString("uuid")?.trim().orEmpty()
        if (uuid.isNotEmpty()) {
            return uuid
        }
        val id = item.getString("id")?.trim().orEmpty()
        if (id.isEmpty()) {
            return ""
        }
        return id.split(":").firstOrNull()?.trim().orEmpty()
    }

    private fun resolveAiSummaryMessageDescription(item: MessageDataBean.ItemsBean): String {
        // Blank values count as missing. The result is empty if both are blank.
        return item.summaryDesc?.takeIf { it.isNotBlank() }
            ?: item.tagMsg?.takeIf { it.isNotBlank() }
            ?: ""
    }

    private fun resolveAiSummaryMessageImage(item: MessageDataBean.ItemsBean): String {
        // Blank values count as missing. The result is empty if both are blank.
        return item.image_path?.takeIf { it.isNotBlank() }
            ?: item.thumbnail?.takeIf { it.isNotBlank() }
            ?: ""
    }

    private fun resolveAiSummaryMessageTitle(item: MessageDataBean.ItemsBean): String {
        // Falls back to a fixed default title when both are blank.
        return item.summaryTitle?.takeIf { it.isNotBlank() }
            ?: item.tagMsg?.takeIf { it.isNotBlank() }
            ?: "AI\u54e8\u5175"
    }

    /** Prefers the locally cached snapshot of the device over its remote image path. */
    private fun resolveChatDeviceImagePath(context: Context, deviceItem: DeviceItem): String {
        // Without a uuid no local snapshot can be looked up, so the remote path is used directly.
        val uuid = deviceItem.uuid.orEmpty()
        if (uuid.isEmpty()) {
            return deviceItem.image_path.orEmpty()
        }
        val localPath = resolveChatDeviceLocalSnapshotPath(context, uuid)
        if (localPath.isNotEmpty()) {
            return localPath
        }
        return deviceItem.image_path.orEmpty()
    }

    private fun resolveChatDeviceLocalSnapshotPath(context: Context, deviceUuid: String): String {
        if (deviceUuid.isEmpty()) {
            return ""
        }
        // The channel-keyed entry "<uuid>_CH" is tried before the plain uuid key. An empty string
        // means neither is cached.
        val channelPath = ImageCache.getBitmapFilePath(context, "${deviceUuid}_CH")
        if (!channelPath.isNullOrEmpty()) {
            return channelPath
        }
        return ImageCache.getBitmapFilePath(context, deviceUuid).orEmpty()
    }

    private fun resolveClawEventDetailPayload(call: MethodCall, result: MethodChannel.Result) {
        val deviceUuid = call.argument<String>("deviceId")?.trim().orEmpty()
        val eventId = call.argument<String>("eventId")?.trim().orEmpty()
        resolveClawEventDetailPayloadInternal(
            deviceUuid,
            eventId,
            { payload, _ -> postResultSuccess(result, payload) },
            { code, message -> postResultError(result, code, message) }
        )
    }

    private fun resolveClawEventDetailPayloadInternal(
        deviceUuid: String,
        eventId: String,
        onSuccess: (Map<String, Any?>, ResolvedBaseVideoMsgArgs) -> Unit,
        onFailure: (String, String) -> Unit
    ) {
        // Both arguments must be non-blank after trimming before the event id is parsed.
        if (deviceUuid.isEmpty() || eventId.isEmpty()) {
            TGLog.e(TAG, "resolveClawEventDetailPayload invalid args, deviceUuid=$deviceUuid, eventId=$eventId")
            onFailure("INVALID_ARGS", "deviceId(deviceUuid) and eventId are required")
            return
        }
        val token = EventDetailToken.parse(eventId)
        if (token == null) {
            TGLog.e(TAG, "resolveClawEventDetailPayload invalid eventId=$eventId")
            onFailure("INVALID_EVENT_ID", "unsupported eventId format: $eventId")
            return
        }
        TGLog.d(
            TAG,
            "resolveClawEventDetailPayload start, deviceUuid=$deviceUuid, eventId=$eventId, tag=${token.tag}" +
                ", timestamp=${token.timestampSeconds}"
        )
        // Only the device's existence and channel layout are needed here. The event data itself
        // comes from the parsed token.
        DeviceQuery.querySingleFull(deviceUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxResponse<DeviceItem>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: RxResponse<DeviceItem>) {
                    val deviceItem = t.content
                    if (deviceItem == null) {
                        TGLog.e(TAG, "resolveClawEventDetailPayload device not found, deviceUuid=$deviceUuid")
                        onFailure("DEVICE_NOT_FOUND", "device not found: $deviceUuid")
                        return
                    }
                    val args = ResolvedBaseVideoMsgArgs(deviceUuid, token.timestampSeconds, 0)
                    val payload = mapOf<String, Any?>(
                        "deviceId" to deviceUuid,
                        "eventId" to eventId,
                        "tag" to token.tag,
                        "timestamp" to token.timestampSeconds,
                        "activityType" to resolveTargetActivityType(deviceItem)
                    )
                    onSuccess(payload, args)
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "resolveClawEventDetailPayload query failed, deviceUuid=$deviceUuid: ${e.message}")
                    onFailure("QUERY_DEVICE_FAILED", e.message ?: "query device failed: $deviceUuid")
                }

                override fun onComplete() {}
            })
    }

    /**
     * Uses the cached device unless [forHomePage] is set, in which case the live device is queried
     * with the cached one as fallback.
     */
    private fun resolveDeviceItemByUuid(
        deviceUuid: String,
        forHomePage: Boolean = false,
        onResolved: (DeviceItem) -> Unit,
        onFailure: (String, String) -> Unit
    ) {
        // The snapshot is matched case-insensitively. findDeviceItemByUuid is consulted only when
        // the snapshot has no match.
        val snapshotItem = latestChatDevicesSnapshot.firstOrNull { it.uuid.equals(deviceUuid, ignoreCase = true) }
        val cachedItem = snapshotItem ?: findDeviceItemByUuid(deviceUuid)
        if (cachedItem != null && !forHomePage) {
            onResolved(cachedItem)
            return
        }
        TGLog.d(TAG, "resolveDeviceItemByUuid deviceUuid=$deviceUuid, forHomePage=$forHomePage")
        // The home page query gets only the snapshot item, not the item from findDeviceItemByUuid.
        val source = if (forHomePage) {
            queryChatLiveDevice(deviceUuid, snapshotItem)
        } else {
            DeviceQuery.querySingleFull(deviceUuid)
        }
        source
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxResponse<DeviceItem>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: RxResponse<DeviceItem>) {
                    // A response without content falls back to the cached item. DEVICE_NOT_FOUND
                    // is reported only when neither exists.
                    val deviceItem = t.content ?: cachedItem
                    if (deviceItem != null) {
                        onResolved(deviceItem)
                    } else {
                        onFailure("DEVICE_NOT_FOUND", "device not found: $deviceUuid")
                    }
                }

                override fun onError(e: Throwable) {
                    // Query errors also fall back to the cached item. The error is reported only
                    // when there is none.
                    if (cachedItem != null) {
                        onResolved(cachedItem)
                    } else {
                        onFailure("QUERY_DEVICE_FAILED", e.message ?: "query device failed: $deviceUuid")
                    }
                }

                override fun onComplete() {}
            })
    }

    private fun resolveHostEnvName(context: Context): String {
        val raw = PreferenceUtil.getString(context, "com.tg.app.SP_PRE_CHOSE_API_ENV", "")
            ?.trim()
            .orEmpty()
        // A blank or unset value means "PRODUCT". " test " becomes "TEST".
        return if (raw.isNotEmpty()) {
            raw.uppercase(Locale.ROOT)
        } else {
            "PRODUCT"
        }
    }

    private fun resolveTargetActivityType(deviceItem: DeviceItem): String {
        return when {
            // The first matching branch wins, so a device that supports multi channels and is also
            // vertical reports "double".
            DeviceItemHelper.supportMultiChannels(deviceItem) -> "double"
            DeviceItemHelper.supportThreeWayChannels(deviceItem) -> "three"
            DeviceItemHelper.supportFourWayChannels(deviceItem) -> "four"
            DeviceItemHelper.isVerticalDevice(deviceItem) -> "vertical"
            else -> "single"
        }
    }

    private fun syncLastChatAccountSnapshot(context: Context) {
        lastChatAccountSnapshot = buildChatAccountSnapshot(context)
    }

    private fun toDeviceScreenshotOssToken(raw: Map<String, Any?>): DeviceScreenshotOssToken? {
        val endPoint = readFirstString(raw, "endPoint", "endpoint")
        val accessKeyId = readFirstString(raw, "AccessKeyId", "accessKeyId")
        val accessKeySecret = readFirstString(raw, "AccessKeySecret", "accessKeySecret")
        val token = readFirstString(raw, "SecurityToken", "securityToken")
        val bucket = readFirstString(raw, "bucket")
        val rootPath = readFirstString(raw, "rootPath", "root_path")
        // Each field accepts several key spellings.
        val ossId = readFirstString(raw, "ossid", "ossId", "oss_id", "from")

        // All seven fields are required. If any is empty, the whole token is rejected with null.
        if (endPoint.isEmpty() || accessKeyId.isEmpty() || accessKeySecret.isEmpty() ||
            token.isEmpty() || bucket.isEmpty() || rootPath.isEmpty() || ossId.isEmpty()
        ) {
            return null
        }
        return DeviceScreenshotOssToken(
            endPoint,
            accessKeyId,
            accessKeySecret,
            token,
            bucket,
            rootPath,
            ossId
        )
    }

    private fun toMethodChannelMap(json: JSONObject): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        for (key in json.keys) {
            // Values are converted recursively, so nested objects and arrays become plain maps and
            // lists too.
            map[key] = toMethodChannelValue(json[key])
        }
        return map
    }

    /** Converts fastjson objects and arrays into plain maps and lists for the method channel. */
    private fun toMethodChannelValue(value: Any?): Any? {
        return when (value) {
            is JSONObject -> toMethodChannelMap(value)
            is JSONArray -> value.map { toMethodChannelValue(it) }
            else -> value
        }
    }

    /**
     * Builds the device list of [snapshot] off the main thread and sends it to the chat engine,
     * unless a newer snapshot version or another account scope took over meanwhile.
     */
    private fun publishSnapshotDeviceList(context: Context, snapshot: ChatDeviceListSnapshot, version: Long) {
        // The payload is built on the caller's thread, not the main thread.
        val payload = buildChatDeviceListResult(context, snapshot.devices, snapshot)
        mainHandler.post {
            // The check runs on the main thread, so it sees any reset or newer snapshot made after
            // the payload was built. A snapshot from another account scope is also dropped.
            if (version == chatDeviceSnapshotVersion.get() &&
                snapshot.accountScope == currentChatAccountScope(context)
            ) {
                // If no chat engine is cached, the update is dropped without notice.
                FlutterEngineCache.getInstance().get("feature_flutter_chat_engine")?.let { engine ->
                    MethodChannel(engine.dartExecutor.binaryMessenger, CHAT_CHANNEL)
                        .invokeMethod("onDeviceListUpdated", payload)
                }
            }
        }
    }

    /**
     * Builds the given device list off the main thread and sends it to the chat engine,
     * unless a newer snapshot version took over meanwhile.
     */
    private fun publishDeviceList(
        context: Context,
        devices: List<DeviceItem>,
        snapshot: ChatDeviceListSnapshot,
        version: Long
    ) {
        val payload = buildChatDeviceListResult(context.applicationContext, devices, snapshot)
        mainHandler.post {
            // Unlike publishSnapshotDeviceList, this checks only the version and never the account
            // scope.
            if (version == chatDeviceSnapshotVersion.get()) {
                FlutterEngineCache.getInstance().get("feature_flutter_chat_engine")?.let { engine ->
                    MethodChannel(engine.dartExecutor.binaryMessenger, CHAT_CHANNEL)
                        .invokeMethod("onDeviceListUpdated", payload)
                }
            }
        }
    }

    private fun uploadDeviceScreenshotBytes(
        context: Context,
        deviceUuid: String,
        imageBytes: ByteArray,
        token: DeviceScreenshotOssToken,
        onSuccess: (Map<String, Any?>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The upload runs on the io scheduler and both callbacks run on the main thread. The
        // subscription is not kept, so an upload cannot be cancelled.
        io.reactivex.Observable.fromCallable {
            uploadDeviceScreenshotBytesInternal(
                token = token,
                deviceUuid = deviceUuid,
                context = context,
                imageBytes = imageBytes
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Map<String, Any?>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Map<String, Any?>) {
                    onSuccess(t)
                }

                override fun onError(e: Throwable) {
                    logError("uploadDeviceScreenshot upload failed deviceUuid=$deviceUuid", e)
                    onError(e)
                }

                override fun onComplete() {}
            })
    }

}
