/*
 * Connects the host app to one cached Flutter chat engine. Traffic runs in both directions.
 * getOrCreateChatEngine builds the engine once and registers handlers on the router and chat_host
 * channels. Those handlers open native pages, load devices and messages, run AI search and report
 * events, replying through MethodChannel.Result. Native code drives Dart over chat_bootstrap for
 * pre-initialization, page-shown and back events, session clearing and device-list pushes. The
 * shared state is an attached activity reference, pre-init flags with a callback queue, a device
 * snapshot, two message caches and the last seen access token. getRecentAiSummaryMessages must
 * fill the cache before openAiSummaryMessage can find a queryKey.
 */
package com.brirolin.flutter

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceItem_
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.ObjectBoxHelper
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.MessageDataBean
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Process-wide singleton. Every field below outlives any single activity, so its state persists
 * until clearChatCache, resetChatRuntimeState or a session clear resets it.
 */
object FeatureFlutterEngineManager {
    private const val TAG = "FeatureFlutterEngine"
    private const val ENV_TEST = "TEST"
    private const val ENV_PRODUCT = "PRODUCT"
    private const val PREFS_NAME = "flutter_prefs"
    /**
     * Key read from the flutter_prefs file by resolveHostEnvName; when it is absent or blank the
     * environment falls back to ENV_PRODUCT.
     */
    private const val PREF_SELECTED_ENV = "com.tg.app.SP_PRE_CHOSE_API_ENV"
    /**
     * Key under which the chat engine sits in FlutterEngineCache; getChatEngineId hands it out so
     * callers can attach to the same cached instance.
     */
    private const val CHAT_ENGINE_ID = "feature_flutter_chat_engine"
    private const val ROUTER_CHANNEL = "router"
    private const val HOST_CHANNEL = "chat_host"

    /**
     * Used here only for native-to-Dart invokeMethod calls; no handler is set on it, so Dart
     * cannot call into native code through this channel.
     */
    private const val BOOTSTRAP_CHANNEL = "chat_bootstrap"

    /**
     * Target passed to onAlarmMsgClick when openAlerts finds no message in its 30-day window.
     */
    private const val PUSH_TARGET_LIVE = 1

    /**
     * Decoded form of an eventId sent by Dart; resolveClawEventDetailPayloadInternal uses the tag
     * as the message_type filter and the timestamp as the centre of a search window.
     */
    data class EventDetailToken(
        val deviceUuid: String,
        val tag: String,
        val timestampSeconds: Long
    ) {
        companion object {
            // eventId format: <deviceUuid>:<tag>:<timestampSeconds>
            fun parse(eventId: String): EventDetailToken? {
                // Splitting on the first and last colon lets the tag itself contain colons.
                // Example: "abc:a:b:1700" gives uuid "abc", tag "a:b", timestamp 1700.
                val firstColon = eventId.indexOf(':')
                val lastColon = eventId.lastIndexOf(':')
                // A leading colon (firstColon 0) or a single colon (lastColon == firstColon)
                // cannot yield three parts, so the id is rejected.
                if (firstColon <= 0 || lastColon <= firstColon) {
                    return null
                }

                val deviceUuid = eventId.substring(0, firstColon).trim()
                val tag = eventId.substring(firstColon + 1, lastColon).trim()
                // A non-numeric or Long-overflowing timestamp makes toLongOrNull return null,
                // which rejects the whole id.
                val timestampSeconds = eventId.substring(lastColon + 1).trim().toLongOrNull() ?: return null
                // Parts are checked after trimming, so "abc: :5" fails on the blank tag. Zero or
                // negative timestamps are refused because they would make a meaningless search
                // window.
                if (deviceUuid.isEmpty() || tag.isEmpty() || timestampSeconds <= 0) {
                    return null
                }

                return EventDetailToken(
                    deviceUuid = deviceUuid,
                    tag = tag,
                    timestampSeconds = timestampSeconds
                )
            }
        }
    }

    /**
     * AUTO, CLOUD and SDCARD come from openClawReplay, openClawCloudReplay and openClawCardReplay.
     * Only AUTO needs the device's cloud storage state to decide the reported resolvedMode.
     */
    enum class PlaybackMode {
        AUTO,
        CLOUD,
        SDCARD
    }

    /**
     * Result of matching an event detail request. It is stored in resolvedBaseVideoMsgArgsCache
     * and handed to launchResolvedEventDetail, where isAiSummary chooses which native page opens.
     */
    data class ResolvedBaseVideoMsgArgs(
        val deviceItem: DeviceItem,
        val eventMessage: MessageDataBean.ItemsBean,
        val isAiSummary: Boolean,
        val targetActivityType: String
    )

    /**
     * Pairs a message with the device it belongs to, so openAiSummaryMessage can open the page
     * from the cache without another query.
     */
    data class CachedAiSummaryMessage(
        val deviceItem: DeviceItem,
        val eventMessage: MessageDataBean.ItemsBean
    )

    /**
     * Total tries for loadChatDeviceListAndNotify: attempt starts at 1 and retries while attempt <
     * 3, giving attempts 1, 2 and 3.
     */
    private const val CHAT_DEVICE_LIST_RETRY_COUNT = 3
    /**
     * Shared delay between device-list retries and between preInitialize retries.
     */
    private const val CHAT_DEVICE_LIST_RETRY_DELAY_MS = 600L

    /**
     * Main-thread handler. It delays retries and carries every postResult* reply back to the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Callbacks waiting for pre-initialization. Every access synchronizes on the list itself;
     * finishPreInitializeCallbacks drains it and resetChatRuntimeState empties it without running
     * them.
     */
    private val preInitializeCallbacks = mutableListOf<Runnable>()

    /**
     * True from the first preInitializeChat until finishPreInitializeCallbacks. While it is set,
     * later callers only queue their callback.
     */
    @Volatile
    private var chatPreInitializeInFlight = false
    @Volatile
    private var chatPreInitializeFinished = false
    /**
     * Filled by queryRecentAiSummaryMessages with keys from buildAiSummaryQueryKey and read by
     * openAiSummaryMessage; each new response replaces the whole content.
     */
    private val aiSummaryMessageCache = ConcurrentHashMap<String, CachedAiSummaryMessage>()
    /**
     * Written by queryEventMessage under keys from buildResolvedQueryKey; emptied by
     * resetChatRuntimeState and clearChatLocalSessionAndCache.
     */
    private val resolvedBaseVideoMsgArgsCache = ConcurrentHashMap<String, ResolvedBaseVideoMsgArgs>()
    /**
     * Raw device list from the last successful loadChatDeviceListAndNotify. An empty list makes
     * searchAiEvents query the devices itself.
     */
    @Volatile
    private var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()

    /**
     * Access token recorded when the engine was created or the session was last cleared. An empty
     * value means no baseline yet, and clearChatCacheIfAccountChanged then adopts the current
     * token.
     */
    @Volatile
    private var lastChatAccessToken: String = ""
    /**
     * Held weakly so a finished activity can still be collected. resolveActivity prefers it over
     * the application context that the channel handlers capture.
     */
    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null

    /**
     * Replaces any earlier reference. Router and host calls that start pages need this unless the
     * handlers were registered with an Activity context.
     */
    fun attachActivity(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }

    fun detachActivity(activity: Activity) {
        // Clears only when the same instance is attached. Example: A attaches, then B attaches,
        // then A detaches; B stays attached.
        if (currentActivityRef?.get() === activity) {
            currentActivityRef?.clear()
            currentActivityRef = null
        }
    }

    /**
     * Returns the cached engine when present. Otherwise it builds one against the application
     * context, so neither the engine nor the handler lambdas hold an activity.
     */
    fun getOrCreateChatEngine(context: Context): FlutterEngine {
        val appContext = context.applicationContext
        val cached = FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)
        if (cached != null) {
            return cached
        }
        // Sets the baseline that clearChatCacheIfAccountChanged compares against; this happens
        // only when a new engine is built.
        lastChatAccessToken = getAccessToken(appContext)

        val flutterEngine = FlutterEngine(appContext)
        // The initial route must be set before executeDartEntrypoint, because Dart reads it when
        // the entrypoint starts.
        flutterEngine.navigationChannel.setInitialRoute("/chat")
        flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        // Plugins are registered before the custom channels, and both before the engine is
        // published in the cache, so no other caller gets an engine without handlers.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        registerChannels(flutterEngine, appContext)

