package com.brirolin.flutter.engine

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.brirolin.flutter.navigation.ChatDeviceListSnapshot
import com.brirolin.flutter.navigation.FeatureFlutterNavigator
import com.brirolin.flutter.page.FlutterMainFragment
import com.tg.ad.core.common.AdStartupGate
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.AsyncSubject
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * 管理独立 FlutterEngine，供 Fragment 与 [com.brirolin.flutter.navigation.FeatureFlutterNavigator]
 * 的推送生命周期使用；并持有底部 Tab 页面（消息中心 /  AI 聊天 / 我的）的页面标识字符串。
 */
object FeatureFlutterEngineManager {
    private const val ENGINE_ID = "brirolin_feature_engine"

    /** 尽早创建引擎并执行 Dart main。 */
    @JvmStatic
    fun prewarm(context: Context) {
        // FlutterEngine must be created on the main thread.
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on main thread" }
        getOrCreateEngine(context)
    }

    lateinit var flutterEngine: FlutterEngine
        private set
    private lateinit var storageHandler: FlutterFeatureStorageHandler

    @Volatile
    private var chatPageLoaded = false

    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null

    private val chatDeviceSnapshotVersion = AtomicLong(0)
    private var pendingChatDeviceSnapshotResult: MethodChannel.Result? = null
    private var pendingChatDeviceSnapshotVersion: Long = -1
    private var chatDeviceSnapshotDisposable: Disposable? = null
    @Volatile
    private var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()
    @Volatile
    private var standaloneDeviceSnapshot: ChatDeviceListSnapshot? = null
    private var standaloneDeviceRequest: AsyncSubject<ChatDeviceListSnapshot>? = null
    private var standaloneDeviceSubscription: Disposable? = null
    private var standaloneRequestPage: Int = 0

    @Volatile
    private var chatDevicesSnapshotLoading = false

