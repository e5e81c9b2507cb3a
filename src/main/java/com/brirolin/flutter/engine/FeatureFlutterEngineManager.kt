/*
 * Connects the host Android app to two Flutter engines, a chat engine and a feature engine, and
 * answers Flutter's calls for device lists, device details, AI summary and cloud storage messages,
 * AI search, trial quotas, device screenshots and jumps to native pages. Device data comes from
 * backend queries, which queryChatDeviceListShared deduplicates by page and size. It is kept in a
 * standalone paged snapshot and in latestChatDevicesSnapshot, which most handlers read before
 * falling back to the local ObjectBox store or a fresh query. An account scope string
 * ("ENV::userId") is captured before asynchronous work and compared again afterwards, and a
 * snapshot version counter lets newer device lists win over older ones. resetChatRuntimeState
 * returns all of this shared state to its start when the chat engine or the account changes, and
 * results that finish on background threads are posted through mainHandler.
 */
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
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import com.alibaba.fastjson.JSONObject
import com.brirolin.base.toolkit.NetworkUtil
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.flutter.banner.ChatBannerChannel
import com.tg.appcommon.android.LanguageUtils
import com.tg.data.bean.DeviceItem_
import com.tg.data.helper.ObjectBoxHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.flutter.navigation.ChatDeviceListProvider
import com.brirolin.flutter.navigation.FeatureFlutterNavigator
import com.brirolin.flutter.snapshot.FeatureFlutterNativeHelper
import io.flutter.embedding.engine.FlutterEngine
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone
import com.brirolin.flutter.page.FlutterMainFragment
import com.tg.ad.core.common.AdStartupGate
import io.flutter.embedding.engine.dart.DartExecutor
import java.util.concurrent.CancellationException
import kotlin.math.abs
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.data.helper.DeviceTypeStorage
import java.time.Instant
import java.time.ZoneId
import android.Manifest
import android.net.Uri
import com.tg.appcommon.android.PermissionUtil
import com.alibaba.fastjson.JSONArray
import io.flutter.FlutterInjector
import androidx.core.app.ActivityCompat
import com.brirolin.ai.tg_claw_kit.TgClawKitPlugin
import com.brirolin.core.backend.service.response.RxSubscriber
import com.brirolin.flutter.ai.queryChatAiDateLocks
import com.brirolin.flutter.ai.ChatAiMessageDateLock
import com.tekartik.sqflite.SqflitePlugin
import com.tg.data.helper.UmengEventReporter
import io.flutter.plugins.pathprovider.PathProviderPlugin
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin
import com.brirolin.flutter.device.queryChatLiveDevice
import com.tg.appcommon.imagecache.ImageCache
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest

/** The content of a backend response, under the name the message and device queries read. */
private val <T> RxResponse<T>.data: T? get() = content

// Holds the shared state of the Flutter chat engine and device snapshot, plus the helpers that
// build and dispatch chat device list, AI summary and Claw runtime data.
object FeatureFlutterEngineManager {

    private const val TAG = "FeatureFlutterEngine"
    /**
     * Key of the chat engine in FlutterEngineCache. The same string is written out again in
     * startChatEngine, publishSnapshotDeviceList, publishDeviceList and FEATURE_ENGINE_ID, so a
     * change here has to be made in all of those places or lookups will miss the engine.
     */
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
    /**
     * Handler on the main looper. The postResult helpers, the location timeout and the delivery of
     * screenshot bytes go through it, so Flutter results and UI work run on the platform thread
     * whatever thread a query finished on.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Incremented for each path handed out by requireWritableImageCachePath, so two paths made in
     * the same millisecond still get different names.
     */
    private val imageCachePathCounter = AtomicLong(0L)
    /**
     * Bumped on every device list change and on reset. A publish captures the value before it
     * builds its payload and sends nothing if the value has moved on by then, so an older list
     * never overwrites a newer one in Flutter.
     */
    private val chatDeviceSnapshotVersion = AtomicLong(0L)
    /**
     * True while one screenshot capture and upload runs. A second uploadOnlineDeviceSnapshot call
     * during that time is answered with the empty result instead of starting another capture, and
     * the flag is released when that call's complete() runs.
     */
    private val isCapturingLiveSnapshot = AtomicBoolean(false)
    /**
     * Cleared together with the rest of the chat runtime state in resetChatRuntimeState.
     */
    internal val resolvedBaseVideoMsgArgsCache =
        ConcurrentHashMap<String, ResolvedBaseVideoMsgArgs>()
    /**
     * Looked up by openAiSummaryMessage under the query key Flutter sends back.
     * resetChatRuntimeState clears it, so a key from before an account change or cache clear is
     * answered with MESSAGE_NOT_FOUND.
     */
    internal val aiSummaryMessageCache =
        ConcurrentHashMap<String, CachedAiSummaryMessage>()
    /**
     * Callbacks waiting for chat pre-initialization. Every access synchronizes on the list itself.
     * preInitializeChat adds to it, and finishPreInitializeCallbacks drains it in one step.
     */
    private val preInitializeCallbacks = mutableListOf<Runnable>()

    /**
     * Network subscription behind standaloneDeviceRequest. It is disposed when the request is
     * cancelled, refreshed or failed from outside, so a late reply cannot complete a subject that
     * was already abandoned.
     */
    private var standaloneDeviceSubscription: Disposable? = null
    /**
     * The single standalone device page request in flight, or null. Callers asking while it runs
     * share this AsyncSubject, which emits its one snapshot only when it completes.
     */
    private var standaloneDeviceRequest: AsyncSubject<ChatDeviceListSnapshot>? = null
    /**
     * Device list state used when no ChatDeviceListProvider is attached. It is replaced by copies
     * rather than changed in place, and it is reset to a fresh snapshot whenever the account scope
     * differs from the one it was built for.
     */
    @Volatile
    private var standaloneDeviceSnapshot: ChatDeviceListSnapshot? = null
    /**
     * Page number requested by standaloneDeviceRequest. A refresh restarts an in-flight request
     * only when that request is for a page other than 1.
     */
    private var standaloneRequestPage: Int = 0
    @Volatile
    private var chatPreInitializeInFlight: Boolean = false
    @Volatile
    internal var chatPreInitializeFinished: Boolean = false
    @Volatile
    private var lastChatAccountSnapshot: String = ""
    @Volatile
    internal var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()
    /**
     * Waiting Flutter results with their subscriptions. cancelSharedDeviceListRequests disposes
     * each subscription and answers each result with DEVICE_LIST_UNAVAILABLE.
     */
    internal val sharedDeviceRequests = LinkedHashMap<MethodChannel.Result, Disposable>()
    @Volatile
    private var pendingGalleryPermissionResult: MethodChannel.Result? = null
    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Bumped by resetChatRuntimeState. Each shared query remembers the value it was created under,
     * and clearQueryIfCurrent ignores a query whose value is stale, so a query from before a reset
     * cannot evict a newer entry.
     */
    private var chatDeviceListQueryGeneration: Long = 0L
    /**
     * Lock for chatDeviceListQueryGeneration and chatDeviceListQueriesInFlight, which are read and
     * changed together.
     */
    private val chatDeviceListQueryLock = Any()
    /**
     * Device queries still running, keyed "pageNum:pageSize". Concurrent callers with the same
     * arguments share one cached observable and so one network call.
     */
    private val chatDeviceListQueriesInFlight =
        LinkedHashMap<String, Observable<RxResponse<DevicePaginationResp>>>()
    @Volatile
    private var selectedChatDeviceUuid: String = ""

    /**
     * Returns "ENV::userId", such as "PRODUCT::42", or an empty string when the stored user id is
     * zero or less. The string is the account scope that device data and pending answers are
     * checked against.
     */
    private fun buildChatAccountSnapshot(context: Context): String {
        val userId = PreferenceUtil.getInt(context, "", 0)
        if (userId <= 0) return ""
        return resolveHostEnvName(context) + "::" + userId
    }

    /**
     * Maps every device through buildChatDeviceResult. With a snapshot, its paging fields are
     * added beside "devices", namely total, hasMore, revision, page index and size, removed uuids
     * and the ad flag. Without a snapshot Flutter gets the devices alone. The four counts are
     * computed only for the log line.
     */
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

    /**
     * Builds the per-device map Flutter reads. Null ids and names become empty strings, the image
     * path prefers a locally cached snapshot through resolveChatDeviceImagePath, and the service
     * flags come straight from DeviceItemHelper.
     */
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

