package com.brirolin.flutter.engine

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.fastjson.JSON
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.brirolin.flutter.navigation.ChatDeviceListSnapshot
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.AsyncSubject
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

// Holds the shared state of the Flutter chat engine and device snapshot, plus the helpers that
// build and dispatch chat device list, AI summary and Claw runtime data.
object FeatureFlutterEngineManager {

    private const val TAG = "FeatureFlutterEngine"
    private const val CHAT_ENGINE_ID = "feature_flutter_chat_engine"
    private const val ROUTER_CHANNEL = "router"
    private const val HOST_CHANNEL = "chat_host"
    private const val BOOTSTRAP_CHANNEL = "chat_bootstrap"
    private const val LIVE_THUMBNAIL_CHANNEL_SUFFIX = ""
    private const val ENV_PRODUCT = "PRODUCT"
    private const val ENV_TEST = "TEST"
    private const val PUSH_TARGET_LIVE = 1
    private const val OSS_UPLOAD_SUCCESS_STATUS = 200
    private const val DEVICE_SCREENSHOT_OSS_TOKEN_PATH = "/app/user/oss/token"
    private const val DEVICE_SCREENSHOT_OSS_TOKEN_TYPE = "device-screenshot"
    private const val APP_AI_TRIAL_QUOTA_PATH = "/app/ai/trial/quota"
    private const val PREFS_NAME = "flutter_prefs"
    private const val PREF_SELECTED_ENV = ""
    private const val REQUEST_CODE_PERMISSION_FILE_ACCESS = 532
    private const val CHAT_INITIAL_DEVICE_LIMIT = 10
    internal val mainHandler = Handler(Looper.getMainLooper())
    private val imageCachePathCounter = AtomicLong(0L)
    private val chatDeviceSnapshotVersion = AtomicLong(0L)
    private val isCapturingLiveSnapshot = AtomicBoolean(false)
    internal val resolvedBaseVideoMsgArgsCache =
        ConcurrentHashMap<String, ResolvedBaseVideoMsgArgs>()
    internal val aiSummaryMessageCache =
        ConcurrentHashMap<String, CachedAiSummaryMessage>()
    private val preInitializeCallbacks = mutableListOf<Runnable>()

    private var standaloneDeviceSubscription: Disposable? = null
    private var standaloneDeviceRequest: AsyncSubject<ChatDeviceListSnapshot>? = null
    @Volatile
    private var standaloneDeviceSnapshot: ChatDeviceListSnapshot? = null
    private var standaloneRequestPage: Int = 0
    @Volatile
    private var chatPreInitializeInFlight: Boolean = false
    @Volatile
    internal var chatPreInitializeFinished: Boolean = false
    @Volatile
    private var lastChatAccountSnapshot: String = ""
    @Volatile
    internal var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()
    internal val sharedDeviceRequests = LinkedHashMap<MethodChannel.Result, Disposable>()
    @Volatile
    private var pendingGalleryPermissionResult: MethodChannel.Result? = null
    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null
    private var chatDeviceListQueryGeneration: Long = 0L
    private val chatDeviceListQueryLock = Any()
    private val chatDeviceListQueriesInFlight =
        LinkedHashMap<String, Observable<RxResponse<DevicePaginationResp>>>()
    @Volatile
    private var selectedChatDeviceUuid: String = ""

    private fun buildChatAccountSnapshot(context: Context): String {
        val userId = PreferenceUtil.getInt(context, "", 0)
        if (userId <= 0) return ""
        return resolveHostEnvName(context) + "::" + userId
    }