    fun getOrCreateEngine(context: Context): FlutterEngine {
        // The engine is created once per process, and later calls return the same instance.
        if (::flutterEngine.isInitialized) {
            return flutterEngine
        }
        try {
            // An engine already in FlutterEngineCache under this id is reused. The storage handler
            // and channels are still created again for this manager.
            FlutterEngineCache.getInstance().get(ENGINE_ID)?.let {
                flutterEngine = it
                storageHandler = FlutterFeatureStorageHandler(context, flutterEngine)
                registerChannels(context)
                return flutterEngine
            }
        } catch (_: IllegalStateException) {
            // 忽略，走新建引擎分支
        }
        try {
            // The application context keeps the engine from holding an activity. Plugins register
            // automatically, and the engine does not wait for restoration data.
            flutterEngine = FlutterEngine(context.applicationContext, emptyArray(), true, false)
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(
                    io.flutter.FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                    "main",
                ),
            )
            // Caching under ENGINE_ID lets Flutter fragments attach to this engine by id.
            FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)
            storageHandler = FlutterFeatureStorageHandler(context, flutterEngine)
            registerChannels(context)
        } catch (e: Exception) {
            // Any creation failure is rethrown as IllegalStateException, with the cause attached.
            throw IllegalStateException("Failed to create Flutter Engine: ${e.message}", e)
        }
        return flutterEngine
    }

    /**
     * Flutter 主页面会把「AI 聊天」自绘为第一个 Nav 项（onglet_content_message），与底部三 Tab 独立页面并存；
     * 进入该 Tab 时默认加载此标识。再点一次同 Tab 由 [com.brirolin.flutter.page.FlutterMainFragment] 走刷新逻辑。
     */
    const val CHAT_PAGE_IDENTIFIER = "chatPage"
    /** 底部 Tab：消息中心（无设备侧栏）。 */
    const val MESSAGE_PAGE_IDENTIFIER = "messagePage"
    /** 底部 Tab：我的（无设备侧栏）。 */
    const val MINE_PAGE_IDENTIFIER = "minePage"

    private fun registerChannels(context: Context) {
        // Flutter may report that the chat page loaded from a background thread. The flag and the
        // flush run on the main thread, where the rest of the pending-request state is used.
        storageHandler.onChatPageLoadedCallback = { chatRefreshModeSnapshotVersion ->
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                chatPageLoaded = true
                flushPendingChatDeviceSnapshotIfReady()
            }
        }
        // An initialized standalone snapshot is returned at once. Otherwise the Result is parked
        // under a new version and a fetch is started.
        storageHandler.chatDeviceSnapshotProvider = { result ->
            val loadedSnapshot = standaloneDeviceSnapshot
            val isLoading = chatDevicesSnapshotLoading
            val hasPendingSnapshotRequest = loadedSnapshot?.initialized != true
            TGLog.d(
                "FeatureFlutterEngine",
                "chatDeviceSnapshotProvider requested, loading=$isLoading, hasPendingSnapshotRequest=$hasPendingSnapshotRequest, loadedDevices=${
                    loadedSnapshot?.devices?.size ?: 0
                }",
            )
            if (loadedSnapshot?.initialized == true) {
                TGLog.d("FeatureFlutterEngine", "returning existing chat device snapshot to Flutter")
                result.success(loadedSnapshot.toEnvelopeMap())
            } else {
                val version = chatDeviceSnapshotVersion.incrementAndGet()
                val previousPending = pendingChatDeviceSnapshotResult
                val previousPendingVersion = pendingChatDeviceSnapshotVersion
                pendingChatDeviceSnapshotResult = result
                pendingChatDeviceSnapshotVersion = version
                // A newer request replaces the waiting one, so the older Flutter call is answered
                // with null instead of being left unanswered forever. The range check skips the
                // reply when no earlier version was recorded (-1).
                if (previousPending != null && previousPendingVersion in 0 until version) {
                    TGLog.d(
                        "FeatureFlutterEngine",
                        "replacing superseded pending chat device snapshot request, previousVersion=$previousPendingVersion",
                    )
                    previousPending.success(null)
                }

                TGLog.d(
                    "FeatureFlutterEngine",
                    "registered pending chat device snapshot request, version=$version, chatPageLoaded=${chatPageLoaded}",
                )
                requestChatDevicesSnapshot()
            }
        }
        storageHandler.chatDeviceListChannel.setMethodCallHandler { call, result ->
            try {
                when (call.method) {
                    "getChatDeviceList" -> {
                        // The page size is fixed at 10 whatever Flutter sends. Missing flags
                        // default to false, which makes a plain load.
                        getChatDeviceSnapshot(
                            result = result,
                            pageIndex = call.argument<Int>("pageIndex") ?: 1,
                            pageSize = 10,
                            refresh = call.argument<Boolean>("refresh") ?: false,
                            loadMore = call.argument<Boolean>("loadMore") ?: false,
                        )
                    }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("CHAT_DEVICE_LIST_FAILED", e.message, null)
            }
        }
        storageHandler.eventDetailChannel.setMethodCallHandler { call, result ->
            val activity = resolveCurrentActivity()
            if (activity == null) {
                result.error("INVALID_CONTEXT", "Activity context required for event detail", null)
                return@setMethodCallHandler
            }
            try {
                when (call.method) {
                    "openEventList" -> {
                        // The uuid is trimmed, and a blank one is rejected before any lookup.
                        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
                        if (deviceUuid.isEmpty()) {
                            postResultError(result, "INVALID_ARGS", "deviceUuid is required")
                            return@setMethodCallHandler
                        }
                        // The lookup may finish later, so results go through postResult* rather
                        // than straight to the Result.
                        resolveDeviceItemByUuid(
                            deviceUuid,
                            onSuccess = { device ->
                                TGLog.i(
                                    "FeatureFlutterEngine",
                                    "[event-detail] openEventList requested, uuid=${device.uuid.orEmpty()}, displayName=${device.displayName()}",
                                )
                                try {
                                    TGBusiness.getAppModule().openEventList(activity, device)
                                    postResultValue(result, null)
                                } catch (e: Exception) {
                                    postResultError(result, "EVENT_LIST_FAILED", e.message ?: "open detection events failed")
                                }
                            },
                            onError = { code, message -> postResultError(result, code, message) },
                        )
                    }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("EVENT_LIST_FAILED", e.message, null)
            }
        }
        storageHandler.aiCloudRecordingChannel.setMethodCallHandler { call, result ->
            try {
                when (call.method) {
                    "openMessageList" -> openAiCloudStorageMessageList(context, call, result)
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("OPEN_CLOUD_RECORDINGS_FAILED", e.message, null)
            }
        }
        storageHandler.aiCloudStorageServicePurchaseChannel.setMethodCallHandler { call, result ->
            try {
                when (call.method) {
                    "openServicePurchase" -> openAiCloudStorageServicePurchase(context, call, result)
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("OPEN_SERVICE_PURCHASE_FAILED", e.message, null)
            }
        }
        storageHandler.chatPageChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "onChatPageChanged" -> onChatPageChanged(call, result)
                else -> result.notImplemented()
            }
        }
        storageHandler.deviceAddChannel.setMethodCallHandler { call, result ->
            try {
                when (call.method) {
                    "openAddDevice" -> openAddDevice(context, result)
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("ADD_DEVICE_FAILED", e.message, null)
            }
        }
        storageHandler.debugChannel.setMethodCallHandler { call, result ->
            try {
                when (call.method) {
                    "logText" -> {
                        TGLog.i("FeatureFlutterEngine", "[flutter-debug] ${call.argument<String>("message").orEmpty()}")
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("DEBUG_LOG_FAILED", e.message, null)
            }
        }
        storageHandler.aiCloudStorageChannel.setMethodCallHandler { call, result ->
            val activity = resolveCurrentActivity()
            if (activity == null) {
                result.error("INVALID_CONTEXT", "Activity context required for AI cloud storage", null)
                return@setMethodCallHandler
            }
            try {
                when (call.method) {
                    "getAiCloudStorage" -> {
                        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
                        if (deviceUuid.isEmpty()) {
                            postResultError(result, "INVALID_ARGS", "deviceUuid is required")
                            return@setMethodCallHandler
                        }
                        resolveDeviceItemByUuid(
                            deviceUuid,
                            onSuccess = { requestAiCloudStorageStatus(activity, result, deviceUuid, it.deviceCode) },
                            onError = { code, message -> postResultError(result, code, message) },
                        )
                    }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("AI_CLOUD_STORAGE_FAILED", e.message, null)
            }
        }
    }

    private fun requestChatDevicesSnapshot() {
        TGLog.d(
            "FeatureFlutterEngine",
            "[chat-device-load] requestChatDevicesSnapshot invoked, pendingRequested=${pendingChatDeviceSnapshotResult != null}",
        )
        if (pendingChatDeviceSnapshotResult == null) {
            return
        }

        val expectedVersion = pendingChatDeviceSnapshotVersion
        if (expectedVersion < 0) {
            return
        }

        // This flag is only read for logging in the provider.
        chatDevicesSnapshotLoading = true
        TGLog.d(
            "FeatureFlutterEngine",
            "[chat-device-load] query chat devices start, observable=listRequestObservable(1,10) -> /insight/devices, version=$expectedVersion"
        )
        // take(1) keeps only the first emission. An empty stream is turned into an error, so
        // exactly one of the two callbacks always runs.
        val deviceListObservable =
            queryChatDeviceListShared(1, 500)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .switchIfEmpty(Observable.error(IllegalStateException("Empty device response")))
        // Only one snapshot fetch is kept alive. Disposing the previous subscription stops an
        // older response from arriving after a newer request has been registered.
        chatDeviceSnapshotDisposable?.dispose()
        chatDeviceSnapshotDisposable = deviceListObservable
            .subscribe(
                { response ->
                    chatDevicesSnapshotLoading = false
                    chatDeviceSnapshotDisposable = null
                    TGLog.i(
                        "FeatureFlutterEngine",
                        "[chat-device-load] query chat devices success, success=${response.isSuccess}, code=${response.code}, msg=${response.msg}, total=${response.content?.total ?: 0}, devices=${response.content?.devices?.size ?: 0}, version=$expectedVersion"
                    )
                    // A newer provider call has replaced the pending reply since this fetch
                    // started. That call starts its own fetch, so this response is ignored.
                    if (pendingChatDeviceSnapshotVersion != expectedVersion) {
                        return@subscribe
                    }

                    val pendingResult = pendingChatDeviceSnapshotResult

                    // The pending slot is cleared before replying, so a provider call made from
                    // inside the reply registers as a new request rather than reusing this Result.
                    pendingChatDeviceSnapshotResult = null
                    pendingChatDeviceSnapshotVersion = -1

                    if (pendingResult == null) {
                        return@subscribe
                    }

                    try {
                        // A failed flag or missing content is sent to Flutter as an error, and the
                        // cached snapshot is left unchanged.
                        if (!response.isSuccess || response.content == null) {
                            TGLog.w("FeatureFlutterEngine", "device list query returned empty or failed success flag")
                            pendingResult.error(
                                "CHAT_DEVICE_LIST_FAILED",
                                response.suc_msg ?: "Device query failed",
                                null,
                            )
                            return@subscribe
                        }

                        // Both caches are updated before the reply, so the next provider call
                        // returns this page at once.
                        latestChatDevicesSnapshot = response.content?.devices.orEmpty()

                        updateStandaloneDeviceSnapshot(1, response.content)
                        pendingResult.success(ChatDeviceListSnapshot(deviceListResponse = response.content).toEnvelopeMap())
                    } catch (e: Exception) {
                        TGLog.w("FeatureFlutterEngine", "device list chat snapshot failed: ${e.message}")
                        pendingResult.error("CHAT_DEVICE_LIST_FAILED", e.message, null)
                    }
                },
                { error ->
                    chatDevicesSnapshotLoading = false
                    chatDeviceSnapshotDisposable = null
                    if (pendingChatDeviceSnapshotVersion != expectedVersion) {
                        return@subscribe
                    }

                    val pendingResult = pendingChatDeviceSnapshotResult

                    pendingChatDeviceSnapshotResult = null
                    pendingChatDeviceSnapshotVersion = -1

                    TGLog.w("FeatureFlutterEngine", "[chat-device-load] query chat devices error, version=$expectedVersion, error=${error.message}")
                    // The safe call covers the case where the pending slot was already emptied by
                    // a flush.
                    pendingResult?.error("CHAT_DEVICE_LIST_FAILED", error.message, null)
                },
            )
    }

    private fun flushPendingChatDeviceSnapshotIfReady() {
        val pendingResult = pendingChatDeviceSnapshotResult
        // A parked request stays parked until Flutter reports that the chat page has loaded.
        if (!chatPageLoaded) {
            TGLog.d(
                "FeatureFlutterEngine",
                "flushPendingChatDeviceSnapshotIfReady waiting, chatPageLoaded=$chatPageLoaded, hasPendingResult=${pendingResult != null}",
            )
            return
        }

        if (pendingResult == null) {
            TGLog.d("FeatureFlutterEngine", "flushPendingChatDeviceSnapshotIfReady skipped: no pending MethodChannel.Result")
            return
        }

        val snapshotVersion = pendingChatDeviceSnapshotVersion
        // Clearing the pending reply and resetting its version to -1 makes any fetch still running
        // from requestChatDevicesSnapshot fail its version check and drop its response. That way
        // the same Result is never answered twice.
        pendingChatDeviceSnapshotResult = null
        pendingChatDeviceSnapshotVersion = -1
        TGLog.d(
            "FeatureFlutterEngine",
            "flushPendingChatDeviceSnapshotIfReady consuming pending result, version=$snapshotVersion",
        )
        // If no page has been loaded yet, Flutter gets an empty snapshot for the current account.
        // The scope is empty when no activity is held. That snapshot then becomes the cached one.
        val snapshot = standaloneDeviceSnapshot
            ?: emptyDeviceSnapshot(currentActivityRef?.get()?.let { currentChatAccountScope(it) }.orEmpty())
        standaloneDeviceSnapshot = snapshot
        latestChatDevicesSnapshot = snapshot.devices
        pendingResult.success(snapshot.toEnvelopeMap())
    }

    fun currentChatAccountScope(context: Context): String {
        // Returns an empty scope when the holder has no snapshot, and all such cases share the
        // same cache.
        return DemoAkSkHolder.snapshot(context.applicationContext)?.appKey.orEmpty()
    }

    fun getChatDeviceSnapshot(
        result: MethodChannel.Result,
        pageIndex: Int,
        pageSize: Int,
        refresh: Boolean,
        loadMore: Boolean,
    ) {
        // The size is checked before the activity lookup, so a bad size is reported even when no
        // activity is available.
        if (pageSize <= 0) {
            result.error("INVALID_ARGS", "pageSize must be positive", null)
            return
        }
        val context = resolveCurrentActivity()
        if (context == null) {
            result.error("INVALID_CONTEXT", "Activity context required for device list", null)
            return
        }
        val requestObservable = loadStandaloneDevicePage(context, refresh, loadMore)
        requestObservable.subscribe(
            { snapshot -> result.success(snapshot.toEnvelopeMap()) },
            { error ->
                if (error is CancellationException) result.success(null)
                else result.error("CHAT_DEVICE_LIST_FAILED", error.message, null)
            },
        )
    }

    internal fun cancelSharedDeviceListRequests() {
        standaloneDeviceSubscription?.dispose()
        standaloneDeviceSubscription = null
        // Ending the shared subject with a CancellationException answers every waiting
        // getChatDeviceList call with null.
        standaloneDeviceRequest?.onError(CancellationException("Device account changed"))
        standaloneDeviceRequest = null
    }

    private fun loadStandaloneDevicePage(
        context: Context,
        refresh: Boolean,
        loadMore: Boolean,
    ): Observable<ChatDeviceListSnapshot> {
        val accountScope = currentChatAccountScope(context)
        // 账号切换后丢弃旧快照与进行中的请求
        if (standaloneDeviceSnapshot?.accountScope != accountScope) {
            // Both the cached snapshot and the running request belong to the old account and are
            // replaced by an uninitialized snapshot for the new scope.
            cancelSharedDeviceListRequests()
            standaloneDeviceSnapshot = ChatDeviceListSnapshot(accountScope)
        }
        // Not null here, because it was either already set for this scope or assigned just above.
        val snapshot = standaloneDeviceSnapshot!!
        // A plain load returns the cached snapshot without a network call once the first page has
        // loaded.
        if (!refresh && !loadMore && snapshot.initialized) {
            return Observable.just(snapshot)
        }
        val pendingRequest = standaloneDeviceRequest
        if (pendingRequest != null) {
            // 复用进行中的请求；仅在刷新且当前请求不是第一页时取消重来
            if (!refresh || standaloneRequestPage == 1) {
                return pendingRequest.hide()
            }
            standaloneDeviceSubscription?.dispose()
            standaloneDeviceRequest = null
            // The error is raised after the subject is detached, so callers still waiting on the
            // old page get a CancellationException instead of that page's data.
            pendingRequest.onError(CancellationException("Device list refreshed"))
        }
        // loadMore past the last page returns the current snapshot unchanged.
        if (loadMore && snapshot.initialized && !snapshot.hasMore) {
            return Observable.just(snapshot)
        }
        // loadMore continues from the last loaded page, so pageIndex 2 loads page 3. Before
        // anything is loaded it starts at page 1.
        val pageIndex = if (loadMore && snapshot.initialized) snapshot.pageIndex + 1 else 1
        val subject = AsyncSubject.create<ChatDeviceListSnapshot>()
        standaloneDeviceRequest = subject
        standaloneRequestPage = pageIndex
        standaloneDeviceSubscription = queryChatDeviceListShared(pageIndex, 10)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .switchIfEmpty(Observable.error(IllegalStateException("Empty device response")))
            .subscribe(
                { response ->
                    if (standaloneDeviceRequest !== subject || accountScope != currentChatAccountScope(context)) {
                        if (standaloneDeviceRequest === subject) {
                            standaloneDeviceRequest = null
                        }
                        subject.onError(CancellationException("Device account changed"))
                        return@subscribe
                    }
                    standaloneDeviceRequest = null
                    val content = response.content
                    if (!response.isSuccess || content == null) {
                        subject.onError(IllegalStateException(response.errorMsg ?: "Device query failed"))
                        return@subscribe
                    }
                    // Page 1 replaces the list. Later pages are merged onto the devices of the
                    // snapshot taken when this request started.
                    val previousDevices = if (pageIndex == 1) emptyList() else snapshot.devices
                    val mergedDevices = mergeChatDevices(previousDevices, content.devices.orEmpty())
                    // If the server omits total, the merged count is used as the total, and a
                    // negative total becomes 0.
                    val total = (content.total ?: mergedDevices.size).coerceAtLeast(0)
                    // There are more pages only if this page returned devices and fewer than total
                    // are loaded. For example, total 25 with 20 merged gives true, while an empty
                    // page always gives false.
                    val hasMore = content.devices.orEmpty().isNotEmpty() && mergedDevices.size < total
                    val adEnabled = AdStartupGate.isEnabled()
                    val nextRevision = ChatDeviceListSnapshot.nextRevision()
                    // 已重新出现在列表中的设备不再记为已移除
                    val remainingRemovedUuids = snapshot.removedDeviceUuids.filter { removedUuid ->
                        mergedDevices.none { it.uuid.equals(removedUuid, ignoreCase = true) }
                    }
                    // The first three arguments are positional, in the order accountScope,
                    // devices, total.
                    val updatedSnapshot = snapshot.copy(
                        snapshot.accountScope,
                        mergedDevices,
                        total,
                        pageIndex,
                        initialized = true,
                        hasMore = hasMore,
                        revision = nextRevision,
                        removedDeviceUuids = remainingRemovedUuids,
                        adEnabled = adEnabled,
                    )
                    standaloneDeviceSnapshot = updatedSnapshot
                    latestChatDevicesSnapshot = mergedDevices
                    // This advances the counter shared with the provider, so a later pending
                    // snapshot request gets a version above any issued before this page arrived.
                    chatDeviceSnapshotVersion.incrementAndGet()
                    subject.onNext(updatedSnapshot)
                    subject.onComplete()
                },
                { error ->
                    if (standaloneDeviceRequest === subject) {
                        standaloneDeviceRequest = null
                    }
                    subject.onError(error)
                },
            )
        // hide() keeps callers from pushing values into the subject. AsyncSubject replays its
        // single final value to late subscribers.
        return subject.hide()
    }

    private fun logToNative(tag: String, message: String) {
        val resolvedTag = tag.ifEmpty { "FeatureFlutterEngine" }
        // Page-return traces are logged at info level, and everything else at debug.
        if (resolvedTag == "FeatureFlutterEngine" && message.startsWith("[chat-page-return]")) {
            TGLog.i(resolvedTag, message)
            return
        }
        TGLog.d(resolvedTag, message)
    }

    internal fun matchEventMessage(
        items: List<MessageDataBean.ItemsBean>,
        deviceUuid: String?,
        urlKeyword: String,
        token: EventDetailToken,
    ): MessageDataBean.ItemsBean? {
        // A blank deviceUuid matches only items whose uuid is also blank after trimming.
        val normalizedUuid = deviceUuid?.trim().orEmpty()
        val tag = token.tag.trim()
        val timestampSeconds = token.timestampSeconds
        // 优先按 uuid + tag 匹配，取开始时间最接近的一条
        items.asSequence()
            .filter { item ->
                item.uuid?.trim().orEmpty() == normalizedUuid &&
                    item.tag?.trim().orEmpty().equals(tag, ignoreCase = true)
            }
            .minByOrNull { item ->
                if (item.startTs > 0L) abs(item.startTs - timestampSeconds) else Long.MAX_VALUE / 4
            }
            ?.let { return it }
        // 其次按 uuid + 开始时间精确匹配
        items.firstOrNull { item ->
            item.uuid?.trim().orEmpty() == normalizedUuid && item.startTs == timestampSeconds
        }?.let { return it }
        // 最后按 uuid + url 包含关键字匹配
        return items.firstOrNull { item ->
            item.uuid?.trim().orEmpty() == normalizedUuid && item.url?.contains(urlKeyword) == true
        }
    }

    private fun mergeChatDevices(existing: List<DeviceItem>, incoming: List<DeviceItem>): List<DeviceItem> {
        // 按 uuid（忽略大小写）去重，无 uuid 时按 id；后出现的覆盖先出现的
        val merged = LinkedHashMap<String, DeviceItem>()
        for (item in existing + incoming) {
            // Locale.US gives the same lowercase key whatever the device locale is.
            val normalizedUuid = item.uuid.orEmpty().trim().lowercase(Locale.US)
            // The "uuid:" and "id:" prefixes stop an id from clashing with a uuid. LinkedHashMap
            // keeps each key at its first position but stores the later item. For example,
            // existing [A, B] and incoming [b, C], where b is B's uuid in lower case, merge to [A,
            // b, C].
            merged[if (normalizedUuid.isNotEmpty()) "uuid:$normalizedUuid" else "id:${item.id}"] = item
        }
        return merged.values.toList()
    }

    private fun onChatPageChanged(call: MethodCall, result: MethodChannel.Result) {
        // Arguments that are not a map leave every value null, which fails validation below.
        val args = call.arguments as? Map<*, *>
        val durationValue = args?.get("durationMilliseconds")
        val legacyValue = args?.containsKey("durationSeconds")
        val fromPageRaw = args?.get("fromPage")
        val returnPageRaw = args?.get("returnPage")
        TGLog.i(
            "FeatureFlutterEngine",
            "received onChatPageChanged, durationMilliseconds=$durationValue, legacySeconds=$legacyValue, fromPage=$fromPageRaw, returnPage=$returnPageRaw"
        )
        // Flutter's standard codec sends integers that fit in 32 bits as Int and larger ones as
        // Long, so both types are accepted. Any other type counts as missing.
        val durationMilliseconds = when (durationValue) {
            is Long -> durationValue
            is Int -> durationValue.toLong()
            else -> null
        }
        val fromPage = (fromPageRaw as? String)?.trim().orEmpty()
        val returnPage = (returnPageRaw as? String)?.trim().orEmpty()
        // A negative duration or a blank page name is rejected before any navigation state
        // changes.
        if (durationMilliseconds == null || durationMilliseconds < 0L || fromPage.isEmpty() || returnPage.isEmpty()) {
            result.error("INVALID_ARGS", "Non-negative durationMilliseconds and page names required", null)
            return
        }
        try {
            FeatureFlutterNavigator.onChatPageChanged(
                durationMilliseconds,
                fromPage,
                returnPage,
            )
            // The return is also forwarded to the current activity, but only if it implements
            // BackHost.
            val host = currentActivityRef?.get()
            (host as? FlutterMainFragment.BackHost)?.onChatPageReturned(
                durationMilliseconds,
                fromPage,
                returnPage,
            )
            result.success(null)
        } catch (e: Exception) {
            result.error("PAGE_RETURN_FAILED", e.message, null)
        }
    }

    private fun openAddDevice(context: Context, result: MethodChannel.Result) {
        // The add-device page needs an activity. Without one, nothing opens and an error is
        // returned.
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for add device", null)
            return
        }
        // 打开原生添加设备页
        TGBusiness.getAppModule().gotoScanQrcodeEntryPage(activity)
        result.success(null)
    }

    private fun openAiCloudStorageMessageList(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        if (activity == null) {
            postResultError(result, "INVALID_CONTEXT", "Activity context required")
            return
        }
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        if (deviceUuid.isEmpty()) {
            postResultError(result, "INVALID_ARGS", "deviceUuid is required")
            return
        }
        resolveDeviceItemByUuid(
            deviceUuid,
            onSuccess = { device ->
                try {
                    TGBusiness.getAppModule().openCloudRecordingList(activity, device)
                    postResultValue(result, null)
                } catch (e: Exception) {
                    postResultError(result, "OPEN_CLOUD_RECORDINGS_FAILED", e.message ?: "open cloud recordings failed")
                }
            },
            onError = { code, message -> postResultError(result, code, message) },
        )
    }

    private fun openAiCloudStorageServicePurchase(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        val purchaseUrl = call.argument<String>("url")?.trim().orEmpty()
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        // All three are checked together, so a missing activity is also reported as INVALID_ARGS.
        if (activity == null || deviceUuid.isEmpty() || purchaseUrl.isEmpty()) {
            result.error("INVALID_ARGS", "Activity, deviceUuid and url required", null)
            return
        }
        resolveDeviceItemByUuid(
            deviceUuid,
            onSuccess = { device ->
                TGLog.i(
                    "FeatureFlutterEngine",
                    "[ai-cloud-storage-purchase] openServicePurchase requested, uuid=${device.uuid.orEmpty()}",
                )
                try {
                    TGBusiness.getAppModule().gotoMallPage(activity, purchaseUrl, device)
                    postResultValue(result, null)
                } catch (e: Exception) {
                    postResultError(
                        result,
                        "OPEN_SERVICE_PURCHASE_FAILED",
                        e.message ?: "open service purchase failed",
                    )
                }
            },
            onError = { code, message -> postResultError(result, code, message) },
        )
    }

}
