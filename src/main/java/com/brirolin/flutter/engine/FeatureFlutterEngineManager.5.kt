package com.brirolin.flutter.engine

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.flutter.navigation.ChatDeviceListProvider
import com.brirolin.flutter.navigation.FeatureFlutterNavigator
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.DeviceTypeStorage
import com.tg.data.helper.ObjectBoxHelper
import com.tg.data.http.entity.MessageDataBean
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap

object FeatureFlutterEngineManager {

    /**
     * Looked up by queryKey in openAiSummaryMessage; a missing key is answered with
     * MESSAGE_NOT_FOUND.
     */
    private val aiSummaryMessageCache = ConcurrentHashMap<String, CachedAiSummaryMessage>()

    /**
     * Volatile so a newly assigned list is visible across threads; updates replace the whole list.
     */
    @Volatile
    private var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()

    private fun openAiCloudStorageServicePurchase(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val activity = resolveActivity(context)
        if (activity == null) {
            result.error("INVALID_CONTEXT", "Activity context required for cloud service jump", null)
            return
        }

        // Missing arguments become empty strings after trimming, so the emptiness checks below
        // cover both null and blank input.
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        val spm = call.argument<String>("spm")?.trim().orEmpty()

        // Each call ends in exactly one success or error reply on result.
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

        // A uuid takes precedence over deviceId, and a failed uuid lookup is reported with no
        // fallback.
        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(deviceUuid, onResolved = ::handleDeviceItem, onError = { code, message ->
                result.error(code, message, null)
            })
            return
        }

        // An unknown or empty deviceId falls through to the first device with the AI summary
        // service.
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