    /**
     * Runtime settings handed to the Claw plugin: the access token from getAccessToken, the stored
     * user id as a string, the package name and an environment name. A host environment containing
     * TEST maps to "test".
     */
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
        // The date pattern yields a file part like year/month/day/hour/minute-second.jpg in the
        // device's local clock order. An empty prefix or sub-path is dropped by the filter, so no
        // double slash appears.
        return listOf(
            prefix.trim().trim(*charArrayOf()),
            subPath.trim().trim(*charArrayOf()),
            SimpleDateFormat("yyyy/MM/dd/HH/mm-ss'.jpg'", Locale.US).format(Date()),
        ).filter { it.isNotEmpty() }
            .joinToString(separator = "/")
    }

    /**
     * Concatenates "claw_", the scope (empty when null), the name and the current time in
     * milliseconds. Calls in different milliseconds therefore give different keys even for the
     * same scope and name.
     */
    internal fun buildResolvedQueryKey(scope: String?, name: String): String {
        return "claw_" + (scope ?: "") + "_" + name + "_" + System.currentTimeMillis()
    }

    /**
     * Checks that argument is a string or a map and that functionName is non-empty, then asks the
     * app module to call that function on the cloud service H5 page currently open. A false return
     * means no such page is active, which Flutter receives as H5_PAGE_NOT_FOUND.
     */
    private fun callWebPageH5Function(call: MethodCall, result: MethodChannel.Result) {
        val functionName = call.argument<String>("functionName")?.trim().orEmpty()
        // A missing argument becomes an empty string, which passes the type check below.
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

    /**
     * Asks the chat engine's Dart side to clear its local session and then resets native chat
     * state in every outcome: success, error or a missing handler. With no cached engine the reset
     * happens at once. The engine itself stays alive, unlike in clearChatCache.
     */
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
                    resetChatRuntimeState()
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

    /**
     * Joins uuid, tag, start time and id, with nulls as empty strings, using underscores. The same
     * message always produces the same key, so the cloud storage query uses it to drop duplicates
     * across pages and as the eventId it sends to Flutter.
     */
    internal fun buildAiSummaryQueryKey(bean: MessageDataBean.ItemsBean): String {
        return listOf(
            "",
            bean.uuid.orEmpty(),
            bean.tag.orEmpty(),
            bean.startTs.toString(),
            bean.id.orEmpty(),
        ).joinToString(separator = "_")
    }

    /**
     * hasData is true when at least one count is present. Both null, from no device given or from
     * missing fields in the response, tells Flutter there is no quota to show.
     */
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

    /**
     * Keeps the devices with AI summary enabled and narrows them to allowedDeviceUuids unless that
     * set is empty. The search then uses their distinct trimmed uuids. For example, three enabled
     * devices and an allowed set of {"b"} search device b only. With no usable uuid the answer is
     * an empty conversation at once, without calling the backend.
     */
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

    /**
     * The answer Flutter receives whenever a screenshot cannot be captured, authorized or
     * uploaded; failures are not sent as errors.
     */
    private fun emptyDeviceScreenshotUploadResult(): Map<String, Any?> {
        return mapOf(
            "contentUri" to "",
            "httpsUrl" to ""
        )
    }

    private const val MODULE_TAG = "FeatureFlutterEngine"

    // 导出图片到图库
    private fun exportImageToGallery(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Every failure below is answered with success(false), never with an error, so Flutter
        // only ever sees a boolean.
        val cachePath = call.argument<String>("cachePath")?.trim().orEmpty()
        if (cachePath.isEmpty()) {
            result.success(false)
            return
        }
        val activity = resolveActivity(context)
        if (activity == null) {
            result.success(false)
            return
        }

        val sourceFile = File(cachePath)
        if (!sourceFile.exists() || !sourceFile.isFile) {
            result.success(false)
            return
        }

        // The name comes from the current time in milliseconds. RELATIVE_PATH exists only from API
        // 29, where it files the image under Pictures.
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
            }
        }

        // insert returns null when the media store rejects the row; nothing has been written in
        // that case.
        val contentUri = activity.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
        if (contentUri == null) {
            result.success(false)
            return
        }

        try {
            // use closes the output stream. A null stream is turned into an IOException, so the
            // catch below removes the row that was already inserted.
            activity.contentResolver.openOutputStream(contentUri).use { outputStream ->
                if (outputStream == null) {
                    throw IOException("Failed to get output stream")
                }
                FileInputStream(sourceFile).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            // From API 29 the row is updated with IS_PENDING false before the copy is reported as
            // done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                activity.contentResolver.update(contentUri, contentValues, null, null)
            }
            // The cache file is deleted only after the copy succeeded, so a failed export leaves
            // it for a retry.
            sourceFile.delete()
            result.success(true)
        } catch (throwable: IOException) {
            TGLog.e(MODULE_TAG, "exportImageToGallery failed: ${throwable.message}")
            activity.contentResolver.delete(contentUri, null, null)
            result.success(false)
        }
    }

    // 按 uuid 或设备 id 过滤设备，两者都为空时返回原列表
    private fun filterAiSummaryDevices(
        list: List<DeviceItem>,
        uuid: String,
        deviceId: String
    ): List<DeviceItem> {
        if (uuid.isEmpty() && deviceId.isEmpty()) {
            return list
        }
        return list.filter { item ->
            val itemUuid = item.uuid?.trim().orEmpty()
            // An id of zero or less counts as missing, so a requested deviceId of "0" can never
            // match an id.
            val itemDeviceId = item.id.takeIf { it > 0L }?.toString().orEmpty()
            val uuidMatch = uuid.isNotEmpty() && itemUuid.equals(uuid, ignoreCase = true)
            // deviceId may also carry a uuid, compared without case, so callers can pass either
            // form. For example deviceId "12" matches an item with id 12, and "ABC" matches an
            // item with uuid "abc".
            val deviceIdMatch = deviceId.isNotEmpty() && (
                    itemDeviceId == deviceId ||
                            itemUuid.equals(deviceId, ignoreCase = true)
                    )
            uuidMatch || deviceIdMatch
        }
    }

    /**
     * Returns null for a non-numeric id or when the device box is unavailable, otherwise the first
     * stored device with that id.
     */
    private fun findDeviceItemById(deviceId: String): DeviceItem? {
        val id = deviceId.toLongOrNull() ?: return null
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        return box.query(DeviceItem_.id.equal(id))
            .build()
            .findFirst()
    }

    /**
     * First stored device whose uuid equals the given one, or null when none matches or the box is
     * unavailable.
     */
    private fun findDeviceItemByUuid(uuid: String): DeviceItem? {
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        return box.query(DeviceItem_.uuid.equal(uuid))
            .build()
            .findFirst()
    }

    /**
     * Scans all stored devices in box order and returns the first that supports the AI summary
     * service. The purchase handlers use it when the caller named no device they could find.
     */
    private fun findFirstAiSummaryServiceDeviceItem(): DeviceItem? {
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        return box.all.firstOrNull { DeviceItemHelper.supportsAiSummaryService(it) }
    }

    /**
     * First stored device with a non-empty claw service url, used by openClawServicePurchase when
     * the requested device cannot be found.
     */
    private fun findFirstClawServiceDeviceItem(): DeviceItem? {
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        return box.all.firstOrNull { DeviceItemHelper.getClawServiceUrl(it).isNotEmpty() }
    }

    /**
     * Clears the in-flight flag, then copies and empties the queue while holding its lock and runs
     * the copies after releasing it. Callbacks added while these run wait for the next round. A
     * callback that throws is logged and does not stop the ones after it.
     */
    internal fun finishPreInitializeCallbacks() {
        chatPreInitializeInFlight = false
        val callbacks = synchronized(preInitializeCallbacks) {
            preInitializeCallbacks.toList().also { preInitializeCallbacks.clear() }
        }
        callbacks.forEach {
            runCatching { it.run() }
                .onFailure { throwable ->
                    TGLog.e(MODULE_TAG, "finishPreInitializeCallbacks failed", throwable)
                }
        }
    }

    /**
     * Formats seconds since the epoch as "yyyy-MM-dd HH:mm:ss" in the device's own time zone,
     * which is the text DeviceItemHelper.hasCloudStorage receives. The value is multiplied by 1000
     * because Date takes milliseconds.
     */
    private fun formatPlaybackTime(timestampSeconds: Long, deviceItem: DeviceItem?): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        formatter.timeZone = DeviceItemHelper.getTimeZone(deviceItem)
        return formatter.format(Date(timestampSeconds * 1000L))
    }

    // 获取登录 token
    private fun getAccessToken(context: Context): String {
        // A non-blank token stored under "pre_token" in the flutter prefs wins. Otherwise the
        // app's global "TGApp_token" object is used, trimmed, and anything that is not a string
        // gives an empty token.
        val preToken = context.getSharedPreferences(FLUTTER_CONFIG_PREFS, Context.MODE_PRIVATE)
            .getString("pre_token", null)
            ?.trim()
            .orEmpty()
        if (preToken.isNotEmpty()) {
            return preToken
        }

        return (TGApplicationBase.getInstance().getGlobalObject("TGApp_token") as? String)
            ?.trim()
            .orEmpty()
    }

    // 获取应用名称
    private fun getAppName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    // 获取应用版本名
    private fun getAppVersionName(context: Context): String {
        // A package that cannot be found, or a null versionName, gives an empty string instead of
        // an exception.
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (_: PackageManager.NameNotFoundException) {
            ""
        }
    }

    // 获取当前 Flutter 页面
    private fun requestCurrentChatPage(onResolved: (String?) -> Unit) {
        // FEATURE_ENGINE_ID holds the same key as the chat engine, so the question goes to the
        // chat engine. Without one the callback receives null at once. CurrentChatPageResult
        // passes the page Dart answers to onResolved.
        val engine = FlutterEngineCache.getInstance().get(FEATURE_ENGINE_ID)
        if (engine == null) {
            onResolved(null)
            return
        }

        MethodChannel(engine.dartExecutor.binaryMessenger, "chat_bootstrap")
            .invokeMethod("getCurrentPage", null, CurrentChatPageResult(onResolved))
    }

    // 接收并处理 aiTrialQuota 的 MethodCall 请求
    private fun handleGetAiTrialQuotaChannelCall(call: MethodCall, result: MethodChannel.Result) {
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val is4gIpcOrFeedDevice = call.argument<Boolean>("is4gIpcOrFeedDevice") == true
        // The first count is read under "ai_claw" for 4G IPC or feeder devices and under
        // "camera_claw" otherwise. The second count is always read under "ai_summary".
        val aiTrialKey = if (is4gIpcOrFeedDevice) "ai_claw" else "camera_claw"
        // With no device given there is nothing to ask for, so Flutter gets hasData false without
        // a request.
        if (deviceUuid.isEmpty() && deviceId.isEmpty()) {
            postResultValue(result, buildAiTrialQuotaResult(null, null))
            return
        }

        val params = hashMapOf<String, Any>()
        if (deviceUuid.isNotEmpty()) {
            params["uuid"] = deviceUuid
        }
        if (deviceId.isNotEmpty()) {
            params["device_id"] = deviceId
        }
        TGLog.d(MODULE_TAG, "getAiTrialQuota request, deviceUuid=$deviceUuid, deviceId=$deviceId")
        Http.build()
            .host(CoreApiUrl.TG_HOST)
            .path("/app/ai/trial/quota")
            .params(params)
            .post { httpResponse ->
                if (!httpResponse.isSuccess) {
                    TGLog.e(
                        MODULE_TAG,
                        "getAiTrialQuota response failed, code=${httpResponse.code}, message=${httpResponse.message}"
                    )
                    postResultError(
                        result,
                        "AI_TRIAL_QUOTA_FAILED",
                        httpResponse.message ?: "ai trial quota failed"
                    )
                    return@post
                }
                val parsed = httpResponse.parse(JSONObject::class.java)
                // Accepts both a body wrapped as {data: {...}} and a bare object. Missing objects
                // or counts leave that count null instead of failing.
                val data = parsed
                    ?.getJSONObject("data")
                    ?: parsed
                val homeBuddyRemainingCount = data
                    ?.getJSONObject(aiTrialKey)
                    ?.getInteger("remaining_count")
                val aiSentryRemainingCount = data
                    ?.getJSONObject("ai_summary")
                    ?.getInteger("remaining_count")
                TGLog.d(
                    MODULE_TAG,
                    "getAiTrialQuota success, deviceUuid=$deviceUuid, homeBuddyRemaining=$homeBuddyRemainingCount, aiSentryRemaining=$aiSentryRemainingCount"
                )
                postResultValue(
                    result,
                    buildAiTrialQuotaResult(
                        homeBuddyRemainingCount,
                        aiSentryRemainingCount
                    )
                )
            }
    }

    private fun handleGetRecentAiSummaryMessagesChannelCall(
        call: MethodCall,
        result: MethodChannel.Result,
        aiSummaryOnly: Boolean = false
    ) {
        val cacheForDetails = call.argument<Boolean>("cacheForDetails") ?: true
        // Defaults to 5 and is clamped to 1..20, so a requested 50 becomes 20 and 0 becomes 1.
        val limit = (call.argument<Number>("limit")?.toInt() ?: 5).coerceIn(1, 20)
        val uuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val cachedDevices = latestChatDevicesSnapshot
        if (cachedDevices.isNotEmpty()) {
            // deviceUuidOrSec receives the uuid and deviceUuid receives the device id.
            // filterAiSummaryDevices gets them in that same order, uuid first and id second.
            queryRecentAiSummaryMessagesWithDevices(
                devices = cachedDevices,
                deviceUuidOrSec = uuid,
                deviceUuid = deviceId,
                limit = limit,
                result = result,
                requireAiCloudStorage = aiSummaryOnly,
            )
            return
        }

        // With nothing cached, the shared device query runs first, and
        // RecentAiSummaryDevicesObserver continues with the same arguments once devices arrive on
        // the main thread.
        queryChatDeviceListShared()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RecentAiSummaryDevicesObserver(
                    result = result,
                    requestedDeviceUuid = uuid,
                    requestedDeviceId = deviceId,
                    limit = limit,
                    cloudStorage = aiSummaryOnly,
                    cacheForDetails = cacheForDetails
                )
            )
    }

    // 接收并执行 Flutter 调用本地方法
    private fun handleHostCall(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Dispatch table of the "chat_host" channel. Each branch answers result once, either
        // directly or through an asynchronous helper, and unknown methods get notImplemented.
        when (call.method) {
            "getHostAppName" -> result.success(getAppName(context))
            "getHostAppVersion" -> result.success(getAppVersionName(context))
            "getHostLanguage" -> result.success(LanguageUtils.getLanguage(context))
            "getDeviceList" -> {
                // refresh forces a new load. A non-empty preferred uuid also becomes the selected
                // device before the list is loaded.
                val preferredDeviceUuid = call.argument<String>("preferredDeviceUuid")?.trim().orEmpty()
                val refresh = call.argument<Boolean>("refresh") == true
                loadChatDeviceList(context, result, preferredDeviceUuid, refresh)
            }
            "getNextDeviceListPage" -> {
                val selectedDeviceUuid = call.argument<String>("selectedDeviceUuid")?.trim().orEmpty()
                loadNextChatDeviceListPage(result, selectedDeviceUuid)
            }
            "getDevice" -> loadChatDevice(context, call, result)
            "getAppAttributes" -> loadAppAttributes(context, result)
            "onChatPageChanged" -> onChatPageChanged(call, result)
            "getRecentAiSummaryMessages" -> {
                handleGetRecentAiSummaryMessagesChannelCall(call, result)
            }

            "getAiCloudStorageMessages" -> {
                handleGetRecentAiSummaryMessagesChannelCall(call, result, true)
            }

            "getAiTrialQuota" -> {
                handleGetAiTrialQuotaChannelCall(call, result)
            }
            "uploadOnlineDeviceSnapshot" -> handleUploadOnlineDeviceSnapshotChannelCall(context, call, result)
            "getClawRuntimeConfig" -> result.success(buildClawRuntimeConfig(context))
            "requireWritableImageCachePath" -> result.success(requireWritableImageCachePath(context))
            "requestGalleryPermission" -> requestGalleryPermission(context, result)
            "isGalleryPermissionGranted" -> result.success(isGalleryPermissionGranted(context))
            "isOversea" -> result.success(false)
            "isNetworkConnected" -> result.success(NetworkUtil.isNetworkConnected(context))
            "exportImageToGallery" -> exportImageToGallery(context, call, result)
            "searchAiEvents" -> handleSearchAiEventsChannelCall(call, result)
            "openAiSummaryMessage" -> openAiSummaryMessage(context, call, result)

            "openAiSummaryMessageList" -> openAiSummaryMessageList(context, call, result)

            "openAiSearchMessage" -> openAiSearchMessage(context, call, result)

            "openClawServicePurchase" -> openClawServicePurchase(context, call, result)

            "getSystemBanner" -> ChatBannerChannel.request(call, result)

            "reportFlutterEvent" -> reportFlutterEvent(call, result)

            "openAiSummaryServicePurchase" -> openAiSummaryServicePurchase(context, call, result)

            "openAiCloudStorageMessageList" -> openAiCloudStorageMessageList(context, call, result)

            "openAiCloudStorageServicePurchase" -> openAiCloudStorageServicePurchase(context, call, result)

            "openWebPage" -> openWebPage(context, call, result)
            "callWebPageH5Function" -> callWebPageH5Function(call, result)
            "refreshDeviceStatus" -> loadChatDevice(context, call, result)
            "logToNative" -> {
                // Empty tag and message are still logged; logToNative supplies a default tag.
                val tag = call.argument<String>("tag")?.trim().orEmpty()
                val message = call.argument<String>("message")?.trim().orEmpty()
                logToNative(tag, message)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    private const val CHAT_BOOTSTRAP_CHANNEL = "chat_bootstrap"

    private const val CHAT_BOOTSTRAP_PREINITIALIZE = "preInitialize"

    private const val KEY_APP_ATTRIBUTES_LATITUDE = "latitude"

    private const val KEY_APP_ATTRIBUTES_LONGITUDE = "longitude"

    private const val KEY_APP_ATTRIBUTES_PHONE_TIMEZONE = "phone_timezone"

    /**
     * Longest wait, in milliseconds, for a fresh location fix before loadAppAttributes answers
     * without coordinates.
     */
    private const val APP_ATTRIBUTES_LOCATION_TIMEOUT_MS = 10_000L

    private fun handleRouterCall(context: Context, call: MethodCall, result: MethodChannel.Result) {
        // Dispatch table of the "router" channel for jumps to native pages. getCapabilities lists
        // the methods this table handles, so Flutter can check before it calls one. The Claw
        // methods read the device uuid from the "deviceId" argument.
        when (call.method) {
            "openClawCardReplay" -> openClawCardReplay(context, call, result)
            "openClawCloudReplay" -> openClawCloudReplay(context, call, result)
            "openClawLive" -> openClawLive(context, call, result)
            "openAddDevice" -> openAddDevice(context, result)
            "openDeviceList" -> {
                // The device list page needs an Activity to start from; without one Flutter gets
                // INVALID_CONTEXT.
                val activity = resolveActivity(context)
                if (activity == null) {
                    result.error("INVALID_CONTEXT", "Activity context required for device list", null)
                } else {
                    TGBusiness.getAppModule().goToDeviceListPage(activity)
                    result.success(null)
                }
            }
            "openAlerts" -> openAlerts(context, result)
            "openCamera" -> openCamera(
                context,
                call.argument<String>("deviceUuid"),
                call.argument<String>("deviceId"),
                result
            )
            "openClawEventDetail" -> openClawEventDetail(context, call, result)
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
            "openClawReplay" -> openClawReplay(context, call, result)
            "resolveClawEventDetailPayload" -> resolveClawEventDetailPayload(call, result)
            else -> result.notImplemented()
        }
    }

    private fun handleSearchAiEventsChannelCall(call: MethodCall, result: MethodChannel.Result) {
        // A blank input is rejected before any device lookup.
        val input = call.argument<String>("input")?.trim().orEmpty()
        if (input.isEmpty()) {
            result.error("INVALID_ARGS", "input is required", null)
            return
        }
        // Requested uuids are trimmed, blanks dropped and duplicates merged by the set.
        val requestedUuids = (call.argument<List<String>>("uuids") ?: emptyList())
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
        TGLog.d(TAG, "searchAiEvents start, inputLength=${input.length}, requestedUuidCount=${requestedUuids.size}")
        val devicesSnapshot = latestChatDevicesSnapshot
        // A cached device list avoids a second device query.
        if (devicesSnapshot.isNotEmpty()) {
            dispatchAiSearchWithDeviceSnapshot(input, requestedUuids, devicesSnapshot, result)
            return
        }
        queryChatDeviceListShared()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxResponse<DevicePaginationResp>> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(snapshot: RxResponse<DevicePaginationResp>) {
                    // A successful query fills the cached list, which the search then reads.
                    if (snapshot.isSuccess) latestChatDevicesSnapshot = snapshot.content?.devices.orEmpty()
                    dispatchAiSearchWithDeviceSnapshot(input, requestedUuids, latestChatDevicesSnapshot, result)
                }

                override fun onError(e: Throwable) {
                    // A failed query still dispatches with the cached list, which was empty when
                    // this branch started, so the answer is normally the empty conversation rather
                    // than an error.
                    dispatchAiSearchWithDeviceSnapshot(input, requestedUuids, latestChatDevicesSnapshot, result)
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * Captures a JPEG of a live device and uploads it. The chain is: query the device, capture the
     * bytes on the main thread, fetch an STS token, upload, and answer {contentUri, httpsUrl}.
     * Only one capture runs at a time, and every failure answers the empty result instead of an
     * error.
     */
    private fun handleUploadOnlineDeviceSnapshotChannelCall(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        if (deviceUuid.isEmpty()) {
            postResultError(result, "INVALID_ARGS", "deviceUuid is required")
            return
        }
        if (!isCapturingLiveSnapshot.compareAndSet(false, true)) {
            TGLog.d(TAG, "uploadOnlineDeviceSnapshot skip, capture in flight, deviceUuid=$deviceUuid")
            postResultValue(result, emptyDeviceScreenshotUploadResult())
            return
        }
        // Guards complete() so Flutter is answered once and the capture flag is released once,
        // even if several failure callbacks fire.
        val completed = AtomicBoolean(false)

        // Answers Flutter once and releases the capture lock.
        fun complete(payload: Map<String, Any?>, reason: String) {
            if (!completed.compareAndSet(false, true)) {
                return
            }
            isCapturingLiveSnapshot.set(false)
            val contentUri = payload["contentUri"]?.toString()
            TGLog.d(
                TAG,
                "uploadOnlineDeviceSnapshot finish, reason=$reason, deviceUuid=$deviceUuid, contentUri=${contentUri.orEmpty()}"
            )
            postResultValue(result, payload)
        }

        fun completeEmpty(reason: String) {
            complete(emptyDeviceScreenshotUploadResult(), reason)
        }

        fun uploadSnapshotBytes(bytes: ByteArray) {
            // Empty bytes mean the capture produced nothing; no token is requested then.
            if (bytes.isEmpty()) {
                completeEmpty("empty-snapshot")
                return
            }
            requestDeviceScreenshotOssToken(
                { payload ->
                    val token = toDeviceScreenshotOssToken(payload)
                    if (token == null) {
                        TGLog.e(TAG, "uploadOnlineDeviceSnapshot failed, reason=invalid_oss_token, deviceUuid=$deviceUuid")
                        completeEmpty("invalid-token")
                        return@requestDeviceScreenshotOssToken
                    }
                    uploadDeviceScreenshotBytes(
                        context,
                        deviceUuid,
                        bytes,
                        token,
                        { uploadResult -> complete(uploadResult, "success") },
                        { completeEmpty("upload-error") }
                    )
                },
                { code, message ->
                    TGLog.e(
                        TAG,
                        "uploadOnlineDeviceSnapshot failed, reason=token_error, deviceUuid=$deviceUuid, code=$code, message=$message"
                    )
                    completeEmpty("token-error")
                }
            )
        }

        // The fresh device query supplies the attrs and abilities that the capture helper
        // receives. The capture itself is posted to the main thread because the query answers on
        // an io thread.
        queryOnlineDeviceForSnapshot(
            deviceUuid,
            { completeEmpty("device-unavailable") }
        ) { deviceItem ->
            mainHandler.post {
                FeatureFlutterNativeHelper.getOnlineDeviceSnapshotJpegBytes(
                    deviceUuid,
                    deviceItem.attrs,
                    deviceItem.abilities
                ) { bytes -> uploadSnapshotBytes(bytes) }
            }
        }
    }

    /**
     * Calls preInitialize on the bootstrap channel and runs onReady whatever Dart answers, so
     * waiting callers go on after an error or a missing handler too. attempt is only written to
     * the log.
     */
    internal fun invokeChatPreInitialize(engine: FlutterEngine, attempt: Int, onReady: Runnable) {
        MethodChannel(engine.dartExecutor.binaryMessenger, CHAT_BOOTSTRAP_CHANNEL)
            .invokeMethod(CHAT_BOOTSTRAP_PREINITIALIZE, null, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    TGLog.d(TAG, "chat preInitialize success, attempt=$attempt")
                    onReady.run()
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    TGLog.w(TAG, "chat preInitialize error, attempt=$attempt, code=$errorCode, message=$errorMessage")
                    onReady.run()
                }

                override fun notImplemented() {
                    TGLog.w(TAG, "chat preInitialize not implemented, attempt=$attempt")
                    onReady.run()
                }
            })
    }

    private fun isGalleryPermissionGranted(context: Context): Boolean {
        // From API 29 no WRITE_EXTERNAL_STORAGE check is made.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * AI summary events open the AI summary message page with a one-item list; other events go to
     * the message module's item click handler. Throws when no Activity is available, and
     * openClawEventDetail turns that into OPEN_EVENT_DETAIL_FAILED.
     */
    private fun launchResolvedEventDetail(context: Context, args: ResolvedBaseVideoMsgArgs) {
        val activity = resolveActivity(context)
            ?: throw IllegalStateException("Activity context required for event detail jump")
        val deviceItem = args.deviceItem
        val eventMessage = args.eventMessage
        // Copies the device category onto the message, so the message carries it into the page
        // that opens.
        eventMessage.setCategory(deviceItem.getCategory())
        if (args.isAiSummary) {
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
        TGBusiness.getMessageModule().onMessageItemClick(activity, eventMessage, deviceItem, "", -1)
    }

    /**
     * Always answers the phone time zone id. When a location permission is held and a fresh fix
     * arrives within the timeout, latitude and longitude are added. The network provider is
     * preferred, and GPS is used only with fine permission.
     */
    private fun loadAppAttributes(context: Context, result: MethodChannel.Result) {
        val attributes = mutableMapOf<String, Any>(KEY_APP_ATTRIBUTES_PHONE_TIMEZONE to TimeZone.getDefault().id)
        val hasFineLocation =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarseLocation =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!hasFineLocation && !hasCoarseLocation) {
            result.success(attributes)
            return
        }
        // Captured by complete(). The listener runs on the main looper and the timeout is posted
        // to mainHandler, so these locals are only touched from the main thread.
        var removeLocationUpdates: (() -> Unit)? = null
        var completed = false
        var timeoutRunnable: Runnable? = null

        // Answers Flutter once, with coordinates when a location was obtained.
        fun complete(location: Location?) {
            // complete() is reached from a fix, the timeout or a failure. Only the first call
            // answers; it also cancels the timeout and removes the location listener.
            if (completed) {
                return
            }
            completed = true
            timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
            try {
                removeLocationUpdates?.invoke()
            } catch (e: SecurityException) {
                TGLog.w(TAG, "loadAppAttributes remove location updates denied: ${e.message}")
            }
            if (location != null) {
                attributes[KEY_APP_ATTRIBUTES_LATITUDE] = location.latitude
                attributes[KEY_APP_ATTRIBUTES_LONGITUDE] = location.longitude
            }
            result.success(attributes)
        }

        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager == null) {
                complete(null)
                return
            }
            val providers = locationManager.getProviders(true)
            val provider = when {
                providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                // GPS is chosen only when fine permission is held, because coarse permission alone
                // does not grant GPS updates.
                hasFineLocation && providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                else -> null
            }
            if (provider == null) {
                complete(null)
                return
            }
            val requestStartNanos = SystemClock.elapsedRealtimeNanos()
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Only accept fixes produced after this request started.
                    if (location.elapsedRealtimeNanos < requestStartNanos) {
                        return
                    }
                    complete(location)
                }

                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

                override fun onProviderEnabled(provider: String) = Unit

                override fun onProviderDisabled(provider: String) = Unit
            }
            removeLocationUpdates = { locationManager.removeUpdates(listener) }
            val timeout = Runnable {
                TGLog.w(TAG, "loadAppAttributes fresh location timeout")
                complete(null)
            }
            timeoutRunnable = timeout
            mainHandler.postDelayed(timeout, APP_ATTRIBUTES_LOCATION_TIMEOUT_MS)
            // Zero minimum time and distance ask for updates as soon as possible. The listener is
            // removed in complete(), so at most one fix is used.
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: Exception) {
            TGLog.w(
                TAG,
                "loadAppAttributes location failed, exception=${e.javaClass.simpleName}, error=${e.message}"
            )
            complete(null)
        }
    }

    /**
     * Takes the uuid, or looks it up through the local store from deviceId, and queries the device
     * remotely. The raw response goes to Flutter. The account scope is captured first, and a
     * response arriving after an account switch is answered with an empty map instead.
     */
    private fun loadChatDevice(context: Context, call: MethodCall, result: MethodChannel.Result) {
        var deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        // A deviceId that matches no stored device leaves the uuid empty, so the call fails with
        // INVALID_ARGS below.
        if (deviceUuid.isEmpty()) {
            deviceUuid = findDeviceItemById(deviceId)?.uuid ?: ""
        }
        if (deviceUuid.isEmpty()) {
            result.error("INVALID_ARGS", "deviceUuid or deviceId is required", null)
            return
        }
        TGLog.d(TAG, "loadChatDevice start, deviceUuid=$deviceUuid, deviceId=$deviceId")
        val accountScope = currentChatAccountScope(context)
        DeviceQuery.querySingleFullResponse(deviceUuid)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(response: Any) {
                    // The account may have changed while the query was running.
                    if (currentChatAccountScope(context) != accountScope) {
                        TGLog.d(TAG, "loadChatDevice drop, account scope changed, deviceUuid=$deviceUuid")
                        postResultValue(result, emptyMap<String, Any>())
                        return
                    }
                    postResultValue(result, response)
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "loadChatDevice failed, deviceUuid=$deviceUuid, error=${e.message}")
                    postResultError(result, "LOAD_FAILED", e.message.orEmpty())
                }

                override fun onComplete() = Unit
            })
    }

    /**
     * An attached ChatDeviceListProvider supplies the list; otherwise the standalone paging in
     * loadStandaloneDevicePage does. Either way requestSharedDeviceList turns the first snapshot
     * into the Flutter map and answers.
     */
    private fun loadChatDeviceList(
        context: Context,
        result: MethodChannel.Result,
        selectedChatDeviceUuid: String,
        forceRefresh: Boolean
    ) {
        // An empty uuid keeps the previous selection rather than clearing it.
        if (selectedChatDeviceUuid.isNotEmpty()) {
            this.selectedChatDeviceUuid = selectedChatDeviceUuid
        }
        val provider: ChatDeviceListProvider? = FeatureFlutterNavigator.chatDeviceListProvider
        if (provider != null) {
            requestSharedDeviceList(context, result, provider.getDeviceList(forceRefresh))
            return
        }
        requestSharedDeviceList(context, result, loadStandaloneDevicePage(context, forceRefresh, false))
    }

    private fun loadNextChatDeviceListPage(result: MethodChannel.Result, selectedChatDeviceUuid: String) {
        if (selectedChatDeviceUuid.isNotEmpty()) {
            this.selectedChatDeviceUuid = selectedChatDeviceUuid
        }
        val applicationContext = TGApplicationBase.getApplicationContext()
        val provider: ChatDeviceListProvider? = FeatureFlutterNavigator.chatDeviceListProvider
        // The next page comes from the provider when one is attached, or otherwise from standalone
        // paging in load-more mode.
        val nextDeviceListPage: Observable<ChatDeviceListSnapshot> = provider?.getNextDeviceListPage()
            ?: loadStandaloneDevicePage(applicationContext!!, false, true)
        requestSharedDeviceList(applicationContext!!, result, nextDeviceListPage)
    }

    /**
     * Cache key of the feature engine built by getOrCreateEngine, kept apart from the chat engine.
     */
    private const val ENGINE_ID = "brirolin_feature_engine"

    /** 尽早创建引擎并执行 Dart main。 */
    @JvmStatic
    fun prewarm(context: Context) {
        // check throws IllegalStateException off the main thread before any engine work starts.
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on main thread" }
        getOrCreateEngine(context)
    }

    /**
     * The feature engine. It is set once by getOrCreateEngine, whose isInitialized check makes
     * later calls return this instance.
     */
    lateinit var flutterEngine: FlutterEngine
        private set

    /**
     * Created with the feature engine. The private registerChannels attaches the feature channel
     * handlers to the channels it holds.
     */
    private lateinit var storageHandler: FlutterFeatureStorageHandler

    /**
     * Set once Dart reports the chat page loaded. flushPendingChatDeviceSnapshotIfReady does
     * nothing before that.
     */
    @Volatile
    private var chatPageLoaded = false

    /**
     * The one Flutter request for the chat device snapshot that is waiting for data, and the
     * version it was given. -1 means nothing is waiting. A newer request replaces the older one
     * and answers it with null.
     */
    private var pendingChatDeviceSnapshotResult: MethodChannel.Result? = null

    private var pendingChatDeviceSnapshotVersion: Long = -1

    /**
     * Subscription of the newest snapshot query. It is disposed when another query starts, so only
     * the latest query can answer.
     */
    private var chatDeviceSnapshotDisposable: Disposable? = null

    /**
     * True while requestChatDevicesSnapshot waits for its query; reported in the snapshot
     * provider's log line.
     */
    @Volatile
    private var chatDevicesSnapshotLoading = false

    /**
     * Returns the feature engine: the one already held, or one found in FlutterEngineCache under
     * ENGINE_ID, or a new one running Dart main that is then cached. In the last two cases
     * storageHandler is created and its channels are registered. Creation failures are rethrown as
     * IllegalStateException.
     */
    fun getOrCreateEngine(context: Context): FlutterEngine {
        if (::flutterEngine.isInitialized) {
            return flutterEngine
        }
        try {
            // A cache lookup that throws IllegalStateException is ignored, and a new engine is
            // created instead.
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
            // Arguments are no extra Dart VM arguments, automatic plugin registration on and no
            // waiting for restoration data.
            flutterEngine = FlutterEngine(context.applicationContext, emptyArray(), true, false)
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(
                    io.flutter.FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                    "main",
                ),
            )
            FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)
            storageHandler = FlutterFeatureStorageHandler(context, flutterEngine)
            registerChannels(context)
        } catch (e: Exception) {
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

    /**
     * Wires the feature engine's channels held by storageHandler: the chat page loaded signal, the
     * device snapshot provider and handlers for the device list, event list, cloud recordings,
     * service purchase, chat page, add device, debug log and AI cloud storage. Handlers that need
     * an Activity take the attached one and fail with INVALID_CONTEXT when none is attached.
     */
    private fun registerChannels(context: Context) {
        // Moves to the main thread before setting chatPageLoaded and flushing, because the pending
        // request fields are only touched there.
        storageHandler.onChatPageLoadedCallback = { chatRefreshModeSnapshotVersion ->
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                chatPageLoaded = true
                flushPendingChatDeviceSnapshotIfReady()
            }
        }
        // An initialized standalone snapshot is answered at once. Otherwise the request waits with
        // a new version and a query for the device list starts.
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
                // Each waiting request gets a fresh version. For example, request A gets 5, then
                // request B gets 6; A is answered with null at once, and only B receives the query
                // result.
                val version = chatDeviceSnapshotVersion.incrementAndGet()
                val previousPending = pendingChatDeviceSnapshotResult
                val previousPendingVersion = pendingChatDeviceSnapshotVersion
                pendingChatDeviceSnapshotResult = result
                pendingChatDeviceSnapshotVersion = version
                // The range 0 until version leaves out -1, the value meaning that nothing was
                // waiting.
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
                        // pageSize is fixed at 10. Inside loadStandaloneDevicePage the refresh and
                        // loadMore flags decide which page is fetched.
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
                        // openEventList opens the resolved device's message list with an empty
                        // type and no date.
                        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
                        if (deviceUuid.isEmpty()) {
                            postResultError(result, "INVALID_ARGS", "deviceUuid is required")
                            return@setMethodCallHandler
                        }
                        resolveDeviceItemByUuid(
                            deviceUuid,
                            onResolved = { device ->
                                TGLog.i(
                                    "FeatureFlutterEngine",
                                    "[event-detail] openEventList requested, uuid=${device.uuid.orEmpty()}, displayName=${device.name}",
                                )
                                try {
                                    TGBusiness.getAppModule().goToMessageActivityByType(activity, device, arrayListOf(device), "", null)
                                    postResultValue(result, null)
                                } catch (e: Exception) {
                                    postResultError(result, "EVENT_LIST_FAILED", e.message ?: "open detection events failed")
                                }
                            },
                            onFailure = { code, message -> postResultError(result, code, message) },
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
        // An attached Activity is required before the device is even resolved.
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
                            onResolved = { requestAiCloudStorageStatus(result, deviceUuid, it) },
                            onFailure = { code, message -> postResultError(result, code, message) },
                        )
                    }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("AI_CLOUD_STORAGE_FAILED", e.message, null)
            }
        }
    }

    /** Answers the AI cloud storage state of a device: whether the service is on and how many days it keeps. */
    private fun requestAiCloudStorageStatus(result: MethodChannel.Result, deviceUuid: String, device: DeviceItem) {
        // saveDays is 0 when the device has no server data.
        postResultSuccess(
            result,
            mapOf(
                "deviceUuid" to deviceUuid,
                "enabled" to DeviceItemHelper.isAiCloudStorageServiceEnabled(device),
                "saveDays" to (device.server_data?.save_days ?: 0),
            ),
        )
    }

    /**
     * Loads page 1 with up to 500 devices for the waiting request. Both callbacks clear the
     * loading state and then compare the waiting version with the one captured here. If a newer
     * request took over, they do nothing, because that request started its own query. On success
     * the devices become latestChatDevicesSnapshot and a page-1 standalone snapshot.
     */
    private fun requestChatDevicesSnapshot() {
        TGLog.d(
            "FeatureFlutterEngine",
            "[chat-device-load] requestChatDevicesSnapshot invoked, pendingRequested=${pendingChatDeviceSnapshotResult != null}",
        )
        if (pendingChatDeviceSnapshotResult == null) {
            return
        }

        // A negative version means the waiting slot was already answered, for example by
        // flushPendingChatDeviceSnapshotIfReady.
        val expectedVersion = pendingChatDeviceSnapshotVersion
        if (expectedVersion < 0) {
            return
        }

        chatDevicesSnapshotLoading = true
        TGLog.d(
            "FeatureFlutterEngine",
            "[chat-device-load] query chat devices start, observable=listRequestObservable(1,10) -> /insight/devices, version=$expectedVersion"
        )
        val deviceListObservable =
            queryChatDeviceListShared(1, 500)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .switchIfEmpty(Observable.error(IllegalStateException("Empty device response")))
        // Disposing the earlier subscription stops its callbacks, so two queries never race to
        // answer the same request.
        chatDeviceSnapshotDisposable?.dispose()
        chatDeviceSnapshotDisposable = deviceListObservable
            .subscribe(
                { response ->
                    chatDevicesSnapshotLoading = false
                    chatDeviceSnapshotDisposable = null
                    TGLog.i(
                        "FeatureFlutterEngine",
                        "[chat-device-load] query chat devices success, success=${response.isSuccess}, code=${response.errorCode}, msg=${response.errorMsg}, total=${response.content?.total ?: 0}, devices=${response.content?.devices?.size ?: 0}, version=$expectedVersion"
                    )
                    if (pendingChatDeviceSnapshotVersion != expectedVersion) {
                        return@subscribe
                    }

                    val pendingResult = pendingChatDeviceSnapshotResult

                    // The slot is cleared before answering, so a request that arrives during the
                    // answer is treated as new.
                    pendingChatDeviceSnapshotResult = null
                    pendingChatDeviceSnapshotVersion = -1

                    if (pendingResult == null) {
                        return@subscribe
                    }

                    try {
                        // A failed flag or a missing body is sent as CHAT_DEVICE_LIST_FAILED with
                        // the backend's message.
                        if (!response.isSuccess || response.content == null) {
                            TGLog.w("FeatureFlutterEngine", "device list query returned empty or failed success flag")
                            pendingResult.error(
                                "CHAT_DEVICE_LIST_FAILED",
                                response.errorMsg ?: "Device query failed",
                                null,
                            )
                            return@subscribe
                        }

                        latestChatDevicesSnapshot = response.content?.devices.orEmpty()

                        pendingResult.success(updateStandaloneDeviceSnapshot(1, response.content).toEnvelopeMap())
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
                    pendingResult?.error("CHAT_DEVICE_LIST_FAILED", error.message, null)
                },
            )
    }

    /**
     * Once the chat page is loaded, answers the waiting request with the current standalone
     * snapshot. When none exists, it answers with an empty initialized snapshot for the current
     * account and stores that. The slot is cleared first, so the query still running finds a
     * different version and does nothing.
     */
    private fun flushPendingChatDeviceSnapshotIfReady() {
        val pendingResult = pendingChatDeviceSnapshotResult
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
        pendingChatDeviceSnapshotResult = null
        pendingChatDeviceSnapshotVersion = -1
        TGLog.d(
            "FeatureFlutterEngine",
            "flushPendingChatDeviceSnapshotIfReady consuming pending result, version=$snapshotVersion",
        )
        // Without an attached Activity the account scope of the empty snapshot is an empty string.
        val snapshot = standaloneDeviceSnapshot
            ?: emptyDeviceSnapshot(currentActivityRef?.get()?.let { currentChatAccountScope(it) }.orEmpty())
        standaloneDeviceSnapshot = snapshot
        latestChatDevicesSnapshot = snapshot.devices
        pendingResult.success(snapshot.toEnvelopeMap())
    }

    fun currentChatAccountScope(context: Context): String = buildChatAccountSnapshot(context)

    /**
     * Rejects a non-positive page size or a missing Activity, then answers with the standalone
     * page. A CancellationException from a refresh or an account change is answered as null rather
     * than as an error.
     */
    fun getChatDeviceSnapshot(
        result: MethodChannel.Result,
        pageIndex: Int,
        pageSize: Int,
        refresh: Boolean,
        loadMore: Boolean,
    ) {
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

    /**
     * Disposes the standalone subscription, answers every waiting shared result with
     * DEVICE_LIST_UNAVAILABLE and fails the standalone subject with CancellationException, which
     * its waiters turn into a null answer. The fields are cleared before any callback runs, so a
     * callback that starts a new request does not see the old one.
     */
    internal fun cancelSharedDeviceListRequests() {
        standaloneDeviceSubscription?.dispose()
        standaloneDeviceSubscription = null
        val pendingStandalone = standaloneDeviceRequest
        standaloneDeviceRequest = null
        // Copied before clearing, so the loop works on a stable set while the map is already
        // empty.
        val pendingShared = sharedDeviceRequests.toMap()
        sharedDeviceRequests.clear()
        pendingShared.forEach { entry ->
            entry.value.dispose()
            postResultError(
                result = entry.key,
                code = "DEVICE_LIST_UNAVAILABLE",
                message = "Device list provider detached",
            )
        }
        pendingStandalone?.onError(
            CancellationException("Device list provider changed"),
        )
    }

    /**
     * Gives standalone device list state through one of four paths: the cached snapshot, the
     * request already in flight, an unchanged snapshot when load-more has nothing left, or a new
     * request for a 10-device page. The answer comes on the main thread through an AsyncSubject
     * that emits once.
     */
    private fun loadStandaloneDevicePage(
        context: Context,
        refresh: Boolean,
        loadMore: Boolean,
    ): Observable<ChatDeviceListSnapshot> {
        val accountScope = currentChatAccountScope(context)
        // 账号切换后丢弃旧快照与进行中的请求
        if (standaloneDeviceSnapshot?.accountScope != accountScope) {
            cancelSharedDeviceListRequests()
            standaloneDeviceSnapshot = ChatDeviceListSnapshot(accountScope)
        }
        // Never null here, because the branch above fills it whenever the account scope did not
        // match.
        val snapshot = standaloneDeviceSnapshot!!
        // A plain read of an initialized snapshot needs no network.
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
            // Waiters of the cancelled request receive CancellationException before the new page 1
            // request starts.
            pendingRequest.onError(CancellationException("Device list refreshed"))
        }
        // Load-more with nothing left returns the snapshot unchanged instead of asking for an
        // empty page.
        if (loadMore && snapshot.initialized && !snapshot.hasMore) {
            return Observable.just(snapshot)
        }
        // For example, an initialized snapshot at page 2 with loadMore asks for page 3; a refresh
        // or a first load asks for page 1.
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
                    // Page 1 replaces the list. Later pages merge onto the snapshot captured when
                    // this request started.
                    val previousDevices = if (pageIndex == 1) emptyList() else snapshot.devices
                    val mergedDevices = mergeChatDevices(previousDevices, content.devices.orEmpty())
                    // A null total falls back to the merged count.
                    val total = (content.total ?: mergedDevices.size).coerceAtLeast(0)
                    // For example, total 25 after pages 1 and 2 gives 20 < 25, so hasMore is true.
                    // An empty page stops paging even when the count is still short of total.
                    val hasMore = content.devices.orEmpty().isNotEmpty() && mergedDevices.size < total
                    val adEnabled = AdStartupGate.isEnabled()
                    val nextRevision = ChatDeviceListSnapshot.nextRevision()
                    // 已重新出现在列表中的设备不再记为已移除
                    val remainingRemovedUuids = snapshot.removedDeviceUuids.filter { removedUuid ->
                        mergedDevices.none { it.uuid.equals(removedUuid, ignoreCase = true) }
                    }
                    val updatedSnapshot = snapshot.copy(
                        snapshot.accountScope,
                        mergedDevices,
                        total,
                        pageIndex,
                        initialized = true,
                        hasMore = hasMore,
                        revision = nextRevision,
                        removedDeviceUuids = remainingRemovedUuids,
                        advertisingEnabled = adEnabled,
                    )
                    standaloneDeviceSnapshot = updatedSnapshot
                    latestChatDevicesSnapshot = mergedDevices
                    // Bumping the version drops any publish of an older list that is still queued.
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
        return subject.hide()
    }

    private fun logToNative(tag: String, message: String) {
        // Messages under the default tag starting with "[chat-page-return]" are logged at info
        // level, all others at debug level.
        val resolvedTag = tag.ifEmpty { "FeatureFlutterEngine" }
        if (resolvedTag == "FeatureFlutterEngine" && message.startsWith("[chat-page-return]")) {
            TGLog.i(resolvedTag, message)
            return
        }
        TGLog.d(resolvedTag, message)
    }

    /**
     * Finds the message for an event token among the queried items, trying three rules in order
     * and returning the first match. Items of another device never match. Returns null when no
     * rule applies.
     */
    internal fun matchEventMessage(
        items: List<MessageDataBean.ItemsBean>,
        deviceUuid: String?,
        urlKeyword: String,
        token: EventDetailToken,
    ): MessageDataBean.ItemsBean? {
        val normalizedUuid = deviceUuid?.trim().orEmpty()
        val tag = token.tag.trim()
        // Under the first rule, items without a start time rank after every timed item, through
        // Long.MAX_VALUE / 4. For example, token time 1000 with candidates at 990 and 1015 picks
        // 990, since 10 < 15.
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
        // The key keeps the position of its first appearance while the value becomes the last item
        // with that key. For example, existing [A(uuid "X"), B] and incoming [a(uuid "x")] give
        // [a, B], with a in A's place.
        for (item in existing + incoming) {
            val normalizedUuid = item.uuid.orEmpty().trim().lowercase(Locale.US)
            merged[if (normalizedUuid.isNotEmpty()) "uuid:$normalizedUuid" else "id:${item.id}"] = item
        }
        return merged.values.toList()
    }

    /**
     * Requires a duration of at least 0 as Int or Long and non-empty page names. It then tells the
     * navigator and, when the attached Activity is a FlutterMainFragment.BackHost, that host too.
     * The durationSeconds key is only checked for the log line.
     */
    private fun onChatPageChanged(call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as? Map<*, *>
        val durationValue = args?.get("durationMilliseconds")
        val legacyValue = args?.containsKey("durationSeconds")
        val fromPageRaw = args?.get("fromPage")
        val returnPageRaw = args?.get("returnPage")
        TGLog.i(
            "FeatureFlutterEngine",
            "received onChatPageChanged, durationMilliseconds=$durationValue, legacySeconds=$legacyValue, fromPage=$fromPageRaw, returnPage=$returnPageRaw"
        )
        // Any other number type, such as a Double, counts as missing and fails the check.
        val durationMilliseconds = when (durationValue) {
            is Long -> durationValue
            is Int -> durationValue.toLong()
            else -> null
        }
        val fromPage = (fromPageRaw as? String)?.trim().orEmpty()
        val returnPage = (returnPageRaw as? String)?.trim().orEmpty()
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
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for add device", null)
            return
        }
        // 打开原生添加设备页
        TGBusiness.getAppModule().gotoScanQrcodeEntryPage(activity)
        result.success(null)
    }

    /**
     * Errors are posted to the main thread because the device may be resolved by an asynchronous
     * query.
     */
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
            onResolved = { device ->
                try {
                    TGBusiness.getAppModule().openCloudRecordingList(activity, device)
                    postResultValue(result, null)
                } catch (e: Exception) {
                    postResultError(result, "OPEN_CLOUD_RECORDINGS_FAILED", e.message ?: "open cloud recordings failed")
                }
            },
            onFailure = { code, message -> postResultError(result, code, message) },
        )
    }

    /**
     * The device is chosen in this order: by uuid, whose resolution failure is sent on as the
     * error; by id from the local store; or the first AI summary device. The chosen device must
     * support AI cloud storage, or Flutter gets UNSUPPORTED_SERVICE.
     */
    private fun openAiCloudStorageServicePurchase(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for cloud service jump", null)
            return
        }

        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val spm = call.argument<String>("spm")?.trim().orEmpty()

        fun handleDeviceItem(deviceItem: DeviceItem) {
            if (!DeviceItemHelper.supportsAiCloudStorageService(deviceItem)) {
                result.error("UNSUPPORTED_SERVICE", "AI cloud storage not supported", null)
                return
            }
            try {
                TGBusiness.getAppModule().openCloudServicePage(
                    activity,
                    deviceItem,
                    spm,
                    call.argument<String>("spm") ?: "",
                    "CLOUD_SERVICE_STORAGE"
                )
                result.success(deviceItem.uuid ?: "")
            } catch (e: Exception) {
                result.error("OPEN_AI_CLOUD_STORAGE_FAILED", e.message, null)
            }
        }

        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(deviceUuid, onResolved = ::handleDeviceItem, onFailure = { code, message ->
                result.error(code, message, null)
            })
            return
        }

        val localDevice = if (deviceId.isNotEmpty()) findDeviceItemById(deviceId) else null
        if (localDevice != null) {
            handleDeviceItem(localDevice)
            return
        }

        val firstDevice = findFirstAiSummaryServiceDeviceItem()
        if (firstDevice == null) {
            result.error("DEVICE_NOT_FOUND", "ai sentry service device not found", null)
            return
        }
        handleDeviceItem(firstDevice)
    }

    /**
     * Builds a message item from the search event's arguments and opens it as if it had been
     * tapped in the message list. isPay is 1 when canPlay is true, and tags equal to "ai_summary",
     * in any case, get dataType 3.
     */
    private fun openAiSearchMessage(context: Context, call: MethodCall, result: MethodChannel.Result) {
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
            onResolved = { deviceItem ->
                try {
                    val eventMessage = MessageDataBean.ItemsBean().apply {
                        uuid = deviceUuid
                        tag = call.argument<String>("tag")?.trim().orEmpty()
                        startTs = call.argument<Number>("time")?.toLong() ?: 0L
                        // startTs is in seconds while DateUtil takes milliseconds. The end time is
                        // 30000 ms, or 30 seconds, after the start.
                        start_time = DateUtil.getStrToTime(startTs * 1000)
                        end_time = DateUtil.getStrToTime(startTs * 1000 + 30000)
                        nickname = call.argument<String>("deviceName")?.trim().orEmpty()
                        image_path = call.argument<String>("imageUrl")?.trim().orEmpty()
                        summaryTitle = call.argument<String>("title")?.trim().orEmpty()
                        summaryDesc = call.argument<String>("description")?.trim().orEmpty()
                        isPay = if (call.argument<Boolean>("canPlay") == true) 1 else 0
                        category = deviceItem.category
                        if ("ai_summary".equals(tag, ignoreCase = true)) {
                            dataType = 3
                        }
                    }

                    TGBusiness.getMessageModule().onMessageItemClick(activity, eventMessage, deviceItem, "", 0)
                    result.success(null)
                } catch (e: Exception) {
                    TGLog.e("FeatureFlutterEngine", "openAiSearchMessage failed: ${e.message}")
                    result.error("OPEN_AI_SEARCH_MESSAGE_FAILED", e.message ?: "open ai search message failed", null)
                }
            },
            onFailure = { code, message ->
                result.error(code, message, null)
            }
        )
    }

    /**
     * Only opens messages cached in aiSummaryMessageCache under queryKey. Any other key gives
     * MESSAGE_NOT_FOUND without a query. The message is marked dataType 3, as AI summary messages
     * are in openAiSearchMessage.
     */
    private fun openAiSummaryMessage(context: Context, call: MethodCall, result: MethodChannel.Result) {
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

        val cached = aiSummaryMessageCache[queryKey]
        if (cached == null) {
            result.error("MESSAGE_NOT_FOUND", "ai sentry message not found for queryKey=$queryKey", null)
            return
        }

        try {
            cached.eventMessage.category = cached.deviceItem.category
            cached.eventMessage.dataType = 3
            TGBusiness.getAppModule().openAiSummaryMessage(
                activity,
                listOf(cached.eventMessage),
                cached.eventMessage,
                cached.deviceItem,
                listOf(cached.deviceItem),
                ""
            )
            result.success(null)
        } catch (e: Exception) {
            TGLog.e("FeatureFlutterEngine", "openAiSummaryMessage failed: ${e.message}")
            result.error("OPEN_AI_SENTRY_MESSAGE_FAILED", e.message ?: "open ai sentry message failed", null)
        }
    }

    private fun openAiSummaryMessageList(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        if (deviceUuid.isEmpty() && deviceId.isEmpty()) {
            result.error("INVALID_ARGS", "deviceUuid or deviceId is required", null)
            return
        }

        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for ai sentry message list jump", null)
            return
        }

        // startTime is in seconds. A missing value, or one of zero or less, opens the list without
        // a date. Otherwise the value becomes a local date in the system time zone.
        val startTime = call.argument<Number>("startTime")?.toLong()?.takeIf { it > 0 }
        val eventDate = startTime?.let { Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).toLocalDate() }

        fun openByDeviceItem(deviceItem: DeviceItem) {
            try {
                TGBusiness.getAppModule().goToMessageActivityByType(
                    activity,
                    deviceItem,
                    arrayListOf(deviceItem),
                    "ai_summary",
                    eventDate
                )
                result.success(null)
            } catch (e: Exception) {
                TGLog.e("FeatureFlutterEngine", "openAiSummaryMessageList failed: ${e.message}")
                result.error("OPEN_AI_SENTRY_MESSAGE_LIST_FAILED", e.message ?: "open ai sentry message list failed", null)
            }
        }

        // A uuid wins over an id; an id is only looked up in the local store.
        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(deviceUuid, onResolved = ::openByDeviceItem, onFailure = { code, message ->
                result.error(code, message, null)
            })
            return
        }

        val deviceItem = findDeviceItemById(deviceId)
        if (deviceItem == null) {
            result.error("DEVICE_NOT_FOUND", "device not found for id=$deviceId", null)
            return
        }
        openByDeviceItem(deviceItem)
    }

    /**
     * Device choice follows the cloud storage variant, except that a uuid that fails to resolve
     * falls back to the first AI summary device instead of failing.
     */
    private fun openAiSummaryServicePurchase(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for ai sentry service jump", null)
            return
        }

        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val spm = call.argument<String>("spm")?.trim().orEmpty()

        fun openWithDeviceItem(deviceItem: DeviceItem) {
            try {
                TGBusiness.getAppModule().openAiCloudServicePage(
                    activity,
                    deviceItem,
                    "CLOUD_SERVICE_AI_SUMMARY",
                    spm
                )
                result.success(deviceItem.uuid ?: "")
            } catch (e: Exception) {
                TGLog.e("FeatureFlutterEngine", "openAiSummaryServicePurchase failed: ${e.message}")
                result.error("OPEN_AI_SENTRY_SERVICE_FAILED", e.message ?: "open ai sentry service failed", null)
            }
        }

        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(deviceUuid, onResolved = ::openWithDeviceItem, onFailure = { _, _ ->
                val firstDevice = findFirstAiSummaryServiceDeviceItem()
                if (firstDevice != null) {
                    openWithDeviceItem(firstDevice)
                } else {
                    result.error("DEVICE_NOT_FOUND", "ai sentry service device not found", null)
                }
            })
            return
        }

        val localDevice = if (deviceId.isNotEmpty()) findDeviceItemById(deviceId) else null
        if (localDevice != null) {
            openWithDeviceItem(localDevice)
            return
        }

        val firstDevice = findFirstAiSummaryServiceDeviceItem()
        if (firstDevice == null) {
            result.error("DEVICE_NOT_FOUND", "ai sentry service device not found", null)
            return
        }
        openWithDeviceItem(firstDevice)
    }

    private fun openAlerts(context: Context, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for alerts", null)
            return
        }
        // Alerts always use the first device in the local store; no device gives DEVICE_NOT_FOUND.
        val deviceItem = ObjectBoxHelper.getDeviceItem()?.all?.firstOrNull()
        if (deviceItem == null) {
            result.error("DEVICE_NOT_FOUND", "no local device found for alerts", null)
            return
        }

        // Without alarm push permission, no messages are queried and the message page opens
        // directly.
        if (!DevicePermissionManager.canAlarmPush(deviceItem)) {
            TGLog.i("DevicePermission", "FeatureFlutter openAlerts blocked, skip queryMessages uuid=${deviceItem.uuid}")
            TGBusiness.getAppModule().goToMessageActivityByType(
                context,
                deviceItem,
                arrayListOf(deviceItem),
                "",
                null
            )
            result.success(null)
            return
        }

        // Query the latest message of the last 30 days
        val endSeconds = System.currentTimeMillis() / 1000
        // 30 * 24 * 3600 = 2,592,000 seconds back from now, clamped at 0. Only one message, the
        // latest, is requested, and OpenAlertsObserver decides where to go with it.
        val startSeconds = (endSeconds - 30 * 24 * 3600).coerceAtLeast(0)
        val params = JSONObject().apply {
            put("device_id", deviceItem.id.toString())
            put("start_timestamp", startSeconds.toString())
            put("end_timestamp", endSeconds.toString())
            put("page", "1")
            put("limit", "1")
        }

        DeviceMessageQuery.queryMessages(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OpenAlertsObserver(context, deviceItem, result, activity))
    }

    /**
     * Resolves the device by uuid through a live query. Otherwise it finds the device by id in the
     * cache or the store and refreshes it by uuid, falling back to the local copy when the refresh
     * fails. Before opening, the account must still be the one seen at the start, a gps_model of 0
     * is replaced by the stored value, and the device is written back to the provider or merged
     * into the cached list.
     */
    private fun openCamera(
        context: Context,
        deviceUuid: String?,
        deviceId: String?,
        result: MethodChannel.Result
    ) {
        val accountScope = currentChatAccountScope(context)
        val openWithDeviceItem: (DeviceItem) -> Unit = openWithDeviceItem@{ deviceItem ->
            if (accountScope != currentChatAccountScope(context)) {
                postResultError(result, "ACCOUNT_CHANGED", "Device account changed")
                return@openWithDeviceItem
            }
            // 0 counts as unknown, and the value saved for that uuid in DeviceTypeStorage is used
            // instead.
            deviceItem.gps_model = deviceItem.gps_model.takeUnless { it == 0 }
                ?: DeviceTypeStorage.readDeviceGpsModel(context, deviceItem.uuid)
            deviceItem.setResolutionFullTag()
            val provider: ChatDeviceListProvider? = FeatureFlutterNavigator.chatDeviceListProvider
            if (provider != null) {
                provider.updateDevice(deviceItem)
            } else {
                latestChatDevicesSnapshot = mergeChatDevices(latestChatDevicesSnapshot, listOf(deviceItem))
            }
            openCameraWithDeviceItem(context, deviceItem, result)
        }

        if (!deviceUuid.isNullOrEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid = deviceUuid,
                forHomePage = true,
                onResolved = openWithDeviceItem,
                onFailure = { code, message -> postResultError(result, code, message) }
            )
            return
        }

        if (!deviceId.isNullOrEmpty()) {
            // The cached chat list is tried before the store, so a device known only to the list
            // can still be opened.
            val cached = latestChatDevicesSnapshot.firstOrNull { it.id.toString() == deviceId }
            val fromDb = cached ?: findDeviceItemById(deviceId)
            if (fromDb == null) {
                TGLog.e("FeatureFlutterEngine", "openCamera device not found by deviceId=$deviceId")
                result.error(
                    "DEVICE_NOT_FOUND",
                    "device not found for uuid: ${deviceUuid}, deviceId: ${deviceId}",
                    null
                )
                return
            }
            val resolvedUuid = fromDb.uuid?.trim().orEmpty()
            if (resolvedUuid.isEmpty()) {
                openWithDeviceItem(fromDb)
            } else {
                resolveDeviceItemByUuid(
                    deviceUuid = resolvedUuid,
                    forHomePage = true,
                    onResolved = openWithDeviceItem,
                    // Refresh failed: open with the locally known device
                    onFailure = { _, _ -> openWithDeviceItem(fromDb) }
                )
            }
            return
        }

        TGLog.e("FeatureFlutterEngine", "openCamera invalid args, deviceUuid=$deviceUuid, deviceId=$deviceId")
        result.error(
            "DEVICE_NOT_FOUND",
            "device not found for uuid: ${deviceUuid}, deviceId: ${deviceId}",
            null
        )
    }

    /**
     * An expired 4G service page takes priority. The device home page opens only when that page
     * was not opened, with the device merged into the cached list. Success answers the uuid and
     * id.
     */
    private fun openCameraWithDeviceItem(context: Context, deviceItem: DeviceItem, result: MethodChannel.Result) {
        try {
            val targetContext = resolveActivity(context) ?: context
            val appModule = TGBusiness.getAppModule()
            val opened = appModule.openExpired4GServicePage(targetContext, deviceItem)
            if (!opened) {
                appModule.openDeviceHomePage(
                    targetContext,
                    1,
                    deviceItem,
                    mergeChatDevices(latestChatDevicesSnapshot, listOf(deviceItem))
                )
            }
            postResultSuccess(
                result,
                mapOf(
                    "deviceUuid" to deviceItem.uuid,
                    "deviceId" to deviceItem.id.toString()
                )
            )
        } catch (e: Exception) {
            Log.e("FeatureFlutterEngine", "openCamera failed: $e")
            postResultError(result, "OPEN_CAMERA_FAILED", e.message ?: "open camera failed")
        }
    }

    private const val LOG_TAG = "FeatureFlutterEngine"

    /**
     * Replay source. AUTO picks cloud when the device has cloud storage at the requested time and
     * the SD card otherwise.
     */
    enum class PlaybackMode {
        AUTO,
        CLOUD,
        SDCARD
    }

    private fun openClawLive(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Claw calls send the uuid under "deviceId". It is opened like openCamera by uuid, with a
        // live device query.
        val deviceUuid = call.argument<String>("deviceId")?.trim().orEmpty()
        TGLog.d(LOG_TAG, "openClawLive deviceId(deviceUuid)=$deviceUuid")

        if (deviceUuid.isEmpty()) {
            TGLog.e(LOG_TAG, "openClawLive invalid args, empty deviceId(deviceUuid)")
            result.error("INVALID_ARGS", "deviceId(deviceUuid) is required", null)
            return
        }

        openCamera(context, deviceUuid, null, result)
    }

    private fun openClawCloudReplay(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        openClawPlayback(context, call, result, PlaybackMode.CLOUD)
    }

    private fun openClawCardReplay(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        openClawPlayback(context, call, result, PlaybackMode.SDCARD)
    }

    private fun openClawReplay(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        openClawPlayback(context, call, result, PlaybackMode.AUTO)
    }

    /**
     * Requires an Activity, a uuid and a start time above 0 in seconds. The mode passed to the
     * playback page is "cloud" or "sdcard", while the answer to Flutter says "cloud" or "card".
     */
    private fun openClawPlayback(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result,
        playbackMode: PlaybackMode
    ) {
        val activity = resolveActivity(context)
        if (activity == null) {
            TGLog.e(LOG_TAG, "openClawPlayback invalid context, playbackMode=$playbackMode")
            result.error(
                "INVALID_CONTEXT",
                "Activity context required for playback jump",
                null
            )
            return
        }

        val deviceUuid = call.argument<String>("deviceId")?.trim().orEmpty()
        val startTime = call.argument<Number>("startTime")?.toLong() ?: 0L
        TGLog.d(
            LOG_TAG,
            "openClawPlayback mode=$playbackMode, deviceId=$deviceUuid, startTime=$startTime"
        )

        if (deviceUuid.isEmpty() || startTime <= 0L) {
            TGLog.e(
                LOG_TAG,
                "openClawPlayback invalid args, playbackMode=$playbackMode, deviceId=$deviceUuid, startTime=$startTime"
            )
            result.error(
                "INVALID_ARGS",
                "deviceId(deviceUuid) and startTime are required",
                null
            )
            return
        }

        resolveDeviceItemByUuid(
            deviceUuid,
            onResolved = { deviceItem ->
                val hasCloudStorage = when (playbackMode) {
                    PlaybackMode.CLOUD -> true
                    PlaybackMode.SDCARD -> false
                    // AUTO asks DeviceItemHelper.hasCloudStorage with the start time formatted in
                    // the device's time zone.
                    PlaybackMode.AUTO -> DeviceItemHelper.hasCloudStorage(
                        deviceItem,
                        formatPlaybackTime(startTime, deviceItem)
                    )
                }

                try {
                    val resolvedPlaybackMode = when (playbackMode) {
                        PlaybackMode.CLOUD -> "cloud"
                        PlaybackMode.SDCARD -> "sdcard"
                        PlaybackMode.AUTO -> if (hasCloudStorage) "cloud" else "sdcard"
                    }
                    TGBusiness.getAppModule().openPlaybackAtTime(
                        activity,
                        deviceItem,
                        startTime,
                        resolvedPlaybackMode
                    )
                    postResultSuccess(
                        result,
                        mapOf(
                            "deviceUuid" to deviceItem.uuid,
                            "deviceId" to deviceItem.id.toString(),
                            "startTime" to startTime,
                            "resolvedMode" to if (hasCloudStorage) "cloud" else "card"
                        )
                    )
                } catch (e: Exception) {
                    TGLog.e(LOG_TAG, "openClawPlayback failed: ${e.message}")
                    postResultError(
                        result,
                        "OPEN_PLAYBACK_FAILED",
                        e.message ?: "open playback failed"
                    )
                }
            },
            onFailure = { code, message ->
                postResultError(result, code, message)
            }
        )
    }

    /**
     * Resolves the event into a payload and launch arguments, opens the event, then answers with
     * the payload. A failed launch gives OPEN_EVENT_DETAIL_FAILED, and the payload is not sent.
     */
    private fun openClawEventDetail(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val deviceUuid = call.argument<String>("deviceId")?.trim().orEmpty()
        val eventId = call.argument<String>("eventId")?.trim().orEmpty()
        TGLog.d(
            LOG_TAG,
            "openClawEventDetail deviceId=$deviceUuid, eventId=$eventId"
        )

        resolveClawEventDetailPayloadInternal(
            deviceUuid,
            eventId,
            onSuccess = { payload, resolvedArgs ->
                try {
                    launchResolvedEventDetail(context, resolvedArgs)
                    postResultSuccess(result, payload)
                } catch (e: Exception) {
                    TGLog.e(LOG_TAG, "openClawEventDetail launch failed: ${e.message}")
                    postResultError(
                        result,
                        "OPEN_EVENT_DETAIL_FAILED",
                        e.message ?: "open event detail failed"
                    )
                }
            },
            onFailure = { code, message ->
                postResultError(result, code, message)
            }
        )
    }

    /**
     * With a uuid, the device is resolved by uuid, then the first device with a claw service url
     * is tried, then the raw url. Without a uuid, the device is looked up by id in the store, then
     * the first claw service device is tried, then the raw url.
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
        val serviceSpm = call.argument<String>("spm")?.trim().orEmpty()
        val serviceEventType = call.argument<String>("eventType")?.trim().orEmpty()
        if (activity == null) {
            TGLog.e(
                LOG_TAG,
                "openClawServicePurchase missing activity, fallbackUrl=$fallbackUrl, deviceUuid=$deviceUuid, deviceId=$deviceId"
            )
            result.error(
                "INVALID_CONTEXT",
                "Activity context required for cloud service jump",
                null
            )
            return
        }

        // Prefers the device's own claw service url, falling back to the url passed in.
        fun openWithDeviceItem(deviceItem: DeviceItem, source: String) {
            val cloudServiceUrl = DeviceItemHelper.getClawServiceUrl(deviceItem).ifEmpty { fallbackUrl }
            if (cloudServiceUrl.isEmpty()) {
                TGLog.e(
                    LOG_TAG,
                    "openClawServicePurchase missing service url, source=$source, deviceUuid=${deviceItem.uuid}, deviceId=${deviceItem.id}"
                )
                result.error("SERVICE_URL_NOT_FOUND", "claw service url not found", null)
                return
            }

            try {
                TGLog.d(
                    LOG_TAG,
                    "openClawServicePurchase open with device, source=$source, url=$cloudServiceUrl, deviceUuid=${deviceItem.uuid}, deviceId=${deviceItem.id}"
                )
                // The overload with spm and event type is used only when at least one of them is
                // set.
                if (serviceSpm.isNotEmpty() || serviceEventType.isNotEmpty()) {
                    TGBusiness.getAppModule()
                        .openCloudServicePage(activity, deviceItem, cloudServiceUrl, serviceSpm, serviceEventType)
                } else {
                    TGBusiness.getAppModule().openCloudServicePage(activity, deviceItem, cloudServiceUrl)
                }
                result.success(deviceItem.uuid ?: "")
            } catch (e: Exception) {
                TGLog.e(LOG_TAG, "openClawServicePurchase failed: ${e.message}")
                result.error(
                    "OPEN_CLOUD_SERVICE_FAILED",
                    e.message ?: "open cloud service failed",
                    null
                )
            }
        }

        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid,
                onResolved = { deviceItem ->
                    openWithDeviceItem(deviceItem, "deviceUuid")
                },
                onFailure = { _, _ ->
                    val fallbackDeviceItem = findFirstClawServiceDeviceItem()
                    if (fallbackDeviceItem != null) {
                        openWithDeviceItem(fallbackDeviceItem, "firstServiceDevice")
                        return@resolveDeviceItemByUuid
                    }
                    openClawServicePurchaseByRawUrl(
                        activity = activity,
                        fallbackUrl = fallbackUrl,
                        deviceUuid = deviceUuid,
                        deviceId = deviceId,
                        result = result
                    )
                }
            )
            return
        }

        val deviceItemById = if (deviceId.isNotEmpty()) findDeviceItemById(deviceId) else null
        if (deviceItemById != null) {
            openWithDeviceItem(deviceItemById, "deviceId")
            return
        }

        val fallbackDeviceItem = findFirstClawServiceDeviceItem()
        if (fallbackDeviceItem != null) {
            openWithDeviceItem(fallbackDeviceItem, "firstServiceDevice")
            return
        }

        openClawServicePurchaseByRawUrl(
            activity = activity,
            fallbackUrl = fallbackUrl,
            deviceUuid = deviceUuid,
            deviceId = deviceId,
            result = result
        )
    }

    /**
     * Empty uuid and id are passed as null. The answer is the uuid as given, which may be empty.
     */
    private fun openClawServicePurchaseByRawUrl(
        activity: Activity,
        fallbackUrl: String,
        deviceUuid: String,
        deviceId: String,
        result: MethodChannel.Result
    ) {
        if (fallbackUrl.isEmpty()) {
            TGLog.e(
                LOG_TAG,
                "openClawServicePurchase fallback failed, url empty, deviceUuid=$deviceUuid, deviceId=$deviceId"
            )
            result.error("SERVICE_URL_NOT_FOUND", "claw service url not found", null)
            return
        }

        try {
            TGLog.d(
                LOG_TAG,
                "openClawServicePurchase fallback raw url, url=$fallbackUrl, deviceUuid=$deviceUuid, deviceId=$deviceId"
            )
            TGBusiness.getAppModule().openCloudServicePage(
                activity,
                fallbackUrl,
                deviceUuid.ifEmpty { null },
                deviceId.ifEmpty { null }
            )
            result.success(deviceUuid)
        } catch (e: Exception) {
            TGLog.e(LOG_TAG, "openClawServicePurchase fallback failed: ${e.message}")
            result.error(
                "OPEN_CLOUD_SERVICE_FAILED",
                e.message ?: "open cloud service failed",
                null
            )
        }
    }

    /**
     * For the Claw trial path without any location permission, it first asks for permission and
     * then calls itself again with the check off, whatever the user chose. It then opens the page
     * with a device resolved by uuid, or by id from the store, or with the raw url.
     */
    private fun openWebPage(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result,
        checkOpenClawLocation: Boolean = true
    ) {
        val activity = resolveActivity(context)
        val url = call.argument<String>("url")?.trim().orEmpty()
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val spm = call.argument<String>("spm")?.trim().orEmpty()
        val eventType = call.argument<String>("eventType")?.trim().orEmpty()
        val h5FunctionName = call.argument<String>("h5FunctionName")?.trim().orEmpty()
        val h5FunctionArg = call.argument<String>("h5FunctionArg")?.trim().orEmpty()
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for web page jump", null)
            return
        }
        if (url.isEmpty()) {
            result.error("INVALID_ARGS", "url is required", null)
            return
        }

        // Only the path is compared, so any host or query string on that path counts as the trial
        // page.
        val isOpenClawTrialUrl = Uri.parse(url).path == "/webview/support/ai/claw"
        val needRequestLocation = checkOpenClawLocation &&
            isOpenClawTrialUrl &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED

        if (needRequestLocation) {
            TGLog.d(LOG_TAG, "openClawTrial request location permission before H5")
            // Both the granted and denied callbacks continue, but the page is opened only once.
            val opened = AtomicBoolean(false)
            val continueOpen = Runnable {
                if (opened.compareAndSet(false, true)) {
                    TGLog.d(LOG_TAG, "openClawTrial location permission finished, continue opening H5")
                    openWebPage(context, call, result, checkOpenClawLocation = false)
                }
            }
            PermissionUtil(activity).checkPermissionFirst(
                continueOpen,
                continueOpen,
                true,
                null,
                null,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
            return
        }

        fun openWithDeviceItem(deviceItem: DeviceItem) {
            try {
                TGBusiness.getAppModule().openCloudServicePage(
                    activity,
                    deviceItem,
                    url,
                    spm,
                    eventType,
                    h5FunctionName,
                    h5FunctionArg
                )
                result.success(deviceItem.uuid ?: "")
            } catch (e: Exception) {
                TGLog.e(LOG_TAG, "openWebPage failed: ${e.message}")
                result.error("OPEN_WEB_PAGE_FAILED", e.message ?: "open web page failed", null)
            }
        }

        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid,
                onResolved = { deviceItem ->
                    openWithDeviceItem(deviceItem)
                },
                onFailure = { _, _ ->
                    try {
                        // When the uuid cannot be resolved, the url still opens with the uuid and
                        // id passed as given.
                        TGBusiness.getAppModule()
                            .openCloudServicePage(
                                activity,
                                url,
                                deviceUuid,
                                deviceId,
                                h5FunctionName,
                                h5FunctionArg
                            )
                        result.success(deviceUuid)
                    } catch (e: Exception) {
                        TGLog.e(LOG_TAG, "openWebPage fallback failed: ${e.message}")
                        result.error("OPEN_WEB_PAGE_FAILED", e.message ?: "open web page failed", null)
                    }
                }
            )
            return
        }

        val deviceItem = if (deviceId.isNotEmpty()) findDeviceItemById(deviceId) else null
        if (deviceItem != null) {
            openWithDeviceItem(deviceItem)
            return
        }

        // The last fallback passes no uuid, because none was given or found.
        try {
            TGBusiness.getAppModule().openCloudServicePage(activity, url, null, deviceId, h5FunctionName, h5FunctionArg)
            result.success(deviceUuid)
        } catch (e: Exception) {
            TGLog.e(LOG_TAG, "openWebPage raw fallback failed: ${e.message}")
            result.error("OPEN_WEB_PAGE_FAILED", e.message ?: "open web page failed", null)
        }
    }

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
        try {
            TGBusiness.getAppModule()
                .openCloudServicePage(activity, deviceItem, title, desc, url, productCode, pageParams)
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

    /**
     * Posts to the main looper so a result produced on an io thread reaches Flutter on the
     * platform thread. Error details are always null.
     */
    internal fun postResultError(
        result: MethodChannel.Result,
        code: String,
        message: String
    ) {
        mainHandler.post {
            result.error(code, message, null)
        }
    }

    /**
     * Same main-thread posting as postResultError, for a success map.
     */
    internal fun postResultSuccess(
        result: MethodChannel.Result,
        map: Map<String, Any?>
    ) {
        mainHandler.post {
            result.success(map)
        }
    }

    /**
     * Same main-thread posting, for any success value including null.
     */
    internal fun postResultValue(
        result: MethodChannel.Result,
        value: Any?
    ) {
        mainHandler.post {
            result.success(value)
        }
    }

    /**
     * Prepares the chat engine and calls preInitialize with attempt 12. A null onReady becomes a
     * no-op, so invokeChatPreInitialize always has something to run.
     */
    private fun preInitializeChat(context: Context, onReady: Runnable?, onError: ((Throwable) -> Unit)?) {
        prepareChatEngine(
            context,
            onError = {
                onError?.invoke(it)
            },
            onReady = { engine ->
                invokeChatPreInitialize(engine, 12, onReady ?: Runnable {})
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
            if (existingEngine != null) {
                onEngineReady(existingEngine)
                return
            }

            val loader = FlutterInjector.instance().flutterLoader()
            // startInitialization begins loading the Flutter assets.
            // ensureInitializationCompleteAsync then runs the callback on mainHandler once loading
            // is done, and the engine is created there. Errors at any stage go to onError.
            loader.startInitialization(context)
            loader.ensureInitializationCompleteAsync(context, null, mainHandler) {
                try {
                    onEngineReady(getOrCreateChatEngine(context))
                } catch (error: Throwable) {
                    onError(error)
                }
            }
        } catch (error: Throwable) {
            onError(error)
        }
    }

    /**
     * Keeps devices that can receive alarm pushes, have an id above 0 and a save_days above 0. It
     * computes each device's retention start and queries from the earliest one. For example,
     * devices keeping 7 and 30 days are queried over 30 days, but the 7-day device's items older
     * than 7 days are dropped later.
     */
    private fun queryAiCloudStorageMessages(
        allowedDevices: List<DeviceItem>,
        result: MethodChannel.Result
    ) {
        val eligibleDevices = allowedDevices.filter { device ->
            DevicePermissionManager.canAlarmPush(device) && device.id > 0 && (device.server_data?.save_days ?: 0) > 0
        }
        if (eligibleDevices.isEmpty()) {
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }

        val devicesByUuid = eligibleDevices.associateBy { device -> device.uuid ?: "" }
        val endSeconds = System.currentTimeMillis() / 1000
        val startSecondsByUuid = devicesByUuid.mapValues { (_, device) ->
            val retentionSeconds = device.server_data.save_days.toLong() * 24 * 60 * 60
            (endSeconds - retentionSeconds).coerceAtLeast(0)
        }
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

    /**
     * Requests 50 messages per page for all devices together. It keeps items inside their own
     * device's window that carry sub_event_tag "ai_summary_storage", keyed by
     * buildAiSummaryQueryKey so repeats collapse. It answers at most the 5 newest.
     */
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
        params["device_id"] = allowedDevices.joinToString(",") { it.id.toString() }
        params["start_timestamp"] = startSeconds.toString()
        params["end_timestamp"] = endSeconds.toString()
        params["page"] = page.toString()
        params["limit"] = "50"

        TGLog.d("FeatureFlutterEngine", "getAiCloudStorageMessages query params=$params")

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
                        // Only pages with no match so far lead to the next page, so the first page
                        // with matches ends the paging. For example, page 2 of 3 goes on and page
                        // 3 of 3 stops. A total_pages of 0 or less counts as unknown and goes on
                        // while pages are non-empty.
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
                        // Exceptions while building the list go to onError and reach Flutter as
                        // MESSAGE_QUERY_FAILED.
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
        // The first parameter is sent as "input" together with the uuids to search.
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
                // Accepts a body wrapped in "data" or a bare object; a missing events array gives
                // an empty list.
                val data = parsed?.getJSONObject("data") ?: parsed
                val conversationId = data?.getLongValue("conversation_id") ?: 0L
                val reply = data?.getString("message") ?: ""
                val events = data?.getJSONArray("events") ?: JSONArray()
                val resultEvents = ArrayList<Map<String, Any?>>()
                for (index in 0 until events.size) {
                    // Entries that are not objects are skipped.
                    val event = events.getJSONObject(index) ?: continue
                    val summary = event.getJSONObject("summary")
                    val tag = event.getJSONObject("tag")
                    // The title falls back from summary title to simple description to the tag's
                    // message. The description falls back from detail to simple description, and
                    // the image from "image" to "thumbnail".
                    val title = summary?.getString("title")?.takeIf { value -> value.isNotBlank() }
                        ?: summary?.getString("simple_description")?.takeIf { value -> value.isNotBlank() }
                        ?: tag?.getString("msg")
                        ?: ""
                    val description = summary?.getString("detail_description")?.takeIf { value -> value.isNotBlank() }
                        ?: summary?.getString("simple_description")
                        ?: ""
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

    private const val GALLERY_PERMISSION_REQ_CODE = 532

    /**
     * Flutter channel 聊天设备列表查询去重，避免同参数并发请求导致接口多次返回。
     */
    private fun queryChatDeviceListShared(pageNum: Int = 1, pageSize: Int = 10000): Observable<RxResponse<DevicePaginationResp>> {
        // cache() replays the one response to every subscriber that shares this observable. The
        // entry leaves the map on the first item or when the stream ends, so later calls start a
        // new network query rather than reusing an old response.
        synchronized(chatDeviceListQueryLock) {
            val key = "$pageNum:$pageSize"
            val cached = chatDeviceListQueriesInFlight[key]
            if (cached != null) {
                TGLog.d(TAG, "queryChatDeviceListShared reuse request, key=$key")
                return cached
            }

            val generation = chatDeviceListQueryGeneration
            // created is assigned before anyone can subscribe, because the chain only runs on
            // subscription, so the callbacks compare against this exact observable.
            var created: Observable<RxResponse<DevicePaginationResp>>? = null
            created = DeviceQuery.queryMultipleFull(pageNum, pageSize, null)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    clearQueryIfCurrent(generation, key, created)
                }
                .doFinally {
                    clearQueryIfCurrent(generation, key, created)
                }
                .cache()
            chatDeviceListQueriesInFlight[key] = created
            TGLog.d(TAG, "queryChatDeviceListShared create request, key=$key")
            return created
        }
    }

    /**
     * Removes the entry only when no reset happened since its creation and the map still holds
     * this observable. A newer query under the same key stays in place.
     */
    private fun clearQueryIfCurrent(
        generation: Long,
        key: String,
        created: Observable<RxResponse<DevicePaginationResp>>?
    ) {
        synchronized(chatDeviceListQueryLock) {
            if (chatDeviceListQueryGeneration != generation) return
            if (chatDeviceListQueriesInFlight[key] === created) {
                chatDeviceListQueriesInFlight.remove(key)
            }
        }
    }

    /**
     * 按 tag 与事件时间前后 180 秒查询事件消息，组装详情 Map 回传给 Flutter 侧。
     */
    internal fun queryEventMessage(
        device: DeviceItem,
        deviceUuid: String,
        token: EventDetailToken,
        onSuccess: (detail: Map<String, Any?>, resolvedBaseVideo: ResolvedBaseVideoMsgArgs?) -> Unit,
        onError: (String, String) -> Unit
    ) {
        // Without alarm push permission no messages are queried, and the caller gets
        // NO_ALARM_PERMISSION.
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
        // The window runs 180 seconds on each side of the event, clamped at 0. For example,
        // timestamp 100 gives 0..280.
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
            .subscribe(EventMessageObserver(onError, deviceUuid, device.id, device, token, onSuccess))
    }

    /**
     * 查询单个设备详情快照，结果只回调一次。
     */
    private fun queryOnlineDeviceForSnapshot(
        deviceUuid: String,
        onError: (String) -> Unit,
        onSuccess: (DeviceItem) -> Unit
    ) {
        // Lets only the first of onFail and onResult call back. Both run on an io thread, so
        // callers must move to the main thread themselves.
        var reported = false
        DeviceQuery.querySingleFull(deviceUuid)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                object : RxSubscriber<RxResponse<DeviceItem>>() {
                    override fun onSubscribe(disposable: Disposable) = Unit

                    override fun onFail(errorCode: Int, errorMessage: String) {
                        if (reported) return
                        reported = true
                        TGLog.e(TAG, "resolveClawDetailPayload querySingle failed, uuid=$deviceUuid, errorCode=$errorCode, errorMessage=$errorMessage")
                        onError(errorMessage.ifBlank { "query device list failed" })
                    }

                    override fun onResult(t: RxResponse<DeviceItem>) {
                        if (reported) return
                        reported = true
                        val device = t.data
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
        if (filteredOutNoPermission.isEmpty()) {
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }
        // A limit below 1 is raised to 1.
        val safeLimit = limit.coerceAtLeast(1)
        val endTimestamp = System.currentTimeMillis() / 1000L
        // 30 days of seconds back from now, clamped at 0.
        val startTimestamp = (endTimestamp - 30L * 24L * 60L * 60L).coerceAtLeast(0L)
        val deviceIdList = filteredOutNoPermission.mapNotNull { item ->
            item.id.takeIf { it > 0L }?.toString()
        }
        if (deviceIdList.isEmpty()) {
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }
        // Devices with a blank uuid cannot be matched to messages and are left out of the map.
        val deviceByUuid = filteredOutNoPermission.mapNotNull { d -> d.uuid?.takeIf { it.isNotBlank() }?.let { it to d } }.toMap()
        val params = JSONObject().apply {
            put("device_id", deviceIdList.joinToString(","))
            put("start_timestamp", startTimestamp.toString())
            put("end_timestamp", endTimestamp.toString())
            put("page", 1.toString())
            put("limit", safeLimit.toString())
            put("message_type", arrayListOf("ai_summary"))
        }

        // The ObjectRef lets the flatMap hand the date locks it received to the observer, which
        // reads element after the locks have arrived.
        val dateLocks = kotlin.jvm.internal.Ref.ObjectRef<Map<String, ChatAiMessageDateLock>>().apply { element = emptyMap() }
        // Date locks for the uuids are fetched first and the message query follows. Both run on
        // io, and the observer posts its answer.
        queryChatAiDateLocks(deviceByUuid.keys)
            .flatMap { locks ->
                dateLocks.element = locks
                DeviceMessageQuery.queryMessages(params).take(1)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(RecentAiSummaryMessagesObserver(result, safeLimit, limit, 1, deviceByUuid, dateLocks, true))
    }

    /**
     * 最近 AI 摘要 Bridge 入口：按服务开通情况与指定设备筛选后，分流到云空间查询或最近摘要查询。
     */
    internal fun queryRecentAiSummaryMessagesWithDevices(
        devices: List<DeviceItem>,
        deviceUuidOrSec: String?,
        deviceUuid: String?,
        limit: Int,
        result: MethodChannel.Result,
        requireAiCloudStorage: Boolean = false,
        onlyHasMessage: Boolean = true,
    ) {
        // requireAiCloudStorage selects both the service filter here and the query path below.
        val serviceFilteredDevices = devices.filter { device ->
            if (requireAiCloudStorage) {
                DeviceItemHelper.isAiCloudStorageServiceEnabled(device)
            } else {
                DeviceItemHelper.isAiSummaryServiceEnabled(device)
            }
        }
        val filteredDevices = filterAiSummaryDevices(
            serviceFilteredDevices,
            deviceUuidOrSec.orEmpty(),
            deviceUuid.orEmpty(),
        )
        if (filteredDevices.isEmpty()) {
            TGLog.d(TAG, "getRecentAiSummaryMessages skip query, no matched ai enabled devices")
            postResultValue(result, emptyList<Map<String, Any?>>())
            return
        }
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
     * Returns the first key whose value, as trimmed text, is non-empty. This lets the token accept
     * several spellings of one field, such as "endPoint" or "endpoint".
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
        // Plugins are added in a fixed order. The first failure is logged and rethrown, so
        // getOrCreateChatEngine destroys the half-made engine and no plugin after it is added.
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

    /**
     * Removes the device only while the account scope is still the one the caller captured.
     */
    private fun removeChatDevice(context: Context, accountScope: String, listProvider: ChatDeviceListProvider, deviceId: String) {
        if (currentChatAccountScope(context) != accountScope) return
        listProvider.removeDevice(deviceId)
    }

    /**
     * An empty "from" is answered without reporting. Otherwise the event "flutter_event" is
     * reported with "from" and the stored user id.
     */
    private fun reportFlutterEvent(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val start = (call.argument<String>("from"))?.trim().orEmpty()
        if (start.isEmpty()) {
            result.success(null)
            return
        }
        val userId = PreferenceUtil
            .getInt(TGApplicationBase.getApplicationContext(), "pre_user_id")
            .toString()
        val params = HashMap<String, Any>().apply {
            put("from", start)
            put("userid", userId)
        }
        UmengEventReporter.getInstance().reportMapEvent("flutter_event", params)
        TGLog.d(TAG, "reportFlutterEvent success, from=$start, userId=$userId")
        result.success(null)
    }

    /**
     * 请求设备截图 OSS 临时 token，成功时回调 token 数据 Map。
     */
    private fun requestDeviceScreenshotOssToken(
        onSuccess: (Map<String, Any?>) -> Unit,
        onError: (errorCode: String, errorMessage: String) -> Unit,
    ) {
        // The token type tells the endpoint which kind of upload the credentials are for.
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
                // Nested JSON objects and arrays become plain maps and lists.
                val map = toMethodChannelMap(tokenData)
                // Only the presence of the secret fields is logged, not their values.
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
        if (activity == null) {
            result.success(false)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result.success(true)
            return
        }
        // The host must forward its permission result to onRequestPermissionsResult for this
        // result to be answered.
        pendingGalleryPermissionResult = result
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            GALLERY_PERMISSION_REQ_CODE
        )
    }

    private const val CHAT_CHANNEL = "chat_bootstrap"

    /**
     * Takes the first snapshot, builds the Flutter map on an io thread and answers on the main
     * thread. Any error is sent as QUERY_CHAT_DEVICE_LIST_FAILED, including a
     * CancellationException from a superseded request.
     */
    private fun requestSharedDeviceList(
        context: Context,
        result: MethodChannel.Result,
        source: Observable<ChatDeviceListSnapshot>
    ) {
        val appContext = context.applicationContext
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

    /**
     * Only builds a unique path under filesDir, such as image_export_cache_<millis>_3; no file is
     * created. exportImageToGallery deletes the file at the path it receives once the copy
     * succeeds.
     */
    private fun requireWritableImageCachePath(context: Context): String {
        return try {
            val file = File(
                context.filesDir,
                "image_export_cache_${System.currentTimeMillis()}_${imageCachePathCounter.incrementAndGet()}"
            )
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns chat state to its start: pre-init flags and queue, both message caches, the device
     * lists, shared and standalone requests and the selection. The snapshot version is bumped so
     * queued publishes are dropped, and the query generation is bumped so old in-flight queries
     * cannot remove new entries.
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
        cancelSharedDeviceListRequests()
        chatDeviceSnapshotVersion.incrementAndGet()
        standaloneDeviceSnapshot = null
        selectedChatDeviceUuid = ""
        synchronized(chatDeviceListQueryLock) {
            chatDeviceListQueryGeneration += 1L
            chatDeviceListQueriesInFlight.clear()
        }
    }

    /**
     * The attached Activity wins over the context passed in. An application context with nothing
     * attached gives null.
     */
    private fun resolveActivity(context: Context): Activity? {
        val fromRef = currentActivityRef?.get()
        if (fromRef != null) {
            return fromRef
        }
        return context as? Activity
    }

    /** Uses "uuid" when present, otherwise the part of "id" before the first ':'. */
    private fun resolveAiSearchDeviceUuid(item: JSONObject): String {
        val uuid = item.getString("uuid")?.trim().orEmpty()
        if (uuid.isNotEmpty()) {
            return uuid
        }
        val id = item.getString("id")?.trim().orEmpty()
        if (id.isEmpty()) {
            return ""
        }
        // For example, an id "abc:ai_summary:100" gives "abc".
        return id.split(":").firstOrNull()?.trim().orEmpty()
    }

    /**
     * Falls back from the summary description to the tag message, then to an empty string.
     */
    internal fun resolveAiSummaryMessageDescription(item: MessageDataBean.ItemsBean): String {
        return item.summaryDesc?.takeIf { it.isNotBlank() }
            ?: item.tagMsg?.takeIf { it.isNotBlank() }
            ?: ""
    }

    /**
     * Falls back from image_path to thumbnail, then to an empty string.
     */
    internal fun resolveAiSummaryMessageImage(item: MessageDataBean.ItemsBean): String {
        return item.image_path?.takeIf { it.isNotBlank() }
            ?: item.thumbnail?.takeIf { it.isNotBlank() }
            ?: ""
    }

    /**
     * Falls back from the summary title to the tag message, then to a fixed default title.
     */
    internal fun resolveAiSummaryMessageTitle(item: MessageDataBean.ItemsBean): String {
        return item.summaryTitle?.takeIf { it.isNotBlank() }
            ?: item.tagMsg?.takeIf { it.isNotBlank() }
            ?: "AI\u54e8\u5175"
    }

    /** Prefers the locally cached snapshot of the device over its remote image path. */
    private fun resolveChatDeviceImagePath(context: Context, deviceItem: DeviceItem): String {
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

    /**
     * Looks for a cached bitmap under "<uuid>_CH" first, then under the plain uuid. The result is
     * empty when neither exists.
     */
    private fun resolveChatDeviceLocalSnapshotPath(context: Context, deviceUuid: String): String {
        if (deviceUuid.isEmpty()) {
            return ""
        }
        val channelPath = ImageCache.getBitmapFilePath(context, "${deviceUuid}_CH")
        if (!channelPath.isNullOrEmpty()) {
            return channelPath
        }
        return ImageCache.getBitmapFilePath(context, deviceUuid).orEmpty()
    }

    /**
     * Same resolution as openClawEventDetail, but only the payload is sent and no page is opened.
     */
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

    /**
     * Validates the arguments, parses eventId as "uuid:tag:seconds" and queries the device by the
     * deviceUuid argument rather than the uuid inside the token. The matching and payload building
     * are left to EventMessageObserver.
     */
    private fun resolveClawEventDetailPayloadInternal(
        deviceUuid: String,
        eventId: String,
        onSuccess: (Map<String, Any?>, ResolvedBaseVideoMsgArgs) -> Unit,
        onFailure: (String, String) -> Unit
    ) {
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
        // Callbacks run on the main thread, so onFailure and onSuccess may answer Flutter
        // directly.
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
                    // The event is matched among the device's messages with the token's tag, 180 s on
                    // each side of its time; EventMessageObserver builds the payload and the args.
                    val params = JSONObject().apply {
                        put("device_id", deviceItem.id.toString())
                        put("start_timestamp", (token.timestampSeconds - 180L).coerceAtLeast(0L).toString())
                        put("end_timestamp", (token.timestampSeconds + 180L).toString())
                        put("page", "1")
                        put("limit", "100")
                        put("message_type", arrayListOf(token.tag))
                    }
                    DeviceMessageQuery.queryMessages(params)
                        .subscribe(EventMessageObserver(onFailure, eventId, deviceItem.id, deviceItem, token, onSuccess))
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
        // The cached chat list is searched without regard to case before the local store.
        val snapshotItem = latestChatDevicesSnapshot.firstOrNull { it.uuid.equals(deviceUuid, ignoreCase = true) }
        val cachedItem = snapshotItem ?: findDeviceItemByUuid(deviceUuid)
        // Without forHomePage, a cached device is used as is and no query is made.
        if (cachedItem != null && !forHomePage) {
            onResolved(cachedItem)
            return
        }
        TGLog.d(TAG, "resolveDeviceItemByUuid deviceUuid=$deviceUuid, forHomePage=$forHomePage")
        // The home-page path gets the cached list item, so the live query can start from it.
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
                    // A response without content, or an error, falls back to the cached device
                    // when there is one.
                    val deviceItem = t.content ?: cachedItem
                    if (deviceItem != null) {
                        onResolved(deviceItem)
                    } else {
                        onFailure("DEVICE_NOT_FOUND", "device not found: $deviceUuid")
                    }
                }

                override fun onError(e: Throwable) {
                    if (cachedItem != null) {
                        onResolved(cachedItem)
                    } else {
                        onFailure("QUERY_DEVICE_FAILED", e.message ?: "query device failed: $deviceUuid")
                    }
                }

                override fun onComplete() {}
            })
    }

    /**
     * Returns the stored environment name in upper case, or "PRODUCT" when none is stored.
     */
    private fun resolveHostEnvName(context: Context): String {
        val raw = PreferenceUtil.getString(context, "com.tg.app.SP_PRE_CHOSE_API_ENV", "")
            ?.trim()
            .orEmpty()
        return if (raw.isNotEmpty()) {
            raw.uppercase(Locale.ROOT)
        } else {
            "PRODUCT"
        }
    }

    internal fun resolveTargetActivityType(deviceItem: DeviceItem): String {
        // The checks run in this order, so a device matching several layouts gets the first one;
        // everything else is "single".
        return when {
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

    /**
     * All seven fields must be non-empty, or the result is null and the caller answers with the
     * empty upload result. The OSS id also accepts the spellings "ossId", "oss_id" and "from".
     */
    private fun toDeviceScreenshotOssToken(raw: Map<String, Any?>): DeviceScreenshotOssToken? {
        val endPoint = readFirstString(raw, "endPoint", "endpoint")
        val accessKeyId = readFirstString(raw, "AccessKeyId", "accessKeyId")
        val accessKeySecret = readFirstString(raw, "AccessKeySecret", "accessKeySecret")
        val token = readFirstString(raw, "SecurityToken", "securityToken")
        val bucket = readFirstString(raw, "bucket")
        val rootPath = readFirstString(raw, "rootPath", "root_path")
        val ossId = readFirstString(raw, "ossid", "ossId", "oss_id", "from")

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

    /**
     * Copies every key, turning nested JSON objects and arrays into plain maps and lists through
     * toMethodChannelValue.
     */
    private fun toMethodChannelMap(json: JSONObject): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        for (key in json.keys) {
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
        // The payload is built on the io thread the caller scheduled, before switching to the main
        // thread.
        val payload = buildChatDeviceListResult(context, snapshot.devices, snapshot)
        mainHandler.post {
            // Sends nothing when a newer version exists or the account has changed since the
            // snapshot was taken.
            if (version == chatDeviceSnapshotVersion.get() &&
                snapshot.accountScope == currentChatAccountScope(context)
            ) {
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
        snapshot: ChatDeviceListSnapshot?,
        version: Long
    ) {
        val payload = buildChatDeviceListResult(context.applicationContext, devices, snapshot)
        mainHandler.post {
            // Only the version is checked here, not the account scope.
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
        // The upload blocks, so it runs on io. Any exception, including a non-200 status, reaches
        // onError on the main thread.
        io.reactivex.Observable.fromCallable<Map<String, Any?>> {
            uploadDeviceScreenshotBytesLambda(
                token = token,
                deviceUuid = deviceUuid,
                context = context,
                bytes = imageBytes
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

    private fun uploadDeviceScreenshotBytesLambda(
        token: DeviceScreenshotOssToken,
        deviceUuid: String,
        context: Context,
        bytes: ByteArray,
    ): Map<String, String> {
        // The object key is rootPath/deviceUuid/<time>.jpg, and the content uri carries the OSS
        // id, not the bucket.
        val objectKey = buildDeviceScreenshotObjectKey(token.rootPath, deviceUuid)
        val contentUri = buildDeviceScreenshotContentUri(token.ossId, objectKey)
        val credentialProvider =
            OSSStsTokenCredentialProvider(token.accessKeyId, token.accessKeySecret, token.securityToken)
        val ossClient =
            OSSClient(context.applicationContext, token.endPoint, credentialProvider)
        // putObject is synchronous; the status code decides success.
        val putObjectResult =
            ossClient.putObject(PutObjectRequest(token.bucket, objectKey, bytes))
        TGLog.d(
            "FeatureFlutterEngine",
            "uploadDeviceScreenshotBytes result, deviceUuid=$deviceUuid, statusCode=${putObjectResult.statusCode}, requestId=${putObjectResult.requestId}, contentUri=$contentUri, objectKey=$objectKey, sizeBytes=${bytes.size}",
        )
        if (putObjectResult.statusCode != OSS_UPLOAD_SUCCESS_STATUS) {
            error("oss upload failed: ${putObjectResult.statusCode}")
        }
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

    /**
     * Replaces any earlier Activity; resolveActivity then prefers this one.
     */
    fun attachActivity(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }

    fun detachActivity(activity: Activity) {
        // Clears only when the given Activity is the attached one, so an older Activity detaching
        // late leaves a newer one in place.
        if (currentActivityRef?.get() === activity) {
            currentActivityRef?.clear()
            currentActivityRef = null
        }
    }

    /**
     * 移除并销毁缓存的 Flutter 引擎，然后重置宿主运行态。
     */
    fun clearChatCache() {
        // Removes the engine from the cache before destroying it, so no lookup can return an
        // engine that is being destroyed.
        FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)?.let { cachedEngine ->
            FlutterEngineCache.getInstance().remove(CHAT_ENGINE_ID)
            cachedEngine.destroy()
        }
        resetChatRuntimeState()
    }

    /**
     * Clears the chat cache without any check and then records the current account as the last
     * one. clearChatCacheIfAccountChanged only detects a change and leaves the clearing to this
     * method.
     */
    fun clearChatCacheForAccountChanged(context: Context) {
        val appContext = context.applicationContext
        val previousSnapshot = lastChatAccountSnapshot
        TGLog.d(
            "FeatureFlutterEngine",
            "clearChatCacheIfAccountChanged account changed, clear flutter chat cache, lastSnapshot=$previousSnapshot, currentSnapshot=${buildChatAccountSnapshot(appContext)}",
        )
        clearChatCache()
        syncLastChatAccountSnapshot(appContext)
    }

    /**
     * 只判断账号是否变化，不清理缓存；首次调用时记录当前账号摘要。
     */
    fun clearChatCacheIfAccountChanged(context: Context): Boolean {
        val appContext = context.applicationContext
        val currentSnapshot = buildChatAccountSnapshot(appContext)
        // With no logged-in user there is nothing to compare, so no change is reported.
        if (currentSnapshot.isEmpty()) {
            return false
        }
        // The first call records the current account and reports no change.
        if (lastChatAccountSnapshot.isEmpty()) {
            syncLastChatAccountSnapshot(appContext)
            return false
        }
        return lastChatAccountSnapshot != currentSnapshot
    }

    fun getChatEngineId(): String = CHAT_ENGINE_ID

    /**
     * 在主线程查询当前聊天页。
     */
    fun getCurrentChatPage(onResult: (String) -> Unit) {
        mainHandler.post {
            // A null page from Dart, or a missing engine, reaches onResult as an empty string.
            requestCurrentChatPage { page -> onResult(page.orEmpty()) }
        }
    }

    /**
     * 请求 Flutter Host 决定是否消费系统返回键，回调 true 表示已消费。
     */
    fun consumeChatSystemBack(context: Context, onResult: (Boolean) -> Unit) {
        // Creates the chat engine when needed. Any answer other than true, including an error or a
        // missing handler, means the back press was not consumed.
        val engine = getOrCreateChatEngine(context)
        MethodChannel(engine.dartExecutor.binaryMessenger, "chat_bootstrap")
            .invokeMethod("consumeSystemBack", null, ConsumeChatSystemBackHandler(onResult))
    }

    /**
     * Returns the cached chat engine when there is one. Otherwise it creates an engine without
     * automatic plugin registration, sets the "/chat" route, registers the needed plugins and the
     * host channels, runs the default entrypoint and caches the engine. On any failure the
     * half-made engine is destroyed and the error rethrown.
     */
    fun getOrCreateChatEngine(context: Context): FlutterEngine {
        val appContext = context.applicationContext
        FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID)?.let { cachedEngine ->
            return cachedEngine
        }
        // Records the account the new engine starts with, for clearChatCacheIfAccountChanged.
        syncLastChatAccountSnapshot(appContext)
        val engine = FlutterEngine(appContext, null, false)
        try {
            // The initial route is set before the Dart entrypoint runs, which is when Dart reads
            // it.
            engine.navigationChannel.setInitialRoute("/chat")
            registerRequiredChatPlugins(engine)
            registerChannels(engine, appContext)
            engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            FlutterEngineCache.getInstance().put(CHAT_ENGINE_ID, engine)
            return engine
        } catch (e: Throwable) {
            engine.destroy()
            throw e
        }
    }

    /**
     * Fails the standalone request in flight with the given message, or "load devices failed" when
     * it is null. Does nothing when no request is running.
     */
    fun notifyChatDeviceListLoadFailed(message: String?) {
        val request = standaloneDeviceRequest ?: return
        standaloneDeviceRequest = null
        standaloneDeviceSubscription?.dispose()
        request.onError(IllegalStateException(message ?: "load devices failed"))
    }

    /**
     * 聊天页显示时通知 Flutter Host。
     */
    fun onChatPageShown(context: Context) {
        // Creates the chat engine when needed, unlike onChatPageHidden, which does nothing without
        // one.
        val engine = getOrCreateChatEngine(context)
        TGLog.d("FeatureFlutterEngine", "onChatPageShown start, engineHash=${System.identityHashCode(engine)}")
        val channel = MethodChannel(engine.dartExecutor.binaryMessenger, "chat_bootstrap")
        channel.invokeMethod("onChatPageShown", null, ChatPageShownHandler())
    }

    /**
     * 聊天页隐藏时通知 Flutter Host。
     */
    fun onChatPageHidden(context: Context) {
        val engine = FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID) ?: return
        TGLog.d("FeatureFlutterEngine", "onChatPageHidden start, engineHash=${System.identityHashCode(engine)}")
        val channel = MethodChannel(engine.dartExecutor.binaryMessenger, "chat_bootstrap")
        channel.invokeMethod("onChatPageHidden", null)
    }

    /**
     * Returns true only for the gallery request code. Permission counts as granted when the first
     * entry is granted, and an empty result, as after a cancelled dialog, counts as denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
        // 相册权限请求码
        if (requestCode != GALLERY_PERMISSION_REQ_CODE) {
            return false
        }
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        pendingGalleryPermissionResult?.success(granted)
        pendingGalleryPermissionResult = null
        return true
    }

    /**
     * 预初始化 Flutter Host，暂不绑定 Activity。
     */
    fun preInitializeChat(context: Context, onReady: Runnable?) {
        // Once pre-initialization has finished, callers are answered at once.
        if (chatPreInitializeFinished) {
            onReady?.run()
            return
        }
        // The callback is queued before the in-flight check, so callers arriving during a run are
        // all called when it ends.
        onReady?.let { callback ->
            synchronized(preInitializeCallbacks) {
                preInitializeCallbacks += callback
            }
        }
        if (chatPreInitializeInFlight) {
            return
        }
        chatPreInitializeInFlight = true
        // InvokeChatPreInitializeResult receives attempt 2 and runs finishPreInitializeCallbacks
        // as its completion.
        prepareChatEngine(context, { engine ->
            MethodChannel(engine.dartExecutor.binaryMessenger, CHAT_BOOTSTRAP_CHANNEL).invokeMethod(
                CHAT_BOOTSTRAP_PREINITIALIZE, null, InvokeChatPreInitializeResult(2, engine, Runnable { finishPreInitializeCallbacks() }),
            )
        })
    }

    /**
     * Runs startChatEngine on the main thread, at once when already there and posted otherwise.
     */
    fun prepareChatEngine(
        context: Context,
        onReady: (FlutterEngine) -> Unit,
        onError: (Throwable) -> Unit = {},
    ) {
        val appContext = context.applicationContext
        val action = Runnable {
            startChatEngine(appContext, onError, onReady)
        }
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
        // The "router" and "chat_host" channels share the dispatch tables with the helpers above
        // and use the application context passed in.
        MethodChannel(engine.dartExecutor.binaryMessenger, "router")
            .setMethodCallHandler { call, result ->
                handleRouterCall(context, call, result)
            }
        MethodChannel(engine.dartExecutor.binaryMessenger, "chat_host")
            .setMethodCallHandler { call, result ->
                handleHostCall(context, call, result)
            }
    }

    /**
     * With a provider attached, the removal is posted and applied only if the same provider is
     * still attached and the account has not changed. Without one, the standalone request in
     * flight fails, the uuid is added to removedDeviceUuids and the remaining list is published.
     */
    fun removeChatDevice(context: Context, deviceUuid: String) {
        val normalizedUuid = deviceUuid.trim()
        if (normalizedUuid.isEmpty()) {
            return
        }
        // Clearing the selection keeps updateChatDeviceList from putting the removed device back.
        if (selectedChatDeviceUuid.equals(normalizedUuid, ignoreCase = true)) {
            selectedChatDeviceUuid = ""
        }
        val provider = FeatureFlutterNavigator.chatDeviceListProvider
        if (provider != null) {
            val accountScope = currentChatAccountScope(context)
            mainHandler.post {
                // Only the provider still attached, under the same account, is told of the removal.
                if (FeatureFlutterNavigator.chatDeviceListProvider === provider && accountScope == currentChatAccountScope(context)) {
                    provider.removeDevice(normalizedUuid)
                }
            }
            return
        }
        notifyChatDeviceListLoadFailed("Device removed")
        standaloneDeviceSnapshot = standaloneDeviceSnapshot?.let { snapshot ->
            snapshot.copy(removedDeviceUuids = (snapshot.removedDeviceUuids + normalizedUuid).distinct())
        }
        val remainingDevices = latestChatDevicesSnapshot.filter { device ->
            !device.uuid.equals(normalizedUuid, ignoreCase = true)
        }
        updateChatDeviceList(context, remainingDevices)
    }

    /**
     * Ignored unless the snapshot is initialized and belongs to the current account. Otherwise it
     * stores the devices, bumps the version and publishes on io when the chat engine exists.
     */
    fun updateChatDeviceList(context: Context, snapshot: ChatDeviceListSnapshot) {
        if (snapshot.initialized && snapshot.accountScope == currentChatAccountScope(context)) {
            latestChatDevicesSnapshot = snapshot.devices
            val version = chatDeviceSnapshotVersion.incrementAndGet()
            if (FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID) != null) {
                val appContext = context.applicationContext
                Schedulers.io().scheduleDirect {
                    publishSnapshotDeviceList(appContext, snapshot, version)
                }
            }
        }
    }

    fun updateChatDeviceList(context: Context, devices: List<DeviceItem>) {
        // A provider owns the list when attached, so this path is for the standalone list only.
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
                    mergeChatDevices(devices, listOf(selectedDevice))
                }
            } else {
                devices.toList()
            }
        val version = chatDeviceSnapshotVersion.incrementAndGet()
        latestChatDevicesSnapshot = mergedDevices
        // total drops by the number of devices removed, but never below the new list size. For
        // example, total 25 with 10 loaded and a new list of 9 gives 24.
        standaloneDeviceSnapshot = standaloneDeviceSnapshot?.copy(
            devices = mergedDevices,
            total = (standaloneDeviceSnapshot!!.total - (standaloneDeviceSnapshot!!.devices.size - mergedDevices.size))
                .coerceAtLeast(mergedDevices.size),
            revision = ChatDeviceListSnapshot.nextRevision(),
        )
        // Without a chat engine the state is updated but nothing is published.
        if (FlutterEngineCache.getInstance().get(CHAT_ENGINE_ID) == null) {
            return
        }
        val currentSnapshot = standaloneDeviceSnapshot
        Schedulers.io().scheduleDirect {
            publishDeviceList(context, mergedDevices, currentSnapshot, version)
        }
    }

    private fun resolveCurrentActivity(): Activity? = currentActivityRef?.get()

    private fun logError(message: String, e: Throwable) {
        TGLog.e(TAG, message, e)
    }

    /** An initialized snapshot without devices, for the given account scope. */
    private fun emptyDeviceSnapshot(accountScope: String): ChatDeviceListSnapshot =
        ChatDeviceListSnapshot(
            accountScope = accountScope,
            initialized = true,
            hasMore = false,
            revision = ChatDeviceListSnapshot.nextRevision(),
            advertisingEnabled = AdStartupGate.isEnabled(),
        )

    /** The map that Flutter reads a device snapshot from: its devices and its paging state. */
    private fun ChatDeviceListSnapshot.toEnvelopeMap(): Map<String, Any?> =
        buildChatDeviceListResult(TGApplicationBase.getApplicationContext(), devices, this)

    /**
     * Stores a loaded page as the standalone snapshot of the current account: page 1 replaces the
     * devices, later pages are merged onto them. Returns the stored snapshot.
     */
    private fun updateStandaloneDeviceSnapshot(pageIndex: Int, content: DevicePaginationResp?): ChatDeviceListSnapshot {
        val accountScope = currentChatAccountScope(TGApplicationBase.getApplicationContext())
        val previous = standaloneDeviceSnapshot?.takeIf { it.accountScope == accountScope }
        val incoming = content?.devices.orEmpty()
        // Page 1, or no earlier snapshot for this account, replaces the list; later pages merge
        // onto it. For example, page 2 with 10 earlier devices and 5 new ones gives 15.
        val devices = if (pageIndex == 1 || previous == null) incoming.toList() else mergeChatDevices(previous.devices, incoming)
        // total is never below the number of devices held.
        val total = (content?.total ?: devices.size).coerceAtLeast(devices.size)
        val snapshot = ChatDeviceListSnapshot(
            accountScope = accountScope,
            devices = devices,
            total = total,
            pageIndex = pageIndex,
            initialized = true,
            hasMore = incoming.isNotEmpty() && devices.size < total,
            revision = ChatDeviceListSnapshot.nextRevision(),
            removedDeviceUuids = previous?.removedDeviceUuids.orEmpty(),
            advertisingEnabled = AdStartupGate.isEnabled(),
        )
        standaloneDeviceSnapshot = snapshot
        return snapshot
    }

    /**
     * Turns Dart's answer about the back press into a boolean. A null or non-Boolean answer counts
     * as false.
     */
    private class ConsumeChatSystemBackHandler(
        private val onResult: (Boolean) -> Unit,
    ) : MethodChannel.Result {
        override fun success(result: Any?) {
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

    /**
     * Only logs the outcome of onChatPageShown; nothing waits for it.
     */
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

    /**
     * A device and one of its messages, kept together so openAiSummaryMessage can open the message
     * from its key without a query.
     */
    data class CachedAiSummaryMessage(
        val deviceItem: DeviceItem,
        val eventMessage: MessageDataBean.ItemsBean
    )

    /**
     * Everything launchResolvedEventDetail needs to open an event. isAiSummary selects the AI
     * summary message page.
     */
    data class ResolvedBaseVideoMsgArgs(
        val deviceItem: DeviceItem,
        val eventMessage: MessageDataBean.ItemsBean,
        val isAiSummary: Boolean,
        val targetActivityType: String
    )

    data class EventDetailToken(
        val deviceUuid: String,
        val tag: String,
        val timestampSeconds: Long
    ) {
        companion object {
            // Parses an id of the form "deviceUuid:tag:timestampSeconds".
            fun parse(eventId: String): EventDetailToken? {
                val firstColon = eventId.indexOf(':')
                val lastColon = eventId.lastIndexOf(':')
                // firstColon < 1 rejects an empty uuid part, and firstColon >= lastColon rejects a
                // string with one colon. The tag runs from the first to the last colon, so it may
                // contain colons itself. For example, "cam1:ai_summary:1700" parses to cam1,
                // ai_summary and 1700.
                if (firstColon < 1 || firstColon >= lastColon) return null

                val deviceUuid = eventId.substring(0, firstColon).trim()
                val tag = eventId.substring(firstColon + 1, lastColon).trim()
                val timestampSeconds = eventId.substring(lastColon + 1).trim().toLongOrNull() ?: return null

                if (deviceUuid.isEmpty() || tag.isEmpty() || timestampSeconds <= 0L) return null
                return EventDetailToken(deviceUuid, tag, timestampSeconds)
            }
        }
    }

    /**
     * STS credentials and upload target read from the token response. ossId becomes the host part
     * of the tgoss content uri, and bucket is the bucket the bytes are written to.
     */
    data class DeviceScreenshotOssToken(
        val endPoint: String,
        val accessKeyId: String,
        val accessKeySecret: String,
        val securityToken: String,
        val bucket: String,
        val rootPath: String,
        val ossId: String
    )
}

/**
 * Holds the same key as CHAT_ENGINE_ID, so requestCurrentChatPage reaches the chat engine.
 */
internal const val FEATURE_ENGINE_ID = "feature_flutter_chat_engine"

/**
 * Preferences file read by getAccessToken for the "pre_token" value.
 */
internal const val FLUTTER_CONFIG_PREFS = "flutter_prefs"
