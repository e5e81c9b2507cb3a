package com.brirolin.flutter.engine

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import com.alibaba.fastjson.JSONObject
import com.brirolin.base.toolkit.NetworkUtil
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.flutter.banner.ChatBannerChannel
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceItem_
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.ObjectBoxHelper
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal const val FEATURE_ENGINE_ID = "feature_flutter_chat_engine"
internal const val FLUTTER_CONFIG_PREFS = "flutter_prefs"

object FeatureFlutterEngineManager {
    private const val MODULE_TAG = "FeatureFlutterEngine"

    @Volatile
    private var chatPreInitializeInFlight = false
    private val preInitializeCallbacks = mutableListOf<Runnable>()

    @Volatile
    private var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()

    // 导出图片到图库
    private fun exportImageToGallery(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // The path is trimmed, and a blank one fails immediately with false instead of an error.
        val cachePath = call.argument<String>("cachePath")?.trim().orEmpty()
        if (cachePath.isEmpty()) {
            result.success(false)
            return
        }
        // Writing to MediaStore here goes through an Activity's content resolver. Without one, the
        // export reports false.
        val activity = context.resolveActivity()
        if (activity == null) {
            result.success(false)
            return
        }

        val sourceFile = File(cachePath)
        if (!sourceFile.exists() || !sourceFile.isFile) {
            result.success(false)
            return
        }

        // The display name is derived from the current millisecond.
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH is only available from Android Q.
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
            }
        }

        val contentUri = activity.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
        if (contentUri == null) {
            result.success(false)
            return
        }

        try {
            // openOutputStream may return null. Throwing here routes that case to the same cleanup
            // as a failed copy.
            activity.contentResolver.openOutputStream(contentUri).use { outputStream ->
                if (outputStream == null) {
                    throw IOException("Failed to get output stream")
                }
                FileInputStream(sourceFile).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            // From Android Q on, the row's IS_PENDING flag is cleared through a separate update
            // after the bytes are written. Older versions have no such column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                activity.contentResolver.update(contentUri, contentValues, null, null)
            }
            // The cache file is deleted only after the copy has finished without an IOException.
            sourceFile.delete()
            result.success(true)
        } catch (throwable: IOException) {
            TGLog.e(MODULE_TAG, "exportImageToGallery failed: ${throwable.message}")
            // Removes the row inserted above so a failed copy leaves no empty entry in the
            // gallery. The cache file is kept in this case.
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
        // With neither filter given, the input list is returned as is rather than an empty result.
        if (uuid.isEmpty() && deviceId.isEmpty()) {
            return list
        }
        return list.filter { item ->
            val itemUuid = item.uuid?.trim().orEmpty()
            // Ids of 0 or below count as no id, so they never match a numeric deviceId.
            val itemDeviceId = item.id.takeIf { it > 0L }?.toString().orEmpty()
            val uuidMatch = uuid.isNotEmpty() && itemUuid.equals(uuid, ignoreCase = true)
            // deviceId also matches a device whose uuid equals it (ignoring case), so either value
            // may be passed in that field.
            val deviceIdMatch = deviceId.isNotEmpty() && (
                    itemDeviceId == deviceId ||
                            itemUuid.equals(deviceId, ignoreCase = true)
                    )
            uuidMatch || deviceIdMatch
        }
    }

    private fun findDeviceItemById(deviceId: String): DeviceItem? {
        // A non-numeric id returns null without touching the database.
        val id = deviceId.toLongOrNull() ?: return null
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        return box.query(DeviceItem_.id.equal(id))
            .build()
            .findFirst()
    }

    private fun findDeviceItemByUuid(uuid: String): DeviceItem? {
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        return box.query(DeviceItem_.uuid.equal(uuid))
            .build()
            .findFirst()
    }

    private fun findFirstAiSummaryServiceDeviceItem(): DeviceItem? {
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        // Returns the first supporting device in the box's stored order, or null if none supports
        // the service.
        return box.all.firstOrNull { DeviceItemHelper.supportsAiSummaryService(it) }
    }

    private fun findFirstClawServiceDeviceItem(): DeviceItem? {
        val box = ObjectBoxHelper.getDeviceItem() ?: return null
        return box.all.firstOrNull { DeviceItemHelper.getClawServiceUrl(it).isNotEmpty() }
    }

    private fun finishPreInitializeCallbacks() {
        // The flag is cleared before the callbacks run, so a callback can start a new
        // pre-initialization.
        chatPreInitializeInFlight = false
        // The list is copied and emptied under the lock, so callbacks added while these run wait
        // for the next batch instead of changing the list being iterated.
        val callbacks = synchronized(preInitializeCallbacks) {
            preInitializeCallbacks.toList().also { preInitializeCallbacks.clear() }
        }
        callbacks.forEach {
            // A failing callback is logged and does not stop the callbacks after it.
            runCatching { it.run() }
                .onFailure { throwable ->
                    TGLog.e(MODULE_TAG, "finishPreInitializeCallbacks failed", throwable)
                }
        }
    }

    private fun formatPlaybackTime(timestampSeconds: Long, deviceItem: DeviceItem?): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        formatter.timeZone = DeviceItemHelper.getTimeZone(deviceItem)
        // The timestamp is in seconds, so it is scaled to milliseconds. For example, 1_500 s
        // becomes 1_500_000 ms, formatted in the device's time zone.
        return formatter.format(Date(timestampSeconds * 1000L))
    }

    // 获取登录 token
    private fun getAccessToken(context: Context): String {
        // A non-blank pre_token from the Flutter prefs takes precedence over the app's global
        // token. Whitespace-only values count as absent.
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
        return try {
            // versionName can be null, and it maps to "" just like an unknown package.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (_: PackageManager.NameNotFoundException) {
            ""
        }
    }

    // 获取当前 Flutter 页面
    private fun requestCurrentChatPage(onResolved: (String?) -> Unit) {
        // Without a cached engine, the callback runs at once with null and no channel call is
        // made.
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
        // The quota key depends on the device kind. The ai_summary count is read the same way for
        // both kinds.
        val aiTrialKey = if (is4gIpcOrFeedDevice) "ai_claw" else "camera_claw"
        // With no device identifier, Flutter gets a result with both counts null and no request is
        // made.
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
                // Falls back to the top-level object when the response has no "data" wrapper.
                val data = parsed
                    ?.getJSONObject("data")
                    ?: parsed
                // A missing section or field leaves that count null rather than failing the call.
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
        // Caching for details is on unless Flutter passes false explicitly.
        val cacheForDetails = call.argument<Boolean>("cacheForDetails") ?: true
        // A missing limit means 5, and any value is clamped to 1..20. For example, 50 becomes 20
        // and 0 becomes 1.
        val limit = (call.argument<Number>("limit")?.toInt() ?: 5).coerceIn(1, 20)
        val uuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        // The volatile snapshot is read once so the emptiness check and the query use the same
        // list. An empty snapshot always falls through to a fresh device query.
        val cachedDevices = latestChatDevicesSnapshot
        if (cachedDevices.isNotEmpty()) {
            queryRecentAiSummaryMessagesWithDevices(
                devices = cachedDevices,
                uuid = uuid,
                deviceId = deviceId,
                limit = limit,
                result = result,
                aiSummaryOnly = aiSummaryOnly,
                cacheForDetails = cacheForDetails
            )
            return
        }

        // Switches to the main thread because Flutter requires MethodChannel results to be
        // delivered there.
        queryChatDeviceListShared()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RecentAiSummaryMessagesObserver(
                    result = result,
                    uuid = uuid,
                    deviceId = deviceId,
                    limit = limit,
                    aiSummaryOnly = aiSummaryOnly,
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
        // Unknown methods get notImplemented. "refreshDeviceStatus" shares the "getDevice"
        // handler, and "isOversea" always answers false.
        when (call.method) {
            "getHostAppName" -> result.success(getAppName(context))
            "getHostAppVersion" -> result.success(getAppVersionName(context))
            "getHostLanguage" -> result.success(LanguageUtils.getLanguage(context))
            "getDeviceList" -> {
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
                val tag = call.argument<String>("tag")?.trim().orEmpty()
                val message = call.argument<String>("message")?.trim().orEmpty()
                logToNative(tag, message)
                // Flutter awaits a reply even for logging, so null is returned once the message is
                // logged.
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
