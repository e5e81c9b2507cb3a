package com.brirolin.flutter.engine

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.brirolin.flutter.banner.ChatBannerChannel
import com.brirolin.flutter.navigation.ChatDeviceListSnapshot
import com.brirolin.flutter.navigation.FeatureFlutterNavigator
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.AsyncSubject
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

object FeatureFlutterEngineManager {
    private const val CHAT_ENGINE_ID = "feature_flutter_chat_engine"
    internal val mainHandler = Handler(Looper.getMainLooper())
    private val preInitializeCallbacks = mutableListOf<Runnable>()
    @Volatile
    private var chatPreInitializeInFlight = false
    @Volatile
    var chatPreInitializeFinished: Boolean = false
        private set
    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null
    @Volatile
    private var lastChatAccountSnapshot = ""
    @Volatile
    private var latestChatDevicesSnapshot = emptyList<DeviceItem>()
    private val chatDeviceSnapshotVersion = AtomicLong(0L)
    private var standaloneDeviceRequest: AsyncSubject<ChatDeviceListSnapshot>? = null
    private var standaloneDeviceSubscription: Disposable? = null
    @Volatile
    private var standaloneDeviceSnapshot: ChatDeviceListSnapshot? = null
    private val sharedDeviceRequests = LinkedHashMap<MethodChannel.Result, Disposable>()
    @Volatile
    private var pendingGalleryPermissionResult: MethodChannel.Result? = null
    @Volatile
    private var selectedChatDeviceUuid = ""

    private fun uploadDeviceScreenshotBytesLambda(
        token: DeviceScreenshotOssToken,
        deviceUuid: String,
        context: Context,
        bytes: ByteArray,
    ): Map<String, String> {
        val objectKey = buildDeviceScreenshotObjectKey(token.rootPath, deviceUuid)
        val contentUri = buildDeviceScreenshotContentUri(token.ossId, objectKey)
        val credentialProvider =
            OSSStsTokenCredentialProvider(token.accessKeyId, token.accessKeySecret, token.securityToken)
        val ossClient =
            OSSClient(context.applicationContext, token.endPoint, credentialProvider)
        val putObjectResult =
            ossClient.putObject(PutObjectRequest(token.bucket, objectKey, bytes))
        TGLog.d(
            "FeatureFlutterEngine",
            "uploadDeviceScreenshotBytes result, deviceUuid=$deviceUuid, statusCode=${putObjectResult.statusCode}, requestId=${putObjectResult.requestId}, contentUri=$contentUri, objectKey=$objectKey, sizeBytes=${bytes.size}",
        )
        // Any status other than 200 throws IllegalStateException, so no URIs are returned for a
        // failed upload.
        if (putObjectResult.statusCode != 200) {
            error("oss upload failed: ${putObjectResult.statusCode}")
        }
        // A bare host name would parse with a null host, so an https scheme is added when none is
        // present.
        val endpoint =
            if (token.endPoint.contains("://")) token.endPoint
            else "https://${token.endPoint}"
        val hostName = Uri.parse(endpoint).host
        val httpsUrl =
            Uri.Builder()
                .scheme("https")
                .authority("${token.bucket}.$hostName")
                .path(objectKey)
                .build()
                .toString()
        return mapOf(
            "contentUri" to contentUri,
            "httpsUrl" to httpsUrl,
        )
    }

    fun attachActivity(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }

    fun detachActivity(activity: Activity) {
        // Only the activity that is currently attached can detach itself, so a late detach from an
        // older activity leaves a newer one in place.
        if (currentActivityRef?.get() === activity) {
            currentActivityRef?.clear()
            currentActivityRef = null
        }
    }