        // Later calls, clearChatCache and clearChatLocalSessionAndCache all find this same
        // instance through CHAT_ENGINE_ID.
        FlutterEngineCache.getInstance().put(CHAT_ENGINE_ID, flutterEngine)
        return flutterEngine
    }

    /**
     * Once pre-initialization has succeeded, onComplete runs at once on the caller's thread.
     * Otherwise the callback is queued and only the first caller starts the Dart call; every
     * queued callback runs when that call succeeds or runs out of retries.
     */
    fun preInitializeChat(context: Context, onComplete: Runnable?) {
        if (chatPreInitializeFinished) {
            onComplete?.run()
            return
        }
        // A null onComplete still starts initialization; there is just nothing to notify.
        if (onComplete != null) {
            synchronized(preInitializeCallbacks) {
                preInitializeCallbacks.add(onComplete)
            }
        }
        // Check and set of the in-flight flag are not under one lock, so this method is meant to
        // be called from one thread, normally the main thread.
        if (chatPreInitializeInFlight) {
            return
        }
        chatPreInitializeInFlight = true
        val flutterEngine = getOrCreateChatEngine(context)
        // A retry budget of 12 allows up to 13 preInitialize calls spaced 600 ms apart, about 7.2
        // s of delays in total.
        invokeChatPreInitialize(flutterEngine, 12, onComplete)
    }

    /**
     * Tells Dart the chat page is visible, then starts a fresh device load that updates
     * latestChatDevicesSnapshot and pushes onDeviceListUpdated. The engine is created first if
     * missing.
     */
    fun onChatPageShownAndRequestDeviceList(context: Context) {
        val flutterEngine = getOrCreateChatEngine(context)
        TGLog.d(TAG, "onChatPageShownAndRequestDeviceList start, engineHash=${System.identityHashCode(flutterEngine)}")
        // Fire-and-forget: onChatPageShown is sent with no Result, so Dart errors are not seen
        // here.
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, BOOTSTRAP_CHANNEL)
        channel.invokeMethod("onChatPageShown", null)
        loadChatDeviceListAndNotify(flutterEngine, 1)
    }

    /**
     * Asks Dart whether it handled the back press. Only a Boolean true reply reports true. A
     * non-Boolean reply, an error or a missing handler all give false, which tells the caller to
     * do its own back handling.
     */
    fun consumeChatSystemBack(context: Context, onResult: (Boolean) -> Unit) {
        val flutterEngine = getOrCreateChatEngine(context)
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, BOOTSTRAP_CHANNEL)
        channel.invokeMethod("consumeSystemBack", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                onResult(result as? Boolean ?: false)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                TGLog.e(TAG, "consumeChatSystemBack flutter error, code=$errorCode, message=$errorMessage")
                onResult(false)
            }

            override fun notImplemented() {
                TGLog.e(TAG, "consumeChatSystemBack flutter method not implemented")
                onResult(false)
            }
        })
    }

    /**
     * Removes the engine from the cache before destroying it, so no caller can fetch a destroyed
     * instance. It leaves lastChatAccessToken alone; clearChatCacheForAccountChanged refreshes it
     * afterwards.
     */
    fun clearChatCache() {
        val cached = FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)
        if (cached != null) {
            FlutterEngineCache.getInstance().remove(CHAT_ENGINE_ID)
            cached.destroy()
        }
        resetChatRuntimeState()
    }

    /**
     * Compares tokens only; it clears nothing. Example: baseline "" and current "t1" stores "t1"
     * and returns false. Baseline "t1" and current "t2" returns true and keeps "t1" until
     * clearChatCacheForAccountChanged runs.
     */
    fun clearChatCacheIfAccountChanged(context: Context): Boolean {
        val currentToken = getAccessToken(context.applicationContext)
        if (lastChatAccessToken.isEmpty()) {
            lastChatAccessToken = currentToken
            return false
        }
        return lastChatAccessToken != currentToken
    }

    /**
     * Destroys the engine and resets state, then records the new account's token so the next
     * comparison returns false.
     */
    fun clearChatCacheForAccountChanged(context: Context) {
        TGLog.d(TAG, "clearChatCacheIfAccountChanged token changed, clear flutter chat cache")
        clearChatCache()
        // Read after clearChatCache, so a later getOrCreateChatEngine sees the same token and the
        // comparison stays stable.
        lastChatAccessToken = getAccessToken(context.applicationContext)
    }

    /**
     * Static for Java callers. Without an engine it only resets state and the token baseline. With
     * an engine it clears the caches and snapshot, asks Dart to clear its local session, and keeps
     * the engine and pre-init flags so the engine stays usable.
     */
    @JvmStatic
    fun clearChatLocalSessionAndCache(context: Context) {
        TGLog.d(TAG, "clearChatLocalSessionAndCache start")
        val flutterEngine = FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)
        // With no engine there is no Dart session to clear, so the pre-init flags and queued
        // callbacks are also reset here.
        if (flutterEngine == null) {
            TGLog.d(TAG, "clearChatLocalSessionAndCache skip flutter call, engine missing")
            resetChatRuntimeState()
            lastChatAccessToken = getAccessToken(context.applicationContext)
            return
        }
        TGLog.d(TAG, "clearChatLocalSessionAndCache start")
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, BOOTSTRAP_CHANNEL)
        // Caches are emptied before the Dart call, so a handler running before the reply already
        // sees empty state.
        aiSummaryMessageCache.clear()
        resolvedBaseVideoMsgArgsCache.clear()
        latestChatDevicesSnapshot = emptyList()
        // Every reply branch refreshes the token baseline, so it follows the current account
        // whether or not Dart cleared successfully.
        channel.invokeMethod("clearLocalSession", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                TGLog.d(TAG, "clearChatLocalSessionAndCache flutter clearLocalSession success")
                lastChatAccessToken = getAccessToken(context.applicationContext)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                TGLog.e(
                    TAG,
                    "clearChatLocalSessionAndCache flutter clearLocalSession error, code=$errorCode, message=$errorMessage"
                )
                lastChatAccessToken = getAccessToken(context.applicationContext)
            }

            override fun notImplemented() {
                TGLog.e(TAG, "clearChatLocalSessionAndCache flutter clearLocalSession not implemented")
                lastChatAccessToken = getAccessToken(context.applicationContext)
            }
        })
    }

    fun getChatEngineId(): String = CHAT_ENGINE_ID

    /**
     * Returns pre-initialization to its starting state. Queued callbacks are dropped without being
     * run.
     */
    private fun resetChatRuntimeState() {
        chatPreInitializeInFlight = false
        chatPreInitializeFinished = false
        synchronized(preInitializeCallbacks) {
            preInitializeCallbacks.clear()
        }
        aiSummaryMessageCache.clear()
        resolvedBaseVideoMsgArgsCache.clear()
        latestChatDevicesSnapshot = emptyList()
    }

    /**
     * Calls preInitialize on Dart. On success it marks initialization finished, pushes the device
     * list and runs the queued callbacks. On error or notImplemented it retries after 600 ms until
     * retryCount reaches 0; then it still pushes the device list and runs the callbacks but leaves
     * the finished flag false, so a later preInitializeChat tries again.
     */
    private fun invokeChatPreInitialize(
        flutterEngine: FlutterEngine,
        retryCount: Int,
        onComplete: Runnable?
    ) {
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, BOOTSTRAP_CHANNEL)
        channel.invokeMethod("preInitialize", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // Set before the callbacks run, so a callback calling preInitializeChat again
                // completes immediately instead of queuing.
                chatPreInitializeFinished = true
                loadChatDeviceListAndNotify(flutterEngine, 1)
                finishPreInitializeCallbacks()
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                TGLog.e(TAG, "chat_bootstrap.preInitialize error: $errorCode / $errorMessage")
                // The countdown goes 12, 11, … 0; the call made with 0 that fails again ends the
                // retries.
                if (retryCount <= 0) {
                    loadChatDeviceListAndNotify(flutterEngine, 1)
                    finishPreInitializeCallbacks()
                    return
                }
                // The same engine instance is reused for the retry even if clearChatCache has run
                // in between.
                mainHandler.postDelayed({
                    invokeChatPreInitialize(flutterEngine, retryCount - 1, onComplete)
                }, CHAT_DEVICE_LIST_RETRY_DELAY_MS)
            }

            override fun notImplemented() {
                TGLog.e(TAG, "chat_bootstrap.preInitialize not implemented")
                if (retryCount <= 0) {
                    loadChatDeviceListAndNotify(flutterEngine, 1)
                    finishPreInitializeCallbacks()
                    return
                }
                mainHandler.postDelayed({
                    invokeChatPreInitialize(flutterEngine, retryCount - 1, onComplete)
                }, CHAT_DEVICE_LIST_RETRY_DELAY_MS)
            }
        })
    }

    /**
     * Loads all devices on an io thread and delivers on the main thread. Success stores the
     * snapshot and pushes the list to Dart. After the third failure an empty list is pushed so
     * Dart is not left waiting, and the snapshot is left as it was.
     */
    private fun loadChatDeviceListAndNotify(flutterEngine: FlutterEngine, attempt: Int) {
        TGLog.d(TAG, "loadChatDeviceListAndNotify start, attempt=$attempt")
        DeviceQuery.queryMultipleFull(1, 10_000, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<DeviceItem>> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(deviceItems: List<DeviceItem>) {
                    TGLog.d(
                        TAG,
                        "loadChatDeviceListAndNotify success, attempt=$attempt, rawCount=${deviceItems.size}"
                    )
                    // The unfiltered list is kept; searchAiEvents applies its own AI-summary
                    // filter to it later.
                    latestChatDevicesSnapshot = deviceItems
                    notifyChatDeviceListUpdated(flutterEngine, buildChatDeviceListResult(deviceItems))
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "loadChatDeviceListAndNotify failed, attempt=$attempt", e)
                    // Example: failure on attempt 1 schedules attempt 2, failure on 2 schedules 3,
                    // and failure on 3 falls through to the empty push.
                    if (attempt < CHAT_DEVICE_LIST_RETRY_COUNT) {
                        mainHandler.postDelayed({
                            loadChatDeviceListAndNotify(flutterEngine, attempt + 1)
                        }, CHAT_DEVICE_LIST_RETRY_DELAY_MS)
                        return
                    }
                    notifyChatDeviceListUpdated(flutterEngine, mapOf("devices" to emptyList<Map<String, Any?>>()))
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Sends the payload unchanged as onDeviceListUpdated with no Result. The device count is read
     * only for the log; a payload without a devices list logs 0.
     */
    private fun notifyChatDeviceListUpdated(
        flutterEngine: FlutterEngine,
        payload: Map<String, Any?>
    ) {
        val devices = payload["devices"] as? List<*>
        TGLog.d(TAG, "notifyChatDeviceListUpdated dispatch, deviceCount=${devices?.size ?: 0}")
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, BOOTSTRAP_CHANNEL)
        channel.invokeMethod("onDeviceListUpdated", payload)
    }

    /**
     * Clears the in-flight flag, then copies and empties the queue under the lock and runs the
     * copy outside it. A callback can therefore queue a new one without touching the list being
     * iterated. A Throwable from one callback is logged and does not stop the others.
     */
    private fun finishPreInitializeCallbacks() {
        chatPreInitializeInFlight = false
        val callbacks = synchronized(preInitializeCallbacks) {
            val copy = preInitializeCallbacks.toList()
            preInitializeCallbacks.clear()
            copy
        }
        callbacks.forEach { callback ->
            try {
                callback.run()
            } catch (t: Throwable) {
                TGLog.e(TAG, "finishPreInitializeCallbacks failed", t)
            }
        }
    }

    /**
     * Installs handlers for the router and chat_host channels. Both lambdas capture the given
     * context, which resolveActivity falls back to when no activity is attached. A second call
     * replaces the handlers on that engine.
     */
    fun registerChannels(engine: FlutterEngine, context: Context) {
        MethodChannel(engine.dartExecutor.binaryMessenger, ROUTER_CHANNEL)
            .setMethodCallHandler { call, result -> handleRouterCall(context, call, result) }
        MethodChannel(engine.dartExecutor.binaryMessenger, HOST_CHANNEL)
            .setMethodCallHandler { call, result -> handleHostCall(context, call, result) }

    }

    private fun handleRouterCall(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Dispatches navigation requests from Dart by method name. getCapabilities answers a fixed
        // map of supported methods, and an unknown name gets notImplemented.
        when (call.method) {
            "openCamera" -> openCamera(
                context = context,
                deviceUuid = call.argument<String>("deviceUuid"),
                deviceId = call.argument<String>("deviceId"),
                result = result
            )
            "openDeviceList" -> {
                // The device list page needs an Activity; with only an application context Dart
                // gets INVALID_CONTEXT.
                val activity = resolveActivity(context)
                if (activity == null) {
                    result.error("INVALID_CONTEXT", "Activity context required for device list", null)
                } else {
                    TGBusiness.getAppModule().goToDeviceListPage(activity)
                    result.success(null)
                }
            }
            "openAlerts" -> openAlerts(context, result)
            "openClawLive" -> openClawLive(
                context = context,
                call = call,
                result = result
            )
            "openClawReplay" -> openClawReplay(
                context = context,
                call = call,
                result = result
            )
            "openClawEventDetail" -> openClawEventDetail(
                context = context,
                call = call,
                result = result
            )
            "resolveClawEventDetailPayload" -> resolveClawEventDetailPayload(
                call = call,
                result = result
            )
            "openClawCardReplay" -> openClawCardReplay(
                context = context,
                call = call,
                result = result
            )
            "openClawCloudReplay" -> openClawCloudReplay(
                context = context,
                call = call,
                result = result
            )

            "openAddDevice" -> openAddDevice(context, result)

            "getCapabilities" -> result.success(
                mapOf(
                    "openCamera" to true,
                    "openDeviceList" to true,
                    "openAlerts" to true,
                    "openAddDevice" to true,
                    "openClawLive" to true,
                    "openClawEventDetail" to true,
                    "openClawReplay" to true,
                    "openClawCloudReplay" to true,
                    "openClawCardReplay" to true,
                    "resolveClawEventDetailPayload" to true
                )
            )

            else -> result.notImplemented()
        }
    }

    /**
     * Dispatches data, purchase, reporting and config requests from Dart. isOversea always answers
     * false, and logToNative writes to the native log before replying null.
     */
    private fun handleHostCall(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        when (call.method) {
            "openClawServicePurchase" -> openClawServicePurchase(
                context = context,
                call = call,
                result = result
            )
            "openAiSummaryServicePurchase" -> openAiSummaryServicePurchase(
                context = context,
                call = call,
                result = result
            )
            "getDeviceList" -> loadChatDeviceList(result)
            "searchAiEvents" -> handleSearchAiEventsChannelCall(call, result)
            "openAiSummaryMessage" -> openAiSummaryMessage(
                context = context,
                call = call,
                result = result
            )
            "openAiSearchMessage" -> openAiSearchMessage(
                context = context,
                call = call,
                result = result
            )
            "getRecentAiSummaryMessages" -> handleGetRecentAiSummaryMessagesChannelCall(call, result)
            "reportFlutterEvent" -> reportFlutterEvent(
                context = context,
                call = call,
                result = result
            )
            "reportDialogueServiceClick" -> reportDialogueServiceClick(call, result)
            "getHostLanguage" -> result.success(LanguageUtils.getLanguage(context))
            "getHostAppVersion" -> result.success(getAppVersionName(context))
            "getClawRuntimeConfig" -> result.success(buildClawRuntimeConfig(context))
            "isOversea" -> result.success(false)
            "logToNative" -> {
                // Arguments are trimmed; a blank tag falls back to TAG inside logToNative.
                val tag = call.argument<String>("tag")?.trim().orEmpty()
                val message = call.argument<String>("message")?.trim().orEmpty()
                logToNative(tag, message)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Validates the search text, normalizes the requested uuids and resolves the device list. It
     * uses the snapshot when there is one, otherwise a fresh query whose result is not stored back
     * into the snapshot.
     */
    private fun handleSearchAiEventsChannelCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Blank or missing input is rejected before any device or network work.
        val input = call.argument<String>("input")?.trim().orEmpty()
        if (input.isEmpty()) {
            result.error("INVALID_ARGS", "input is required", null)
            return
        }

        // Entries are trimmed, blanks dropped and duplicates merged. An empty set means every
        // AI-summary-enabled device is searched.
        val requestedUuids = call.argument<List<String>>("uuids")
            .orEmpty()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
        TGLog.d(
            TAG,
            "searchAiEvents start, inputLength=${input.length}, requestedUuidCount=${requestedUuids.size}"
        )
        // A non-empty snapshot is used as-is even if devices changed since it was taken.
        val cachedDevices = latestChatDevicesSnapshot
        if (cachedDevices.isNotEmpty()) {
            dispatchAiSearchWithDeviceSnapshot(
                input = input,
                requestedUuids = requestedUuids,
                devices = cachedDevices,
                result = result
            )
            return
        }

        DeviceQuery.queryMultipleFull(1, 10_000, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<DeviceItem>> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(deviceItems: List<DeviceItem>) {
                    dispatchAiSearchWithDeviceSnapshot(
                        input = input,
                        requestedUuids = requestedUuids,
                        devices = deviceItems,
                        result = result
                    )
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "searchAiEvents load devices failed", e)
                    result.error("LOAD_DEVICE_LIST_FAILED", e.message ?: "load device list failed", null)
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Reads paging arguments and loads all devices, then hands them to
     * queryRecentAiSummaryMessages. A device load failure replies LOAD_DEVICE_LIST_FAILED.
     */
    private fun handleGetRecentAiSummaryMessagesChannelCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // A missing offset becomes 0 and a negative one is raised to 0.
        val offset = (call.argument<Number>("offset")?.toInt() ?: 0).coerceAtLeast(0)
        // A missing limit becomes 5, and any value is clamped to 1..20. Example: 50 becomes 20,
        // and -3 becomes 1.
        val limit = (call.argument<Number>("limit")?.toInt() ?: 5).coerceIn(1, 20)
        DeviceQuery.queryMultipleFull(1, 10_000, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<DeviceItem>> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(deviceItems: List<DeviceItem>) {
                    queryRecentAiSummaryMessages(
                        deviceItems = deviceItems,
                        offset = offset,
                        limit = limit,
                        result = result
                    )
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "loadChatDeviceList failed", e)
                    result.error("LOAD_DEVICE_LIST_FAILED", e.message ?: "load device list failed", null)
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Narrows devices to those with AI summary enabled, then to the requested uuids if any, and
     * produces a trimmed, non-empty, distinct uuid list for the search request.
     */
    private fun dispatchAiSearchWithDeviceSnapshot(
        input: String,
        requestedUuids: Set<String>,
        devices: List<DeviceItem>,
        result: MethodChannel.Result
    ) {
        val eligibleDevices = devices.filter { DeviceItemHelper.isAiSummaryServiceEnabled(it) }
        // Example: devices u1 (enabled), u2 (enabled), u3 (disabled) with requested {u2, u3} give
        // ["u2"]; u3 is dropped by the enabled filter.
        val targetDevices = if (requestedUuids.isEmpty()) {
            eligibleDevices
        } else {
            eligibleDevices.filter { requestedUuids.contains(it.uuid?.trim().orEmpty()) }
        }
            .mapNotNull { it.uuid?.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        TGLog.d(
            TAG,
            "searchAiEvents resolved devices from snapshot, total=${devices.size}, aiEnabled=${eligibleDevices.size}, used=${targetDevices.size}"
        )

        // With no target device the reply is an empty conversation (id 0, blank message, no
        // events) and no HTTP request is made.
        if (targetDevices.isEmpty()) {
            postResultValue(
                result = result,
                payload = mapOf(
                    "conversationId" to 0L,
                    "message" to "",
                    "events" to emptyList<Map<String, Any?>>()
                )
            )
            return
        }

        queryAiSearchEvents(input, targetDevices, result)
    }

    /**
     * A uuid takes priority and is resolved locally, then remotely. Only without a uuid is
     * deviceId used, and that lookup is local only. Both misses reply DEVICE_NOT_FOUND.
     */
    private fun openCamera(
        context: Context,
        deviceUuid: String?,
        deviceId: String?,
        result: MethodChannel.Result
    ) {
        if (!deviceUuid.isNullOrEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid = deviceUuid,
                onSuccess = { deviceItem ->
                    openCameraWithDeviceItem(context, deviceItem, result)
                },
                onError = { errorCode, errorMessage ->
                    postResultError(result, errorCode, errorMessage)
                }
            )
            return
        }

        // Reached only when deviceUuid is null or empty, so the message shows that argument as
        // given.
        if (deviceId.isNullOrEmpty()) {
            TGLog.e(TAG, "openCamera invalid args, deviceUuid=$deviceUuid, deviceId=$deviceId")
            result.error(
                "DEVICE_NOT_FOUND",
                "device not found for uuid: $deviceUuid, deviceId: $deviceId",
                null
            )
            return
        }

        // A non-numeric deviceId makes findDeviceItemById return null and lands in the same
        // DEVICE_NOT_FOUND reply.
        val deviceItem = findDeviceItemById(deviceId)
        if (deviceItem == null) {
            TGLog.e(TAG, "openCamera device not found by deviceId=$deviceId")
            result.error(
                "DEVICE_NOT_FOUND",
                "device not found for uuid: $deviceUuid, deviceId: $deviceId",
                null
            )
            return
        }

        openCameraWithDeviceItem(context, deviceItem, result)
    }

    /**
     * Opens the camera page with the handler's context, not resolveActivity. The reply is posted
     * through mainHandler and echoes the device's uuid and id; an exception while launching
     * becomes OPEN_CAMERA_FAILED.
     */
    private fun openCameraWithDeviceItem(
        context: Context,
        deviceItem: DeviceItem,
        result: MethodChannel.Result
    ) {
        try {
            TGBusiness.getAppModule().openCameraDevice(context, 1, deviceItem)
            postResultSuccess(
                result = result,
                payload = mapOf(
                    "deviceUuid" to deviceItem.uuid,
                    "deviceId" to deviceItem.id.toString()
                )
            )
        } catch (e: Exception) {
            Log.e(TAG, "openCamera failed: $e")
            postResultError(result, "OPEN_CAMERA_FAILED", e.message ?: "open camera failed")
        }
    }

    /**
     * Needs an Activity. It picks a device from the uuid; if uuid resolution fails, it uses the
     * first local device that supports AI summary. Without a uuid it tries deviceId locally, then
     * the same first supporting device, and otherwise replies DEVICE_NOT_FOUND.
     */
    private fun openAiSummaryServicePurchase(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for ai sentry service jump", null)
            return
        }

        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()

        // When a uuid is present, deviceId is ignored even if it would match.
        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid = deviceUuid,
                onSuccess = { deviceItem ->
                    openAiSummaryServiceWithDeviceItem(activity, result, deviceItem)
                },
                onError = { _, _ ->
                    val fallbackDeviceItem = findFirstAiSummaryServiceDeviceItem()
                    if (fallbackDeviceItem != null) {
                        openAiSummaryServiceWithDeviceItem(activity, result, fallbackDeviceItem)
                    } else {
                        result.error("DEVICE_NOT_FOUND", "ai sentry service device not found", null)
                    }
                }
            )
            return
        }

        // The deviceId lookup is local only; no remote query is made for it.
        val deviceItem = if (deviceId.isNotEmpty()) findDeviceItemById(deviceId) else null
        if (deviceItem != null) {
            openAiSummaryServiceWithDeviceItem(activity, result, deviceItem)
            return
        }

        // The fallback picks a device that supports AI summary, whether or not the service is
        // enabled on it.
        val fallbackDeviceItem = findFirstAiSummaryServiceDeviceItem()
        if (fallbackDeviceItem != null) {
            openAiSummaryServiceWithDeviceItem(activity, result, fallbackDeviceItem)
            return
        }

        result.error("DEVICE_NOT_FOUND", "ai sentry service device not found", null)
    }

    /**
     * Opens the AI summary service page for the chosen device and replies null. Any exception from
     * the app module becomes OPEN_AI_SENTRY_SERVICE_FAILED.
     */
    private fun openAiSummaryServiceWithDeviceItem(
        activity: Activity,
        result: MethodChannel.Result,
        deviceItem: DeviceItem
    ) {
        try {
            TGBusiness.getAppModule().openAiCloudServicePage(
                activity,
                deviceItem,
                "CLOUD_SERVICE_AI_SUMMARY",
                ""
            )
            result.success(null)
        } catch (e: Exception) {
            TGLog.e(TAG, "openAiSummaryServicePurchase failed: ${e.message}")
            result.error(
                "OPEN_AI_SENTRY_SERVICE_FAILED",
                e.message ?: "open ai sentry service failed",
                null
            )
        }
    }

    /**
     * Answers getDeviceList with a fresh device load. Unlike loadChatDeviceListAndNotify it
     * neither retries nor updates latestChatDevicesSnapshot.
     */
    private fun loadChatDeviceList(result: MethodChannel.Result) {
        DeviceQuery.queryMultipleFull(1, 10_000, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<DeviceItem>> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(deviceItems: List<DeviceItem>) {
                    postResultSuccess(
                        result = result,
                        payload = buildChatDeviceListResult(deviceItems)
                    )
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "loadChatDeviceList failed", e)
                    result.error("LOAD_DEVICE_LIST_FAILED", e.message ?: "load device list failed", null)
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Posts the search text and uuid list to the AI search endpoint. It maps each returned event
     * into a flat map for Dart and replies with conversation id, AI message and events; a failed
     * response becomes AI_SEARCH_FAILED.
     */
    private fun queryAiSearchEvents(
        input: String,
        uuids: List<String>,
        result: MethodChannel.Result
    ) {
        val params = hashMapOf<String, Any?>(
            "input" to input,
            "uuids" to uuids
        )
        TGLog.d(TAG, "searchAiEvents request, uuids=${uuids.joinToString(",")}")

        // Every reply from this callback goes through postResultError or postResultValue, so it
        // reaches Dart on the main thread whatever thread runs the callback.
        Http.build()
            .host(CoreApiUrl.TG_HOST)
            .path("/app/ai/search/chat")
            .params(params)
            .post { resp ->
                if (!resp.isSuccess) {
                    TGLog.e(TAG, "searchAiEvents response failed, code=${resp.code}, message=${resp.message}")
                    postResultError(result, "AI_SEARCH_FAILED", resp.message ?: "ai search failed")
                    return@post
                }

                val body = resp.parse(JSONObject::class.java)
                // Fields are read from "data" when present, else from the top-level body.
                val data = body?.getJSONObject("data") ?: body
                // fastjson's getLongValue gives 0 for a missing key, so a response without
                // conversation_id reports 0.
                val conversationId = data?.getLongValue("conversation_id") ?: 0L
                val aiMessage = data?.getString("message").orEmpty()
                val events = data?.getJSONArray("events")
                val list = mutableListOf<Map<String, Any?>>()
                if (events != null) {
                    for (i in 0 until events.size) {
                        // Null entries in events are skipped rather than failing the whole list.
                        val item = events.getJSONObject(i) ?: continue
                        val summary = item.getJSONObject("summary")
                        val tag = item.getJSONObject("tag")
                        // Title falls back in order: summary title, simple description, tag msg.
                        // Example: a blank title with simple_description "Person at door" yields
                        // "Person at door".
                        val title = summary?.getString("title").orEmpty()
                            .ifBlank { summary?.getString("simple_description").orEmpty() }
                            .ifBlank { tag?.getString("msg").orEmpty() }
                        // Description prefers detail_description and falls back to
                        // simple_description; it never uses the tag.
                        val description = summary?.getString("detail_description").orEmpty()
                            .ifBlank { summary?.getString("simple_description").orEmpty() }
                        // The full image wins over the thumbnail; both blank gives an empty
                        // imageUrl.
                        val imageUrl = item.getString("image").orEmpty()
                            .ifBlank { item.getString("thumbnail").orEmpty() }
                        // Missing time becomes 0 and missing can_play becomes false, because
                        // getLongValue and getBooleanValue return defaults for absent keys.
                        list.add(
                            mapOf(
                                "id" to item.getString("id").orEmpty(),
                                "deviceUuid" to resolveAiSearchDeviceUuid(item),
                                "deviceName" to item.getString("device_name").orEmpty(),
                                "time" to item.getLongValue("time"),
                                "title" to title,
                                "description" to description,
                                "imageUrl" to imageUrl,
                                "tag" to tag?.getString("tag").orEmpty(),
                                "tagName" to tag?.getString("name").orEmpty(),
                                "tagMsg" to tag?.getString("msg").orEmpty(),
                                "canPlay" to item.getBooleanValue("can_play")
                            )
                        )
                    }
                }

                TGLog.d(
                    TAG,
                    "searchAiEvents success, conversationId=$conversationId, eventCount=${list.size}"
                )

                postResultValue(
                    result = result,
                    payload = mapOf(
                        "conversationId" to conversationId,
                        "message" to aiMessage,
                        "events" to list
                    )
                )
            }
    }

    /**
     * Opens a message previously returned by getRecentAiSummaryMessages. Checks run in order:
     * queryKey present, Activity available, cache hit. A miss replies MESSAGE_NOT_FOUND, which
     * also happens once a later page has replaced the cache.
     */
    private fun openAiSummaryMessage(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val queryKey = call.argument<String>("queryKey")?.trim().orEmpty()
        if (queryKey.isEmpty()) {
            result.error("INVALID_ARGS", "queryKey is required", null)
            return
        }

        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for ai sentry message jump", null)
            return
        }

        // The key must come from the latest getRecentAiSummaryMessages response; keys from earlier
        // responses are gone after the cache is replaced.
        val cachedMessage = aiSummaryMessageCache[queryKey]
        if (cachedMessage == null) {
            result.error("MESSAGE_NOT_FOUND", "ai sentry message not found for queryKey=$queryKey", null)
            return
        }

        try {
            // The cached bean itself is mutated, so the category and dataType set here stay on it
            // for later opens.
            cachedMessage.eventMessage.category = cachedMessage.deviceItem.category
            cachedMessage.eventMessage.dataType = 3
            TGBusiness.getAppModule().openAiSummaryMessage(
                activity,
                listOf(cachedMessage.eventMessage),
                cachedMessage.eventMessage,
                cachedMessage.deviceItem,
                listOf(cachedMessage.deviceItem),
                ""
            )
            result.success(null)
        } catch (e: Exception) {
            TGLog.e(TAG, "openAiSummaryMessage failed: ${e.message}")
            result.error(
                "OPEN_AI_SENTRY_MESSAGE_FAILED",
                e.message ?: "open ai sentry message failed",
                null
            )
        }
    }

    /**
     * Queries AI-summary messages from the last 30 days across all given devices. It keeps only
     * displayable messages that can be tied to a device, refills aiSummaryMessageCache with them
     * and replies with one map per message. It is internal so other code can reuse it with its own
     * device list.
     */
    internal fun queryRecentAiSummaryMessages(
        deviceItems: List<DeviceItem>,
        offset: Int,
        limit: Int,
        result: MethodChannel.Result
    ) {
        val safeLimit = limit.coerceAtLeast(1)
        // The page number is derived from offset with integer division. Example: offset 10 and
        // limit 5 give page 3; offset 7 and limit 5 give page 2.
        val page = (offset.coerceAtLeast(0) / safeLimit) + 1
        val endTimestamp = System.currentTimeMillis() / 1000L
        // 30 × 24 × 60 × 60 = 2,592,000 seconds before now, floored at 0.
        val startTimestamp = (endTimestamp - 30L * 24L * 60L * 60L).coerceAtLeast(0L)
        // Only positive ids are sent. If none remain, the reply is an empty list and no query is
        // made.
        val deviceIds = deviceItems
            .filter { it.id > 0 }
            .map { it.id.toString() }

        if (deviceIds.isEmpty()) {
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }

        // uuid → device map used when a message carries no device of its own. Blank uuids are
        // skipped, and for duplicate uuids toMap keeps the last device.
        val deviceItemMap = deviceItems
            .mapNotNull { item ->
                val uuid = item.uuid?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                uuid to item
            }
            .toMap()

        // Numbers are sent as strings, and message_type is a one-element list restricting results
        // to AI summaries.
        val params = JSONObject().apply {
            put("device_id", deviceIds.joinToString(","))
            put("start_timestamp", startTimestamp.toString())
            put("end_timestamp", endTimestamp.toString())
            put("page", page.toString())
            put("limit", safeLimit.toString())
            put("message_type", arrayListOf("ai_summary"))
        }
        TGLog.d(
            TAG,
            "getRecentAiSummaryMessages query params=$params, deviceCount=${deviceItems.size}, startTimestamp=$startTimestamp, endTimestamp=$endTimestamp, offset=$offset, limit=$limit, page=$page, safeLimit=$safeLimit"
        )

        DeviceMessageQuery.queryMessages(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MessageDataBean> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(messageDataBean: MessageDataBean) {
                    // has_more may be null; comparing with true turns null into false.
                    val hasMore = messageDataBean.has_more == true
                    // A message is kept only with a non-blank description, image and start_time.
                    // Its device is its own deviceItem, else the device whose uuid equals its
                    // trimmed sourceId; with neither it is dropped. The rest are sorted newest
                    // first by startTs.
                    val items = messageDataBean.items
                        ?.mapNotNull { messageItem ->
                            val description = resolveAiSummaryMessageDescription(messageItem)
                            val imageUrl = resolveAiSummaryMessageImage(messageItem)
                            if (description.isBlank() || imageUrl.isBlank() || messageItem.start_time.isNullOrBlank()) {
                                return@mapNotNull null
                            }

                            val matchedDeviceItem = messageItem.sourceId
                                ?.trim()
                                ?.takeIf { it.isNotEmpty() }
                                ?.let(deviceItemMap::get)

                            CachedAiSummaryMessage(
                                deviceItem = messageItem.deviceItem ?: matchedDeviceItem ?: return@mapNotNull null,
                                eventMessage = messageItem
                            )
                        }
                        ?.sortedByDescending { it.eventMessage.startTs }
                        .orEmpty()

                    // The cache now holds only this response's messages, so keys handed out for
                    // earlier pages stop resolving.
                    aiSummaryMessageCache.clear()
                    items.forEach { item ->
                        val queryKey = buildAiSummaryQueryKey(item.eventMessage)
                        aiSummaryMessageCache[queryKey] = item
                    }
                    TGLog.d(
                        TAG,
                        "getRecentAiSummaryMessages response, cachedCount=${aiSummaryMessageCache.size}, itemCount=${messageDataBean.items?.size ?: 0}, hasMore=$hasMore"
                    )

                    // Every entry repeats the same hasMore flag, so Dart can read it from any
                    // item.
                    postResultValue(
                        result = result,
                        payload = items.map { item ->
                            mapOf(
                                "queryKey" to buildAiSummaryQueryKey(item.eventMessage),
                                "description" to resolveAiSummaryMessageDescription(item.eventMessage),
                                "time" to item.eventMessage.getFormattedTime(),
                                "imageUrl" to resolveAiSummaryMessageImage(item.eventMessage),
                                "hasMore" to hasMore
                            )
                        }
                    )
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "getRecentAiSummaryMessages query failed: ${e.message}")
                    result.error(
                        "GET_AI_SUMMARY_MESSAGES_FAILED",
                        e.message ?: "query ai sentry messages failed",
                        null
                    )
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Needs a deviceUuid and an Activity. It resolves the device, builds a message bean from the
     * call arguments and opens it through the message module. Device lookup errors are replied
     * directly, not through mainHandler.
     */
    private fun openAiSearchMessage(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        if (deviceUuid.isEmpty()) {
            result.error("INVALID_ARGS", "deviceUuid is required", null)
            return
        }

        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for ai search message jump", null)
            return
        }

        resolveDeviceItemByUuid(
            deviceUuid = deviceUuid,
            onSuccess = { deviceItem ->
                try {
                    // Only these fields are filled; everything else keeps the bean's defaults.
                    val eventMessage = MessageDataBean.ItemsBean().apply {
                        uuid = deviceUuid
                        tag = call.argument<String>("tag")?.trim().orEmpty()
                        startTs = call.argument<Number>("time")?.toLong() ?: 0L
                        // time arrives in seconds and is converted to milliseconds. The end is
                        // 30,000 ms later; example time 100 gives 100000 ms and 130000 ms.
                        start_time = DateUtil.getStrToTime(startTs * 1000)
                        end_time = DateUtil.getStrToTime(startTs * 1000 + 30_000)
                        nickname = call.argument<String>("deviceName")?.trim().orEmpty()
                        image_path = call.argument<String>("imageUrl")?.trim().orEmpty()
                        summaryTitle = call.argument<String>("title")?.trim().orEmpty()
                        summaryDesc = call.argument<String>("description")?.trim().orEmpty()
                        // A missing or false canPlay becomes 0.
                        isPay = if (call.argument<Boolean>("canPlay") == true) 1 else 0
                        category = deviceItem.category
                        // Matches the dataType that openAiSummaryMessage sets on cached AI
                        // summaries, but only when the tag is ai_summary (case-insensitive).
                        if ("ai_summary".equals(tag, ignoreCase = true)) {
                            dataType = 3
                        }
                    }

                    TGBusiness.getMessageModule().onMessageItemClick(
                        activity,
                        eventMessage,
                        deviceItem,
                        "",
                        0
                    )
                    result.success(null)
                } catch (e: Exception) {
                    TGLog.e(TAG, "openAiSearchMessage failed: ${e.message}")
                    result.error(
                        "OPEN_AI_SEARCH_MESSAGE_FAILED",
                        e.message ?: "open ai search message failed",
                        null
                    )
                }
            },
            onError = { errorCode, errorMessage ->
                result.error(errorCode, errorMessage, null)
            }
        )
    }

    /**
     * Joins "ai", uuid, tag, startTs and id with underscores, using empty strings for nulls.
     * Example: u1, ai_summary, 1700, 9 gives "ai_u1_ai_summary_1700_9". Parts may contain
     * underscores, so the key is only compared, never split; messages with equal fields share one
     * cache slot.
     */
    private fun buildAiSummaryQueryKey(message: MessageDataBean.ItemsBean): String {
        return listOf(
            "ai",
            message.uuid.orEmpty(),
            message.tag.orEmpty(),
            message.startTs.toString(),
            message.id.orEmpty()
        ).joinToString("_")
    }

    /**
     * summaryDesc if non-blank, else tagMsg if non-blank, else "". A blank result makes
     * queryRecentAiSummaryMessages drop the message.
     */
    private fun resolveAiSummaryMessageDescription(message: MessageDataBean.ItemsBean): String {
        return message.summaryDesc
            ?.takeIf { it.isNotBlank() }
            ?: message.tagMsg
                ?.takeIf { it.isNotBlank() }
            ?: ""
    }

    /**
     * image_path if non-blank, else thumbnail if non-blank, else "". A blank result also drops the
     * message.
     */
    private fun resolveAiSummaryMessageImage(message: MessageDataBean.ItemsBean): String {
        return message.image_path
            ?.takeIf { it.isNotBlank() }
            ?: message.thumbnail
                ?.takeIf { it.isNotBlank() }
            ?: ""
    }

    /**
     * summaryTitle, then tagMsg, then a fixed literal, each used only when non-blank.
     */
    private fun resolveAiSummaryMessageTitle(message: MessageDataBean.ItemsBean): String {
        return message.summaryTitle
            ?.takeIf { it.isNotBlank() }
            ?: message.tagMsg
                ?.takeIf { it.isNotBlank() }
                ?: "AI哨兵"
    }

    /**
     * Maps every device, with no filtering, to string id, uuid, name and five service flags from
     * DeviceItemHelper. The log then counts how many devices have each flag.
     */
    private fun buildChatDeviceListResult(deviceItems: List<DeviceItem>): Map<String, Any> {
        val devices = deviceItems.map { item ->
            val supportsChatClawService = DeviceItemHelper.supportsChatClawService(item)
            val supportsWxClawService = DeviceItemHelper.supportsWxClawService(item)
            val isClawServiceEnabled = DeviceItemHelper.isClawServiceEnabled(item)
            val supportsAiSummaryService = DeviceItemHelper.supportsAiSummaryService(item)
            val isAiSummaryServiceEnabled = DeviceItemHelper.isAiSummaryServiceEnabled(item)
            mapOf(
                "deviceId" to item.id.toString(),
                "deviceUuid" to item.uuid.orEmpty(),
                "deviceName" to item.name.orEmpty(),
                "supportsChatClawService" to supportsChatClawService,
                "supportsWxClawService" to supportsWxClawService,
                "isClawServiceEnabled" to isClawServiceEnabled,
                "supportsAiSummaryService" to supportsAiSummaryService,
                "isAiSummaryServiceEnabled" to isAiSummaryServiceEnabled
            )
        }
        // Counts compare against true, so a flag of any other value is not counted.
        TGLog.d(
            TAG,
            "buildChatDeviceListResult total=${devices.size}, eligible=${devices.count { it["isClawServiceEnabled"] == true }}, aiEnabled=${devices.count { it["isAiSummaryServiceEnabled"] == true }}" +
                ", chatClawSupported=${devices.count { it["supportsChatClawService"] == true }}, wxClawSupported=${devices.count { it["supportsWxClawService"] == true }}"
        )
        return mapOf("devices" to devices)
    }

    /**
     * Card replay forces SDCARD mode; openClawCloudReplay and openClawReplay below force CLOUD and
     * AUTO the same way.
     */
    private fun openClawCardReplay(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        openClawPlayback(
            context = context,
            call = call,
            result = result,
            playbackMode = PlaybackMode.SDCARD
        )
    }

    private fun openClawCloudReplay(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        openClawPlayback(
            context = context,
            call = call,
            result = result,
            playbackMode = PlaybackMode.CLOUD
        )
    }

    private fun openClawReplay(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        openClawPlayback(
            context = context,
            call = call,
            result = result,
            playbackMode = PlaybackMode.AUTO
        )
    }

    /**
     * Resolves the event and then opens it. Any exception while opening, including a missing
     * Activity from launchResolvedEventDetail, replies OPEN_EVENT_DETAIL_FAILED; the resolve
     * payload is sent only after a successful launch.
     */
    private fun openClawEventDetail(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val eventId = call.argument<String>("eventId")?.trim().orEmpty()
        TGLog.d(TAG, "openClawEventDetail deviceId=$deviceId, eventId=$eventId")

        resolveClawEventDetailPayloadInternal(
            deviceId = deviceId,
            eventId = eventId,
            onSuccess = { payload, resolvedArgs ->
                try {
                    launchResolvedEventDetail(context, resolvedArgs)
                    postResultSuccess(result, payload)
                } catch (e: Exception) {
                    TGLog.e(TAG, "openClawEventDetail launch failed: ${e.message}")
                    postResultError(result, "OPEN_EVENT_DETAIL_FAILED", e.message ?: "open event detail failed")
                }
            },
            onError = { errorCode, errorMessage ->
                postResultError(result, errorCode, errorMessage)
            }
        )
    }

    /**
     * Throws when no Activity is available, and the caller turns that into an error reply. An
     * ai_summary message opens the AI summary page with single-item lists; any other message goes
     * through the message module's item click with -1.
     */
    private fun launchResolvedEventDetail(
        context: Context,
        resolvedArgs: ResolvedBaseVideoMsgArgs
    ) {
        val activity = resolveActivity(context)
            ?: throw IllegalStateException("Activity context required for event detail jump")
        val deviceItem = resolvedArgs.deviceItem
        val eventMessage = resolvedArgs.eventMessage
        // The resolved message bean is mutated to carry the device category before either page
        // opens.
        eventMessage.category = deviceItem.category

        if (resolvedArgs.isAiSummary) {
            TGBusiness.getAppModule().openAiSummaryMessage(
                activity,
                listOf(eventMessage),
                eventMessage,
                deviceItem,
                listOf(deviceItem),
                ""
            )
            return
        }

        TGBusiness.getMessageModule().onMessageItemClick(
            activity,
            eventMessage,
            deviceItem,
            "",
            -1
        )
    }

    /**
     * The "deviceId" argument holds a uuid here, so it is passed as deviceUuid. openCamera then
     * resolves it locally, then remotely, and never by numeric id.
     */
    private fun openClawLive(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val deviceUuid = call.argument<String>("deviceId")?.trim().orEmpty()
        TGLog.d(TAG, "openClawLive deviceId(deviceUuid)=$deviceUuid")
        if (deviceUuid.isEmpty()) {
            TGLog.e(TAG, "openClawLive invalid args, empty deviceId(deviceUuid)")
            result.error("INVALID_ARGS", "deviceId(deviceUuid) is required", null)
            return
        }

        openCamera(
            context = context,
            deviceUuid = deviceUuid,
            deviceId = null,
            result = result
        )
    }

    /**
     * Checks for an Activity first, then validates arguments, then resolves the device by uuid.
     * startTime is in seconds, since formatPlaybackTime multiplies it by 1000.
     */
    private fun openClawPlayback(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result,
        playbackMode: PlaybackMode
    ) {
        val activity = resolveActivity(context)
        if (activity == null) {
            TGLog.e(TAG, "openClawPlayback invalid context, playbackMode=$playbackMode")
            result.error("INVALID_CONTEXT", "Activity context required for playback jump", null)
            return
        }

        val deviceUuid = call.argument<String>("deviceId")?.trim().orEmpty()
        // A missing or non-numeric startTime becomes 0 and is rejected by the check below.
        val startTime = call.argument<Number>("startTime")?.toLong() ?: 0L
        TGLog.d(TAG, "openClawPlayback mode=$playbackMode, deviceId=$deviceUuid, startTime=$startTime")
        // Both a non-empty uuid and a positive startTime are required before any lookup.
        if (deviceUuid.isEmpty() || startTime <= 0) {
            TGLog.e(TAG, "openClawPlayback invalid args, playbackMode=$playbackMode, deviceId=$deviceUuid, startTime=$startTime")
            result.error("INVALID_ARGS", "deviceId(deviceUuid) and startTime are required", null)
            return
        }

        resolveDeviceItemByUuid(
            deviceUuid = deviceUuid,
            onSuccess = { deviceItem ->
                openClawPlaybackWithDeviceItem(
                    playbackMode = playbackMode,
                    startTime = startTime,
                    activity = activity,
                    result = result,
                    deviceItem = deviceItem
                )
            },
            onError = { errorCode, errorMessage ->
                postResultError(result, errorCode, errorMessage)
            }
        )
    }

    /**
     * Opens playback with a type string equal to the requested mode. shouldUseCloud only shapes
     * the reported resolvedMode: CLOUD gives "cloud", SDCARD gives "card", and AUTO gives
     * whichever hasCloudStorage answers for the formatted start time.
     */
    private fun openClawPlaybackWithDeviceItem(
        playbackMode: PlaybackMode,
        startTime: Long,
        activity: Activity,
        result: MethodChannel.Result,
        deviceItem: DeviceItem
    ) {
        // For AUTO the device is checked for cloud storage at the local-time string of startTime.
        val shouldUseCloud = when (playbackMode) {
            PlaybackMode.CLOUD -> true
            PlaybackMode.SDCARD -> false
            PlaybackMode.AUTO -> DeviceItemHelper.hasCloudStorage(
                deviceItem,
                formatPlaybackTime(startTime)
            )
        }

        try {
            val playbackType = when (playbackMode) {
                PlaybackMode.CLOUD -> "cloud"
                PlaybackMode.SDCARD -> "sdcard"
                PlaybackMode.AUTO -> "auto"
            }
            TGBusiness.getAppModule().openPlaybackAtTime(
                activity,
                deviceItem,
                startTime,
                playbackType
            )
            // Posted through mainHandler because uuid resolution may have finished on a Rx
            // callback.
            postResultSuccess(
                result = result,
                payload = mapOf(
                    "deviceUuid" to deviceItem.uuid,
                    "deviceId" to deviceItem.id.toString(),
                    "startTime" to startTime,
                    "resolvedMode" to if (shouldUseCloud) "cloud" else "card"
                )
            )
        } catch (e: Exception) {
            TGLog.e(TAG, "openClawPlayback failed: ${e.message}")
            postResultError(result, "OPEN_PLAYBACK_FAILED", e.message ?: "open playback failed")
        }
    }

    /**
     * Needs an Activity. It takes the first locally stored device and checks for any message in
     * the last 30 days. With none it opens the live view; with one, or when the query fails, it
     * opens the device's alarm message list and reports mode "list".
     */
    private fun openAlerts(context: Context, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for alerts", null)
            return
        }

        // This is simply the first device in the box, not one chosen by the user.
        val deviceItem = ObjectBoxHelper.getDeviceItem()?.all?.firstOrNull()
        if (deviceItem == null) {
            result.error("DEVICE_NOT_FOUND", "no local device found for alerts", null)
            return
        }

        // The same 30-day window as queryRecentAiSummaryMessages, but limit "1" only tests whether
        // any message exists.
        val endTimestamp = System.currentTimeMillis() / 1000L
        val startTimestamp = (endTimestamp - 30L * 24L * 60L * 60L).coerceAtLeast(0L)

        val params = JSONObject().apply {
            put("device_id", deviceItem.id.toString())
            put("start_timestamp", startTimestamp.toString())
            put("end_timestamp", endTimestamp.toString())
            put("page", "1")
            put("limit", "1")
        }

        DeviceMessageQuery.queryMessages(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MessageDataBean> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(messageDataBean: MessageDataBean) {
                    // A null or empty items list counts as no message.
                    val hasMessage = messageDataBean.items?.firstOrNull() != null

                    if (!hasMessage) {
                        TGBusiness.getAppModule().onAlarmMsgClick(
                            context,
                            PUSH_TARGET_LIVE,
                            deviceItem,
                            "",
                            ""
                        )
                        result.success(
                            mapOf(
                                "mode" to "live",
                                "deviceUuid" to deviceItem.uuid,
                                "deviceId" to deviceItem.id.toString()
                            )
                        )
                        return
                    }

                    TGBusiness.getAppModule().goToDeviceAlarmMessagePage(activity, deviceItem)
                    result.success(
                        mapOf(
                            "mode" to "list",
                            "deviceUuid" to deviceItem.uuid,
                            "deviceId" to deviceItem.id.toString()
                        )
                    )
                }

                // A failed query still navigates and replies success, so Dart never sees an error
                // from this path.
                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "openAlerts query messages failed: ${e.message}")
                    TGBusiness.getAppModule().goToDeviceAlarmMessagePage(activity, deviceItem)
                    result.success(
                        mapOf(
                            "mode" to "list",
                            "deviceUuid" to deviceItem.uuid,
                            "deviceId" to deviceItem.id.toString()
                        )
                    )
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Opens the QR-code scan entry page for adding a device; the only failure is a missing
     * Activity.
     */
    private fun openAddDevice(context: Context, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for add device", null)
            return
        }

        TGBusiness.getAppModule().gotoScanQrcodeEntryPage(activity)
        result.success(null)
    }

    /**
     * Arguments are read before the Activity check so they appear in the log. Device choice order:
     * uuid (local, then remote), then on uuid failure the first device with a claw service URL,
     * then the raw URL. Without a uuid: local deviceId, then the first service device, then the
     * raw URL.
     */
    private fun openClawServicePurchase(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val activity = resolveActivity(context)
        val fallbackUrl = call.argument<String>("url")?.trim().orEmpty()
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val spm = call.argument<String>("spm")?.trim().orEmpty()
        val eventType = call.argument<String>("eventType")?.trim().orEmpty()

        if (activity == null) {
            TGLog.e(
                TAG,
                "openClawServicePurchase missing activity, fallbackUrl=$fallbackUrl, deviceUuid=$deviceUuid, deviceId=$deviceId"
            )
            result.error("INVALID_CONTEXT", "Activity context required for cloud service jump", null)
            return
        }
        // When a uuid is given, deviceId is used only in the raw-URL fallback.
        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid = deviceUuid,
                onSuccess = { deviceItem ->
                    openClawServicePurchaseWithDeviceItem(
                        result = result,
                        spm = spm,
                        eventType = eventType,
                        activity = activity,
                        fallbackUrl = fallbackUrl,
                        deviceItem = deviceItem,
                        source = "deviceUuid"
                    )
                },
                onError = { _, _ ->
                    val fallbackDeviceItem = findFirstClawServiceDeviceItem()
                    if (fallbackDeviceItem != null) {
                        openClawServicePurchaseWithDeviceItem(
                            result = result,
                            spm = spm,
                            eventType = eventType,
                            activity = activity,
                            fallbackUrl = fallbackUrl,
                            deviceItem = fallbackDeviceItem,
                            source = "firstServiceDevice"
                        )
                    } else {
                        openClawServicePurchaseByRawUrl(
                            activity = activity,
                            url = fallbackUrl,
                            deviceUuid = deviceUuid,
                            deviceId = deviceId,
                            result = result
                        )
                    }
                }
            )
            return
        }

        // The deviceId lookup is local only.
        val deviceItem = if (deviceId.isNotEmpty()) findDeviceItemById(deviceId) else null
        if (deviceItem != null) {
            openClawServicePurchaseWithDeviceItem(
                result = result,
                spm = spm,
                eventType = eventType,
                activity = activity,
                fallbackUrl = fallbackUrl,
                deviceItem = deviceItem,
                source = "deviceId"
            )
            return
        }

        val fallbackDeviceItem = findFirstClawServiceDeviceItem()
        if (fallbackDeviceItem != null) {
            openClawServicePurchaseWithDeviceItem(
                result = result,
                spm = spm,
                eventType = eventType,
                activity = activity,
                fallbackUrl = fallbackUrl,
                deviceItem = fallbackDeviceItem,
                source = "firstServiceDevice"
            )
            return
        }

        openClawServicePurchaseByRawUrl(
            activity = activity,
            url = fallbackUrl,
            deviceUuid = deviceUuid,
            deviceId = deviceId,
            result = result
        )
    }

    /**
     * Uses the device's claw service URL, else the URL from Dart; if both are empty it replies
     * SERVICE_URL_NOT_FOUND. The source string only labels the log.
     */
    private fun openClawServicePurchaseWithDeviceItem(
        result: MethodChannel.Result,
        spm: String,
        eventType: String,
        activity: Activity,
        fallbackUrl: String,
        deviceItem: DeviceItem,
        source: String
    ) {
        val serviceUrl = DeviceItemHelper.getClawServiceUrl(deviceItem)
            .ifEmpty { fallbackUrl }
        if (serviceUrl.isEmpty()) {
            TGLog.e(
                TAG,
                "openClawServicePurchase missing service url, source=$source, deviceUuid=${deviceItem.uuid}, deviceId=${deviceItem.id}"
            )
            result.error("SERVICE_URL_NOT_FOUND", "claw service url not found", null)
            return
        }

        try {
            TGLog.d(
                TAG,
                "openClawServicePurchase open with device, source=$source, url=$serviceUrl, deviceUuid=${deviceItem.uuid}, deviceId=${deviceItem.id}"
            )
            // The five-argument overload is used when either spm or eventType is non-empty;
            // otherwise the three-argument one.
            if (spm.isNotEmpty() || eventType.isNotEmpty()) {
                TGBusiness.getAppModule().openCloudServicePage(
                    activity,
                    deviceItem,
                    serviceUrl,
                    spm,
                    eventType
                )
            } else {
                TGBusiness.getAppModule().openCloudServicePage(activity, deviceItem, serviceUrl)
            }
            result.success(null)
        } catch (e: Exception) {
            TGLog.e(TAG, "openClawServicePurchase failed: ${e.message}")
            result.error("OPEN_CLOUD_SERVICE_FAILED", e.message ?: "open cloud service failed", null)
        }
    }

    /**
     * Last resort with no DeviceItem. It opens the given URL and passes empty uuid and id as null;
     * an empty URL replies SERVICE_URL_NOT_FOUND.
     */
    private fun openClawServicePurchaseByRawUrl(
        activity: Activity,
        url: String,
        deviceUuid: String,
        deviceId: String,
        result: MethodChannel.Result
    ) {
        if (url.isEmpty()) {
            TGLog.e(
                TAG,
                "openClawServicePurchase fallback failed, url empty, deviceUuid=$deviceUuid, deviceId=$deviceId"
            )
            result.error("SERVICE_URL_NOT_FOUND", "claw service url not found", null)
            return
        }

        try {
            TGLog.d(
                TAG,
                "openClawServicePurchase fallback raw url, url=$url, deviceUuid=$deviceUuid, deviceId=$deviceId"
            )
            TGBusiness.getAppModule().openCloudServicePage(
                activity,
                url,
                deviceUuid.ifEmpty { null },
                deviceId.ifEmpty { null }
            )
            result.success(null)
        } catch (e: Exception) {
            TGLog.e(TAG, "openClawServicePurchase fallback failed: ${e.message}")
            result.error("OPEN_CLOUD_SERVICE_FAILED", e.message ?: "open cloud service failed", null)
        }
    }

    /**
     * Reports only two event names. Other names and an empty uuid are skipped silently, and every
     * path replies success, so Dart never gets an error here.
     */
    private fun reportDialogueServiceClick(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val eventName = call.argument<String>("event")?.trim().orEmpty()
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val isSupportedEvent = eventName == "Dialogue_click_Claw" || eventName == "Dialogue_click_WXClaw"
        if (!isSupportedEvent) {
            result.success(null)
            return
        }
        if (deviceUuid.isEmpty()) {
            TGLog.d(TAG, "reportDialogueServiceClick skip empty deviceUuid, event=$eventName")
            result.success(null)
            return
        }

        // Both accepted events are reported under the same service key, with the event name as the
        // distinguishing field.
        UmengEventReporter.getInstance().reportCloudServiceEvent(
            "CLOUD_SERVICE_WX_CLAW",
            "",
            eventName,
            deviceUuid
        )
        TGLog.d(TAG, "reportDialogueServiceClick success, event=$eventName, deviceUuid=$deviceUuid")
        result.success(null)
    }

    /**
     * A missing or blank "from" is ignored with a success reply. Otherwise it reports from and the
     * stored user id under one event name.
     */
    private fun reportFlutterEvent(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val from = call.argument<String>("from")?.trim().orEmpty()
        if (from.isEmpty()) {
            result.success(null)
            return
        }

        // The user id is stored as an int and sent as its decimal string.
        val userId = PreferenceUtil.getInt(
            TGApplicationBase.getApplicationContext(),
            "pre_user_id"
        ).toString()
        val eventParams = HashMap<String, Any?>().apply {
            put("from", from)
            put("userid", userId)
        }
        UmengEventReporter.getInstance().reportMapEvent("flutter_event", eventParams)
        TGLog.d(TAG, "reportFlutterEvent success, from=$from, userId=$userId")
        result.success(null)
    }

    /**
     * Searches a device's messages of the token's tag within ±180 s of the token time and picks
     * one with matchEventMessage. A match is cached under a new query key and passed to onSuccess
     * with its payload. A non-positive device id, no match or a query failure calls onError.
     */
    private fun queryEventMessage(
        deviceItem: DeviceItem,
        eventId: String,
        eventToken: EventDetailToken,
        onSuccess: (Map<String, Any?>, ResolvedBaseVideoMsgArgs) -> Unit,
        onError: (errorCode: String, errorMessage: String) -> Unit
    ) {
        val deviceId = deviceItem.id
        if (deviceId <= 0) {
            TGLog.e(
                TAG,
                "queryEventMessage invalid device id, deviceUuid=${deviceItem.uuid}, deviceId=$deviceId"
            )
            onError("INVALID_DEVICE_ID", "device id is empty for uuid=${deviceItem.uuid}")
            return
        }

        // Example: timestamp 1000 gives a window of 820..1180; timestamp 100 gives 0..280 because
        // the start is floored at 0.
        val startTimestamp = (eventToken.timestampSeconds - 180).coerceAtLeast(0)
        val endTimestamp = eventToken.timestampSeconds + 180

        val params = JSONObject().apply {
            put("device_id", deviceId.toString())
            put("start_timestamp", startTimestamp.toString())
            put("end_timestamp", endTimestamp.toString())
            put("page", "1")
            put("limit", "100")
            put("message_type", arrayListOf(eventToken.tag))
        }
        TGLog.d(TAG, "resolveClawEventDetailPayload queryMessages params=$params")

        // Callers turn onSuccess and onError into replies through postResultSuccess and
        // postResultError, so the reply reaches the main thread.
        DeviceMessageQuery.queryMessages(params).subscribe(object : Observer<MessageDataBean> {
            override fun onSubscribe(d: Disposable) = Unit

            override fun onNext(messageDataBean: MessageDataBean) {
                // items may be null, and orEmpty turns that into no match.
                val matchedMessage = matchEventMessage(
                    items = messageDataBean.items.orEmpty(),
                    deviceUuid = deviceItem.uuid,
                    eventId = eventId,
                    eventToken = eventToken
                )
                if (matchedMessage == null) {
                    TGLog.e(
                        TAG,
                        "queryEventMessage message not found, deviceUuid=${deviceItem.uuid}, eventId=$eventId, tag=${eventToken.tag}, timestamp=${eventToken.timestampSeconds}"
                    )
                    onError(
                        "EVENT_NOT_FOUND",
                        "event message not found for eventId: $eventId"
                    )
                    return
                }

                // The key includes the current time, so resolving the same event twice gives two
                // keys and two cache entries.
                val queryKey = buildResolvedQueryKey(deviceItem.uuid, eventId)
                val resolvedArgs = ResolvedBaseVideoMsgArgs(
                    deviceItem = deviceItem,
                    eventMessage = matchedMessage,
                    isAiSummary = "ai_summary".equals(matchedMessage.tag?.trim(), ignoreCase = true),
                    targetActivityType = resolveTargetActivityType(deviceItem)
                )
                resolvedBaseVideoMsgArgsCache[queryKey] = resolvedArgs
                TGLog.d(
                    TAG,
                    "queryEventMessage matched, queryKey=$queryKey, tag=${matchedMessage.tag}, isAiSummary=${resolvedArgs.isAiSummary}"
                )
                onSuccess(
                    mapOf(
                        "queryKey" to queryKey,
                        "isAiSummary" to resolvedArgs.isAiSummary
                    ),
                    resolvedArgs
                )
            }

            override fun onError(e: Throwable) {
                TGLog.e(
                    TAG,
                    "queryEventMessage query failed: ${e.message}, deviceUuid=${deviceItem.uuid}, eventId=$eventId"
                )
                onError("QUERY_EVENT_FAILED", e.message ?: "query event message failed")
            }

            override fun onComplete() = Unit
        })
    }

    /**
     * Resolves an event without opening any page and replies with the queryKey and isAiSummary
     * flag.
     */
    private fun resolveClawEventDetailPayload(call: MethodCall, result: MethodChannel.Result) {
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val eventId = call.argument<String>("eventId")?.trim().orEmpty()
        resolveClawEventDetailPayloadInternal(
            deviceId = deviceId,
            eventId = eventId,
            onSuccess = { payload, _ ->
                postResultSuccess(result, payload)
            },
            onError = { errorCode, errorMessage ->
                postResultError(result, errorCode, errorMessage)
            }
        )
    }

    /**
     * Validates both arguments, parses eventId, then loads the device remotely by the value in
     * deviceId, which is treated as a uuid. Unlike resolveDeviceItemByUuid, the local store is not
     * checked first.
     */
    private fun resolveClawEventDetailPayloadInternal(
        deviceId: String,
        eventId: String,
        onSuccess: (Map<String, Any?>, ResolvedBaseVideoMsgArgs) -> Unit,
        onError: (errorCode: String, errorMessage: String) -> Unit
    ) {
        if (deviceId.isEmpty() || eventId.isEmpty()) {
            TGLog.e(
                TAG,
                "resolveClawEventDetailPayload invalid args, deviceUuid=$deviceId, eventId=$eventId"
            )
            onError("INVALID_ARGS", "deviceId(deviceUuid) and eventId are required")
            return
        }

        // Parsing rules are in EventDetailToken.parse; any rejected format replies
        // INVALID_EVENT_ID before any query runs.
        val eventToken = EventDetailToken.parse(eventId)
        if (eventToken == null) {
            TGLog.e(TAG, "resolveClawEventDetailPayload invalid eventId=$eventId")
            onError("INVALID_EVENT_ID", "unsupported eventId format: $eventId")
            return
        }

        TGLog.d(
            TAG,
            "resolveClawEventDetailPayload start, deviceUuid=$deviceId, eventId=$eventId, tag=${eventToken.tag}, timestamp=${eventToken.timestampSeconds}"
        )

        DeviceQuery.querySingleFull(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DeviceItem> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(deviceItem: DeviceItem) {
                    queryEventMessage(
                        deviceItem = deviceItem,
                        eventId = eventId,
                        eventToken = eventToken,
                        onSuccess = onSuccess,
                        onError = onError
                    )
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "resolveClawEventDetailPayload query device failed: ${e.message}, eventId=$eventId")
                    onError("DEVICE_NOT_FOUND", e.message ?: "device not found")
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Example: uuid "u1", eventId "u1:motion:1700" and time 5000 ms give
     * "claw_u1_u1:motion:1700_5000". A null uuid leaves an empty segment.
     */
    private fun buildResolvedQueryKey(deviceUuid: String?, eventId: String): String {
        return "claw_${deviceUuid.orEmpty()}_${eventId}_${System.currentTimeMillis()}"
    }

    /**
     * Checks run in this order and the first true one wins, so a device passing several checks
     * gets the earliest type.
     */
    private fun resolveTargetActivityType(deviceItem: DeviceItem): String {
        return when {
            DeviceItemHelper.supportMultiChannels(deviceItem) -> "double"
            DeviceItemHelper.supportThreeWayChannels(deviceItem) -> "three"
            DeviceItemHelper.supportFourWayChannels(deviceItem) -> "four"
            DeviceItemHelper.isVerticalDevice(deviceItem) -> "vertical"
            else -> "single"
        }
    }

    /**
     * Converts seconds to milliseconds and formats in the device's default locale and time zone.
     */
    private fun formatPlaybackTime(timestampSeconds: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date(timestampSeconds * 1000L))
    }

    /**
     * A local hit calls onSuccess synchronously on the caller's thread. A miss queries remotely
     * and calls back on the main thread, with DEVICE_NOT_FOUND on failure.
     */
    private fun resolveDeviceItemByUuid(
        deviceUuid: String,
        onSuccess: (DeviceItem) -> Unit,
        onError: (errorCode: String, errorMessage: String) -> Unit
    ) {
        // The local lookup compares the uuid exactly as passed; callers trim it beforehand.
        val deviceItem = findDeviceItemByUuid(deviceUuid)
        if (deviceItem != null) {
            onSuccess(deviceItem)
            return
        }

        TGLog.d(
            TAG,
            "resolveDeviceItemByUuid local miss, fallback querySingleFull, deviceUuid=$deviceUuid"
        )
        DeviceQuery.querySingleFull(deviceUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DeviceItem> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(deviceItem: DeviceItem) {
                    onSuccess(deviceItem)
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "resolveDeviceItemByUuid query failed, deviceUuid=$deviceUuid", e)
                    onError("DEVICE_NOT_FOUND", e.message ?: "device not found for uuid: $deviceUuid")
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Uses the event's uuid field. If it is blank, it takes the part of the event id before the
     * first colon, the same layout EventDetailToken parses. Example: id "abc:motion:17" gives
     * "abc".
     */
    private fun resolveAiSearchDeviceUuid(event: JSONObject): String {
        return event.getString("uuid")?.trim().orEmpty()
            .ifEmpty { event.getString("id")?.trim().orEmpty().substringBefore(":").trim() }
    }

    /**
     * Three passes, each limited to the device's uuid. First, same tag (case-insensitive) with the
     * startTs nearest the token time. Then, an exact startTs match with any tag. Last, a url
     * containing eventId. Null if all three fail.
     */
    private fun matchEventMessage(
        items: List<MessageDataBean.ItemsBean>,
        deviceUuid: String?,
        eventId: String,
        eventToken: EventDetailToken
    ): MessageDataBean.ItemsBean? {
        val normalizedDeviceUuid = deviceUuid?.trim().orEmpty()
        val tag = eventToken.tag.trim()
        val timestampSeconds = eventToken.timestampSeconds

        // Example: candidates with startTs 990 and 1003 for target 1000 have distances 10 and 3,
        // so 1003 is chosen.
        return items
            .filter { item ->
                item.uuid?.trim().orEmpty() == normalizedDeviceUuid &&
                        item.tag?.trim().orEmpty().equals(tag, ignoreCase = true)
            }
            .minByOrNull { item -> eventDistance(item.startTs, timestampSeconds) }
            ?: items.firstOrNull { item ->
                item.uuid?.trim().orEmpty() == normalizedDeviceUuid &&
                        item.startTs == timestampSeconds
            }
            ?: items.firstOrNull { item ->
                item.uuid?.trim().orEmpty() == normalizedDeviceUuid &&
                        item.url?.contains(eventId) == true
            }
    }

    // Messages without a start time rank behind every timed one
    private fun eventDistance(startTs: Long, timestampSeconds: Long): Long {
        // Example: startTs 1005 against 1000 gives 5; startTs 0 gets the large sentinel distance.
        return if (startTs > 0) abs(startTs - timestampSeconds) else Long.MAX_VALUE / 4
    }

    /**
     * A non-numeric id or a missing device box gives null.
     */
    private fun findDeviceItemById(deviceId: String): DeviceItem? {
        val targetId = deviceId.toLongOrNull() ?: return null
        return ObjectBoxHelper.getDeviceItem()
            ?.query(DeviceItem_.id.equal(targetId))
            ?.build()
            ?.findFirst()
    }

    /**
     * Exact match on uuid in the local ObjectBox store; a missing box gives null.
     */
    private fun findDeviceItemByUuid(deviceUuid: String): DeviceItem? {
        return ObjectBoxHelper.getDeviceItem()
            ?.query(DeviceItem_.uuid.equal(deviceUuid))
            ?.build()
            ?.findFirst()
    }

    /**
     * First device in box order whose claw service URL is non-empty.
     */
    private fun findFirstClawServiceDeviceItem(): DeviceItem? {
        return ObjectBoxHelper.getDeviceItem()
            ?.all
            ?.firstOrNull { deviceItem -> DeviceItemHelper.getClawServiceUrl(deviceItem).isNotEmpty() }
    }

    /**
     * Requires only support for AI summary, not that the service is enabled.
     */
    private fun findFirstAiSummaryServiceDeviceItem(): DeviceItem? {
        return ObjectBoxHelper.getDeviceItem()
            ?.all
            ?.firstOrNull { deviceItem -> DeviceItemHelper.supportsAiSummaryService(deviceItem) }
    }

    /**
     * Builds the config map Dart requests at runtime: access token, user id, auth app id, package
     * name and environment. Environment names containing TEST map to "test", names containing PRE
     * map to "pre", and anything else maps to "prod".
     */
    private fun buildClawRuntimeConfig(context: Context): Map<String, Any?> {
        val hostEnv = resolveHostEnvName(context)
        // The test app id is chosen only when the environment name equals TEST exactly.
        val authAppId = if (hostEnv == ENV_TEST) "YOUR_TEST_AUTH_APP_ID" else "YOUR_AUTH_APP_ID"
        val userId = PreferenceUtil.getInt(
            TGApplicationBase.getApplicationContext(),
            "pre_user_id"
        ).toString()
        val clawEnvironment = when {
            hostEnv.contains(ENV_TEST) -> "test"
            hostEnv.contains("PRE") -> "pre"
            else -> "prod"
        }
        Log.i(TAG, "buildClawRuntimeConfig env=$hostEnv, clawEnvironment=$clawEnvironment, authAppId=$authAppId")
        return mapOf(
            "accessToken" to getAccessToken(context),
            "userId" to userId,
            "authAppId" to authAppId,
            "authPackageName" to context.packageName,
            "environment" to clawEnvironment
        )
    }

    /**
     * Returns the package's versionName, or "" when it is null or the package cannot be found.
     */
    private fun getAppVersionName(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: ""
        } catch (_: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Prefers a non-blank "pre_token" from the flutter_prefs file, then the global TGApp_token
     * object if it is a String. Otherwise it returns "", which clearChatCacheIfAccountChanged
     * treats as no baseline.
     */
    private fun getAccessToken(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val prefToken = prefs.getString("pre_token", null)?.trim().orEmpty()
        if (prefToken.isNotEmpty()) {
            return prefToken
        }

        return (TGApplicationBase.getInstance().getGlobalObject("TGApp_token") as? String)?.trim().orEmpty()
    }

    /**
     * A stored selection is upper-cased with Locale.ROOT, so "test" and "TEST" compare equal; with
     * no selection the result is PRODUCT.
     */
    private fun resolveHostEnvName(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val selectedEnv = prefs.getString(PREF_SELECTED_ENV, null)?.trim().orEmpty()
        if (selectedEnv.isNotEmpty()) {
            return selectedEnv.uppercase(Locale.ROOT)
        }
        return ENV_PRODUCT
    }

    /**
     * Dart's tag is used when non-empty, otherwise this object's TAG.
     */
    private fun logToNative(tag: String, message: String) {
        TGLog.d(tag.ifEmpty { TAG }, message)
    }

    /**
     * Flutter expects Result replies on the platform main thread, so replies from Rx or HTTP
     * callbacks are posted through mainHandler.
     */
    private fun postResultSuccess(
        result: MethodChannel.Result,
        payload: Map<String, Any?>
    ) {
        mainHandler.post {
            result.success(payload)
        }
    }

    /**
     * Same as postResultSuccess but accepts any payload, such as the list returned by
     * queryRecentAiSummaryMessages.
     */
    internal fun postResultValue(
        result: MethodChannel.Result,
        payload: Any?
    ) {
        mainHandler.post {
            result.success(payload)
        }
    }

    /**
     * Error counterpart of the post helpers; details are always null.
     */
    internal fun postResultError(
        result: MethodChannel.Result,
        errorCode: String,
        errorMessage: String
    ) {
        mainHandler.post {
            result.error(errorCode, errorMessage, null)
        }
    }

    /**
     * The attached activity wins. Otherwise the given context is used only if it is an Activity;
     * getOrCreateChatEngine passes the application context, so there this branch yields null.
     */
    private fun resolveActivity(context: Context): Activity? {
        return currentActivityRef?.get() ?: (context as? Activity)
    }
}