    private fun buildChatDeviceListResult(
        context: Context,
        devices: List<DeviceItem>,
        snapshot: ChatDeviceListSnapshot? = null
    ): Map<String, Any?> {
        val deviceResults = devices.map { item ->
            buildChatDeviceResult(context = context, item = item)
        }
        val clawEligibleCount = deviceResults.count {
            (it["isClawServiceEnabled"] as? Boolean) == true
        }
        val aiSummaryEnabledCount = deviceResults.count {
            (it["isAiSummaryServiceEnabled"] as? Boolean) == true
        }
        val chatClawSupportedCount = deviceResults.count {
            (it["supportsChatClawService"] as? Boolean) == true
        }
        val wxClawSupportedCount = deviceResults.count {
            (it["supportsWxClawService"] as? Boolean) == true
        }
        TGLog.d(
            TAG,
            "buildChatDeviceListResult total=${deviceResults.size}, eligible=${clawEligibleCount}, " +
                "aiEnabled=${aiSummaryEnabledCount}, " +
                "chatClawSupported=${chatClawSupportedCount}, wxClawSupported=${wxClawSupportedCount}",
        )
        return buildMap {
            put("devices", deviceResults)
            if (snapshot != null) {
                put("accountScope", snapshot.accountScope)
                put("total", snapshot.total)
                put("hasMore", snapshot.hasMore)
                put("revision", snapshot.revision)
                put("pageIndex", snapshot.pageIndex)
                put("pageSize", snapshot.pageSize)
                put("removedDeviceUuids", snapshot.removedDeviceUuids)
                put("advertisingEnabled", snapshot.advertisingEnabled)
            }
        }
    }

    internal fun buildChatDeviceResult(
        context: Context,
        item: DeviceItem,
    ): Map<String, Any?> {
        val result = mapOf(
            "deviceId" to item.id.toString(),
            "deviceUuid" to (item.uuid ?: ""),
            "deviceName" to (item.name ?: ""),
            "imagePath" to resolveChatDeviceImagePath(context, item),
            "isOnline" to item.isOnline,
            "is4GServiceExpired" to DeviceItemHelper.is4GServiceExpired(item),
            "" to DeviceItemHelper.is4gIpcOrFeedDevice(item),
            "supportsChatClawService" to DeviceItemHelper.supportsChatClawService(item),
            "supportsWxClawService" to DeviceItemHelper.supportsWxClawService(item),
            "isClawServiceEnabled" to DeviceItemHelper.isClawServiceEnabled(item),
            "supportsAiSummaryService" to DeviceItemHelper.supportsAiSummaryService(item),
            "isAiSummaryServiceEnabled" to DeviceItemHelper.isAiSummaryServiceEnabled(item),
            "isAiSummaryServiceFreeReceive" to item.isAISummaryServiceFreeReceive,
            "supportsAiCloudStorageService" to DeviceItemHelper.supportsAiCloudStorageService(item),
            "isAiCloudStorageServiceEnabled" to DeviceItemHelper.isAiCloudStorageServiceEnabled(item),
        )
        return result
    }

    private fun buildClawRuntimeConfig(context: Context): Map<String, Any> {
        val hostEnvName = resolveHostEnvName(context)
        val authAppId = if (hostEnvName == ENV_TEST) {
            ""
        } else {
            ""
        }
        val resolvedUserId = PreferenceUtil.getInt(
            TGApplicationBase.getApplicationContext(),
            ""
        ).toString()
        val clawEnvironment = when {
            hostEnvName.contains(ENV_TEST) -> "test"
            hostEnvName.contains("") -> ""
            else -> "prod"
        }
        Log.d(
            TAG,
            "buildClawRuntimeConfig env=$hostEnvName, clawEnvironment=$clawEnvironment, authAppId=$authAppId"
        )
        return mapOf(
            "accessToken" to getAccessToken(context),
            "userId" to resolvedUserId,
            "authAppId" to authAppId,
            "authPackageName" to context.packageName,
            "environment" to clawEnvironment,
        )
    }

    private fun buildDeviceScreenshotContentUri(bucketName: String, objectKey: String): String {
        val trimmedObjectKey = objectKey.trim().trim(*charArrayOf())
        return "tgoss://" + bucketName.trim().trim(*charArrayOf()) + "/" + trimmedObjectKey
    }

    // Joins the non-empty path segments and a timestamped file name with '/'.
    private fun buildDeviceScreenshotObjectKey(prefix: String, subPath: String): String {
        return listOf(
            prefix.trim().trim(*charArrayOf()),
            subPath.trim().trim(*charArrayOf()),
            SimpleDateFormat("yyyy/MM/dd/HH/mm-ss'.jpg'", Locale.US).format(Date()),
        ).filter { it.isNotEmpty() }
            .joinToString(separator = "/")
    }

    internal fun buildResolvedQueryKey(scope: String?, name: String): String {
        return "claw_" + (scope ?: "") + "_" + name + "_" + System.currentTimeMillis()
    }