    /**
     * 移除并销毁缓存的 Flutter 引擎，然后重置宿主运行态。
     */
    fun clearChatCache() {
        // The engine is removed from the cache before it is destroyed, so no lookup can return a
        // destroyed engine.
        FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)?.let { cachedEngine ->
            FlutterEngineCache.getInstance().remove(CHAT_ENGINE_ID)
            cachedEngine.destroy()
        }
        resetChatRuntimeState()
    }

    fun clearChatCacheForAccountChanged(context: Context) {
        val appContext = context.applicationContext
        val previousSnapshot = lastChatAccountSnapshot
        TGLog.d(
            "FeatureFlutterEngine",
            "clearChatCacheIfAccountChanged account changed, clear flutter chat cache, lastSnapshot=$previousSnapshot, currentSnapshot=${buildChatAccountSnapshot(appContext)}",
        )
        clearChatCache()
        // Records the new account after clearing, so clearChatCacheIfAccountChanged reports no
        // change for it afterwards.
        syncLastChatAccountSnapshot(appContext)
    }

    /**
     * 只判断账号是否变化，不清理缓存；首次调用时记录当前账号摘要。
     */
    fun clearChatCacheIfAccountChanged(context: Context): Boolean {
        val appContext = context.applicationContext
        val currentSnapshot = buildChatAccountSnapshot(appContext)
        // An empty snapshot never counts as a change and is not recorded.
        if (currentSnapshot.isEmpty()) {
            return false
        }
        // The first call with a non-empty snapshot only records it and reports no change.
        if (lastChatAccountSnapshot.isEmpty()) {
            syncLastChatAccountSnapshot(appContext)
            return false
        }
        return lastChatAccountSnapshot != currentSnapshot
    }

    fun currentChatAccountScope(context: Context): String = buildChatAccountSnapshot(context)

    fun getChatEngineId(): String = CHAT_ENGINE_ID

    /**
     * 在主线程查询当前聊天页。
     */
    fun getCurrentChatPage(onResult: (String) -> Unit) {
        // The query is always posted, even from the main thread, so onResult never runs inside
        // this call.
        mainHandler.post {
            getCurrentChatPageLambda(onResult)
        }
    }

    /**
     * 请求 Flutter Host 决定是否消费系统返回键，回调 true 表示已消费。
     */
    fun consumeChatSystemBack(context: Context, onResult: (Boolean) -> Unit) {
        // This creates the engine if none is cached. By contrast, onChatPageHidden only uses an
        // existing engine.
        val engine = getOrCreateChatEngine(context)
        MethodChannel(engine.dartExecutor.binaryMessenger, "chat_bootstrap")
            .invokeMethod("consumeSystemBack", null, ConsumeChatSystemBackHandler(onResult))
    }

    fun getOrCreateChatEngine(context: Context): FlutterEngine {
        val appContext = context.applicationContext
        // A cached engine is returned as is. The account snapshot is only recorded when a new
        // engine is built.
        FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)?.let { cachedEngine ->
            return cachedEngine
        }
        syncLastChatAccountSnapshot(appContext)
        val engine = FlutterEngine(appContext, null, false)
        try {
            engine.navigationChannel.setInitialRoute("/chat")
            registerRequiredChatPlugins(engine)
            registerChannels(engine, appContext)
            engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            // The engine is cached only after the Dart entrypoint has started. On any failure it
            // is destroyed and never cached.
            FlutterEngineCache.getInstance().put(CHAT_ENGINE_ID, engine)
            return engine
        } catch (e: Throwable) {
            engine.destroy()
            throw e
        }
    }

    fun notifyChatDeviceListLoadFailed(message: String?) {
        // This is a no-op when nothing is pending. The request is cleared before onError, so it
        // can only be failed once.
        val request = standaloneDeviceRequest ?: return
        standaloneDeviceRequest = null
        standaloneDeviceSubscription?.dispose()
        request.onError(IllegalStateException(message ?: "load devices failed"))
    }

    /**
     * 聊天页显示时通知 Flutter Host。
     */
    fun onChatPageShown(context: Context) {
        val engine = getOrCreateChatEngine(context)
        TGLog.d("FeatureFlutterEngine", "onChatPageShown start, engineHash=${System.identityHashCode(engine)}")
        val channel = MethodChannel(engine.dartExecutor.binaryMessenger, "chat_bootstrap")
        channel.invokeMethod("onChatPageShown", null, ChatPageShownHandler())
    }

    /**
     * 聊天页隐藏时通知 Flutter Host。
     */
    fun onChatPageHidden(context: Context) {
        // Nothing is sent when no engine is cached, and no engine is created here.
        val engine = FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID) ?: return
        TGLog.d("FeatureFlutterEngine", "onChatPageHidden start, engineHash=${System.identityHashCode(engine)}")
        val channel = MethodChannel(engine.dartExecutor.binaryMessenger, "chat_bootstrap")
        channel.invokeMethod("onChatPageHidden", null)
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
        // 相册权限请求码
        if (requestCode != 532) {
            return false
        }
        // An empty result array, as after a cancelled request, counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        // The pending result is answered at most once and then dropped. The code is still reported
        // as handled when nothing was pending.
        pendingGalleryPermissionResult?.success(granted)
        pendingGalleryPermissionResult = null
        return true
    }

    /**
     * 预初始化 Flutter Host，暂不绑定 Activity。
     */
    fun preInitializeChat(context: Context, onReady: Runnable?) {
        // Once preparation has finished, callers are answered at once. Until then, each callback
        // is queued and only the first call starts preparing the engine.
        if (chatPreInitializeFinished) {
            onReady?.run()
            return
        }
        onReady?.let { callback ->
            synchronized(preInitializeCallbacks) {
                preInitializeCallbacks += callback
            }
        }
        if (chatPreInitializeInFlight) {
            return
        }
        chatPreInitializeInFlight = true
        prepareChatEngine(context, { engine ->
            preInitializeChatLambda(onReady, engine)
        })
    }

    fun prepareChatEngine(
        context: Context,
        onReady: (FlutterEngine) -> Unit,
        onError: (Throwable) -> Unit = {},
    ) {
        val appContext = context.applicationContext
        val action = Runnable {
            prepareChatEngineLambda(appContext, onError, onReady)
        }
        // Engine work always runs on the main thread. It runs inline when the caller is already
        // there, and is posted otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run()
        } else {
            mainHandler.post(action)
        }
    }

    /**
     * Host 提供统一的 Method Channel 通道，Flutter 端统一调用
     */
    fun registerChannels(
        engine: FlutterEngine,
        context: Context,
    ) {
        ChatBannerChannel.registerView(engine)
        MethodChannel(engine.dartExecutor.binaryMessenger, "router")
            .setMethodCallHandler { call, result ->
                registerChannelsLambda0(context, call, result)
            }
        MethodChannel(engine.dartExecutor.binaryMessenger, "chat_host")
            .setMethodCallHandler { call, result ->
                registerChannelsLambda1(context, call, result)
            }
    }

    fun removeChatDevice(context: Context, deviceUuid: String) {
        val normalizedUuid = deviceUuid.trim()
        if (normalizedUuid.isEmpty()) {
            return
        }
        if (selectedChatDeviceUuid.equals(normalizedUuid, ignoreCase = true)) {
            selectedChatDeviceUuid = ""
        }
        val provider = FeatureFlutterNavigator.chatDeviceListProvider
        if (provider != null) {
            val accountScope = currentChatAccountScope(context)
            // The account scope is read now, before the post, rather than when the posted work
            // runs.
            mainHandler.post {
                removeChatDeviceLambda(context, accountScope, provider, normalizedUuid)
            }
            return
        }
        // Without a provider, any pending standalone request is failed. The uuid is added to
        // removedDeviceUuids once; distinct() drops repeats.
        notifyChatDeviceListLoadFailed("Device removed")
        standaloneDeviceSnapshot = standaloneDeviceSnapshot?.let { snapshot ->
            snapshot.copy(removedDeviceUuids = (snapshot.removedDeviceUuids + normalizedUuid).distinct())
        }
        val remainingDevices = latestChatDevicesSnapshot.filter { device ->
            !device.uuid.equals(normalizedUuid, ignoreCase = true)
        }
        updateChatDeviceList(context, remainingDevices)
    }

    fun updateChatDeviceList(context: Context, snapshot: ChatDeviceListSnapshot) {
        // Snapshots that are not initialized, or that belong to another account scope, are dropped
        // without touching the cache or the version.
        if (snapshot.initialized && snapshot.accountScope == currentChatAccountScope(context)) {
            latestChatDevicesSnapshot = snapshot.devices
            // The version is bumped before the hand-off to the io scheduler, so every scheduled
            // push carries its own increasing number.
            val version = chatDeviceSnapshotVersion.incrementAndGet()
            if (FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID) != null) {
                val appContext = context.applicationContext
                Schedulers.io().scheduleDirect {
                    updateChatDeviceListLambda0(appContext, snapshot, version)
                }
            }
        }
    }

    fun updateChatDeviceList(context: Context, devices: List<DeviceItem>) {
        // When a provider is attached, it owns the device list and this overload does nothing.
        if (FeatureFlutterNavigator.chatDeviceListProvider != null) {
            return
        }
        // 保留当前选中的设备，即使新列表中没有它
        val selectedDevice = latestChatDevicesSnapshot.firstOrNull { device ->
            device.uuid.equals(selectedChatDeviceUuid, ignoreCase = true)
        }
        val mergedDevices =
            if (selectedDevice != null) {
                if (devices.any { device -> device.uuid.equals(selectedChatDeviceUuid, ignoreCase = true) }) {
                    devices.toList()
                } else {
                    // The selected device is kept even when the new list no longer has it.
                    // removeChatDevice clears the selection first, so a removed device is not
                    // brought back here.
                    mergeChatDevices(devices, listOf(selectedDevice))
                }
            } else {
                devices.toList()
            }
        val version = chatDeviceSnapshotVersion.incrementAndGet()
        latestChatDevicesSnapshot = mergedDevices
        // Shrinks the total by as many devices as the list lost, but never below the list size.
        // Example: total 10 with 4 devices, merged down to 3, gives 10 - (4 - 3) = 9; if only 2
        // were ever known, 10 - (4 - 2) = 8.
        standaloneDeviceSnapshot = standaloneDeviceSnapshot?.copy(
            devices = mergedDevices,
            total = (standaloneDeviceSnapshot!!.total - (standaloneDeviceSnapshot!!.devices.size - mergedDevices.size))
                .coerceAtLeast(mergedDevices.size),
            revision = ChatDeviceListSnapshot.nextRevision(),
        )
        if (FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID) == null) {
            return
        }
        val currentSnapshot = standaloneDeviceSnapshot
        Schedulers.io().scheduleDirect {
            updateChatDeviceListLambda3(context, mergedDevices, currentSnapshot, version)
        }
    }

    private class ConsumeChatSystemBackHandler(
        private val onResult: (Boolean) -> Unit,
    ) : MethodChannel.Result {
        override fun success(result: Any?) {
            // A null or non-Boolean reply counts as not consumed. Errors and notImplemented also
            // report false.
            onResult(result as? Boolean ?: false)
        }

        override fun error(
            errorCode: String,
            errorMessage: String?,
            errorDetails: Any?,
        ) {
            onResult(false)
        }

        override fun notImplemented() {
            onResult(false)
        }
    }

    private class ChatPageShownHandler : MethodChannel.Result {
        override fun success(result: Any?) {
            TGLog.d("FeatureFlutterEngine", "onChatPageShown success callback")
        }

        override fun error(
            errorCode: String,
            errorMessage: String?,
            errorDetails: Any?,
        ) {
            TGLog.w(
                "FeatureFlutterEngine",
                "onChatPageShown failed, code=$errorCode, message=${errorMessage.orEmpty()}",
            )
        }

        override fun notImplemented() {
            TGLog.w("FeatureFlutterEngine", "onChatPageShown notImplemented")
        }
    }

    internal fun cancelSharedDeviceListRequests() {
        standaloneDeviceSubscription?.dispose()
        standaloneDeviceSubscription = null
        val pendingStandalone = standaloneDeviceRequest
        standaloneDeviceRequest = null
        // The map is copied and cleared before the errors are posted, so each shared result gets
        // exactly one error.
        val pendingShared = sharedDeviceRequests.toMap()
        sharedDeviceRequests.clear()
        pendingShared.forEach { entry ->
            entry.value.dispose()
            postResultError(
                result = entry.key,
                errorCode = "DEVICE_LIST_UNAVAILABLE",
                message = "Device list provider detached",
            )
        }
        // The standalone subject is failed with CancellationException, not with a load error.
        pendingStandalone?.onError(
            CancellationException("Device list provider changed"),
        )
    }
}