    private fun openAiSearchMessage(context: Context, call: MethodCall, result: MethodChannel.Result) {
        val deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        // The uuid is checked before the activity, so missing args are reported ahead of a bad
        // context.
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
                        // time is in epoch seconds; if it is missing, startTs is 0.
                        startTs = call.argument<Number>("time")?.toLong() ?: 0L
                        // The event spans 30 seconds from startTs, in milliseconds. For time=1000,
                        // start is 1,000,000 ms and end is 1,030,000 ms.
                        start_time = DateUtil.getStrToTime(startTs * 1000)
                        end_time = DateUtil.getStrToTime(startTs * 1000 + 30000)
                        nickname = call.argument<String>("deviceName")?.trim().orEmpty()
                        image_path = call.argument<String>("imageUrl")?.trim().orEmpty()
                        summaryTitle = call.argument<String>("title")?.trim().orEmpty()
                        summaryDesc = call.argument<String>("description")?.trim().orEmpty()
                        // Only an explicit true gives 1; a missing or false canPlay gives 0.
                        isPay = if (call.argument<Boolean>("canPlay") == true) 1 else 0
                        category = deviceItem.category
                        // dataType is only set for the ai_summary tag (any case); other tags leave
                        // it unchanged.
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
            onError = { code, message ->
                result.error(code, message, null)
            }
        )
    }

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
            // The cached message object itself is changed, so every later open with this queryKey
            // sees these values.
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

        // A startTime that is missing, zero or negative yields no eventDate; otherwise the epoch
        // seconds become a date in the device time zone.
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

        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(deviceUuid, onResolved = ::openByDeviceItem, onError = { code, message ->
                result.error(code, message, null)
            })
            return
        }

        // In this method an unknown deviceId is an error; there is no fallback device.
        val deviceItem = findDeviceItemById(deviceId)
        if (deviceItem == null) {
            result.error("DEVICE_NOT_FOUND", "device not found for id=$deviceId", null)
            return
        }
        openByDeviceItem(deviceItem)
    }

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
            // Unlike openAiCloudStorageServicePurchase, a failed uuid lookup here falls back to
            // the first device with the AI summary service before giving up.
            resolveDeviceItemByUuid(deviceUuid, onResolved = ::openWithDeviceItem, onError = { _, _ ->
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
        // Only the first stored device is used; an empty store is reported as DEVICE_NOT_FOUND.
        val deviceItem = ObjectBoxHelper.getDeviceItem()?.all?.firstOrNull()
        if (deviceItem == null) {
            result.error("DEVICE_NOT_FOUND", "no local device found for alerts", null)
            return
        }

        // Without alarm push permission, the message page opens directly and no message query is
        // made.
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
        // 30 days is 2,592,000 seconds; the lower bound stops the start going negative if the
        // clock reads earlier than that.
        val startSeconds = (endSeconds - 30 * 24 * 3600).coerceAtLeast(0)
        val params = JSONObject().apply {
            put("device_id", deviceItem.id.toString())
            put("start_timestamp", startSeconds.toString())
            put("end_timestamp", endSeconds.toString())
            // Only one message is requested, since the query is only used as a success check
            // before opening the page.
            put("page", "1")
            put("limit", "1")
        }

        DeviceMessageQuery.queryMessages(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Pair<List<DeviceItem>, Exception?>> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(value: Pair<List<DeviceItem>, Exception?>) {
                    val error = value.second
                    if (error != null) {
                        result.error("QUERY_MESSAGES_FAILED", error.message ?: "query messages failed", null)
                        return
                    }
                    // The device is looked up again after the query, matched by uuid, and the one
                    // picked from storage before the query is used if nothing matches.
                    val first = ObjectBoxHelper.getDeviceItem()?.all?.firstOrNull { it.uuid == deviceItem.uuid }
                    val target = first ?: deviceItem
                    TGBusiness.getMessageModule().gotoVideoPage(
                        context,
                        target,
                        arrayListOf(target)
                    )
                    result.success(null)
                }

                override fun onError(e: Throwable) {
                    result.error("OPEN_ALERTS_FAILED", e.message ?: "open alerts failed", null)
                }

                override fun onComplete() = Unit
            })
    }

    private fun openCamera(
        context: Context,
        deviceUuid: String?,
        deviceId: String?,
        result: MethodChannel.Result
    ) {
        // The account scope is captured before any lookup so that a device resolved after an
        // account switch is rejected instead of opened under the new account.
        val accountScope = currentChatAccountScope(context)
        val openWithDeviceItem: (DeviceItem) -> Unit = openWithDeviceItem@{ deviceItem ->
            if (accountScope != currentChatAccountScope(context)) {
                postResultError(result, "ACCOUNT_CHANGED", "Device account changed")
                return@openWithDeviceItem
            }
            // A gps_model of 0 counts as unknown, so the value stored for this uuid is used
            // instead; any other value is kept.
            deviceItem.gps_model = deviceItem.gps_model.takeUnless { it == 0 }
                ?: DeviceTypeStorage.readDeviceGpsModel(context, deviceItem.uuid)
            deviceItem.setResolutionFullTag()
            val provider: ChatDeviceListProvider? = FeatureFlutterNavigator.chatDeviceListProvider
            // Without a provider, the snapshot is the only record of the device, and
            // openCameraWithDeviceItem merges that snapshot into the list it passes on.
            if (provider != null) {
                provider.updateDevice(deviceItem)
            } else {
                latestChatDevicesSnapshot = mergeChatDevices(latestChatDevicesSnapshot, listOf(deviceItem))
            }
            openCameraWithDeviceItem(context, deviceItem, result)
        }

        // A uuid is refreshed before use, and a failed lookup is reported with no fallback to
        // deviceId.
        if (!deviceUuid.isNullOrEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid = deviceUuid,
                refreshFirst = true,
                onResolved = openWithDeviceItem,
                onError = { code, message -> postResultError(result, code, message) }
            )
            return
        }

        if (!deviceId.isNullOrEmpty()) {
            // The in-memory snapshot is checked before the database, so a device already updated
            // here wins over the stored copy.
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
            // A device without a uuid cannot be refreshed, so it opens as found.
            if (resolvedUuid.isEmpty()) {
                openWithDeviceItem(fromDb)
            } else {
                resolveDeviceItemByUuid(
                    deviceUuid = resolvedUuid,
                    refreshFirst = true,
                    onResolved = openWithDeviceItem,
                    // Refresh failed: open with the locally known device
                    onError = { _, _ -> openWithDeviceItem(fromDb) }
                )
            }
            return
        }

        // Reached only when both deviceUuid and deviceId are null or empty.
        TGLog.e("FeatureFlutterEngine", "openCamera invalid args, deviceUuid=$deviceUuid, deviceId=$deviceId")
        result.error(
            "DEVICE_NOT_FOUND",
            "device not found for uuid: ${deviceUuid}, deviceId: ${deviceId}",
            null
        )
    }

    private fun openCameraWithDeviceItem(context: Context, deviceItem: DeviceItem, result: MethodChannel.Result) {
        try {
            // Falls back to the given context when no Activity can be resolved.
            val targetContext = resolveActivity(context) ?: context
            val appModule = TGBusiness.getAppModule()
            // The expired 4G service page takes precedence; the device home page opens only if
            // that page was not opened.
            val opened = appModule.openExpired4GServicePage(targetContext, deviceItem)
            if (!opened) {
                appModule.openDeviceHomePage(
                    targetContext,
                    1,
                    deviceItem,
                    mergeChatDevices(latestChatDevicesSnapshot, listOf(deviceItem))
                )
            }
            // Either page counts as success, and the reply carries the device's uuid and id.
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
}