    private fun callWebPageH5Function(call: MethodCall, result: MethodChannel.Result) {
        val functionName = call.argument<String>("functionName")?.trim().orEmpty()
        val argument = call.argument<Any>("argument") ?: ""
        if (argument !is String && argument !is Map<*, *>) {
            result.error("INVALID_ARGS", "argument must be a string or object", null)
            return
        }
        TGLog.d(
            TAG,
            "callWebPageH5Function request, functionName=$functionName, argument=${JSON.toJSONString(argument)}",
        )
        if (functionName.isEmpty()) {
            TGLog.w(TAG, "callWebPageH5Function failed, reason=empty_function_name")
            result.error("INVALID_ARGS", "functionName is required", null)
            return
        }
        val invoked = TGBusiness.getAppModule()
            .callCurrentCloudServiceH5Function(functionName, argument)
        if (invoked) {
            result.success(null)
            return
        }
        TGLog.w(
            TAG,
            "callWebPageH5Function failed, reason=h5_page_not_found, functionName=$functionName",
        )
        result.error("H5_PAGE_NOT_FOUND", "CloudServiceActivity is not active", null)
    }

    @JvmStatic
    fun clearChatLocalSessionAndCache() {
        TGLog.d(TAG, "clearChatLocalSessionAndCache start")
        val flutterEngine = FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)
        if (flutterEngine == null) {
            TGLog.d(TAG, "clearChatLocalSessionAndCache skip flutter call, engine missing")
            resetChatRuntimeState()
            return
        }
        TGLog.d(TAG, "clearChatLocalSessionAndCache start")
        val methodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            BOOTSTRAP_CHANNEL
        )
        methodChannel.invokeMethod(
            "clearLocalSession",
            null,
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    TGLog.d(TAG, "clearChatLocalSessionAndCache flutter clearLocalSession success")
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    TGLog.e(
                        TAG,
                        "clearChatLocalSessionAndCache flutter clearLocalSession error, code=$errorCode, message=$errorMessage",
                    )
                    resetChatRuntimeState()
                }

                override fun notImplemented() {
                    TGLog.e(
                        TAG,
                        "clearChatLocalSessionAndCache flutter clearLocalSession not implemented",
                    )
                    resetChatRuntimeState()
                }
            },
        )
    }

    internal fun buildAiSummaryQueryKey(bean: MessageDataBean.ItemsBean): String {
        return listOf(
            "",
            bean.uuid.orEmpty(),
            bean.tag.orEmpty(),
            bean.startTs.toString(),
            bean.id.orEmpty(),
        ).joinToString(separator = "_")
    }

    private fun buildAiTrialQuotaResult(
        homeBuddyRemaining: Int?,
        aiSentryRemaining: Int?
    ): Map<String, Any?> {
        return mapOf(
            "hasData" to (homeBuddyRemaining != null || aiSentryRemaining != null),
            "homeBuddyRemaining" to homeBuddyRemaining,
            "aiSentryRemaining" to aiSentryRemaining
        )
    }

    internal fun dispatchAiSearchWithDeviceSnapshot(
        query: String,
        allowedDeviceUuids: Set<String>,
        devices: List<DeviceItem>,
        result: MethodChannel.Result
    ) {
        val aiSummarySupportedDevices = devices.filter { device ->
            DeviceItemHelper.isAiSummaryServiceEnabled(device)
        }
        val candidateDevices = if (allowedDeviceUuids.isEmpty()) {
            aiSummarySupportedDevices
        } else {
            aiSummarySupportedDevices.filter { device ->
                val deviceUuid = device.uuid?.trim().orEmpty()
                deviceUuid.isNotEmpty() && allowedDeviceUuids.contains(deviceUuid)
            }
        }
        val deviceUuids = candidateDevices.mapNotNull { it.uuid?.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        TGLog.d(
            TAG,
            "searchAiEvents resolved devices from snapshot, total=${devices.size}, " +
                "aiEnabled=${aiSummarySupportedDevices.size}, used=${deviceUuids.size}",
        )
        if (deviceUuids.isEmpty()) {
            postResultValue(
                result,
                mapOf(
                    "conversationId" to 0L,
                    "message" to "",
                    "events" to emptyList<Map<String, Any?>>(),
                ),
            )
            return
        }

        queryAiSearchEvents(
            query,
            deviceUuids,
            result,
        )
    }

    private fun emptyDeviceScreenshotUploadResult(): Map<String, Any?> {
        return mapOf(
            "contentUri" to "",
            "httpsUrl" to ""
        )
    }
}
