package com.brirolin.flutter.engine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.tg.appcommon.android.PermissionUtil
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

object FeatureFlutterEngineManager {
    private const val LOG_TAG = "FeatureFlutterEngine"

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
        // For live view the "deviceId" argument carries the device uuid.
        val deviceUuid = call.argument<String>("deviceId")?.trim().orEmpty()
        TGLog.d(LOG_TAG, "openClawLive deviceId(deviceUuid)=$deviceUuid")

        if (deviceUuid.isEmpty()) {
            TGLog.e(LOG_TAG, "openClawLive invalid args, empty deviceId(deviceUuid)")
            result.error("INVALID_ARGS", "deviceId(deviceUuid) is required", null)
            return
        }

        // Unlike playback, live view does not require an Activity and passes the context on
        // unchanged.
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

    private fun openClawPlayback(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result,
        playbackMode: PlaybackMode
    ) {
        // Playback needs an Activity; the check comes first, so a bad context is reported before
        // the arguments are validated.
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
        // Dart may send an int or a long, so the value is read as Number and widened to Long.
        val startTime = call.argument<Number>("startTime")?.toLong() ?: 0L
        TGLog.d(
            LOG_TAG,
            "openClawPlayback mode=$playbackMode, deviceId=$deviceUuid, startTime=$startTime"
        )

        // A missing startTime becomes 0 and is rejected together with any negative value, so both
        // deviceId and a positive startTime are required.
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
            onFound = { deviceItem ->
                val hasCloudStorage = when (playbackMode) {
                    PlaybackMode.CLOUD -> true
                    PlaybackMode.SDCARD -> false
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
                    // resolvedMode is taken from hasCloudStorage, so it reads "cloud" for CLOUD
                    // and "card" for SDCARD.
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
            onError = { code, message ->
                postResultError(result, code, message)
            }
        )
    }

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

        // Empty deviceId or eventId are passed on as is; this method does no check of its own.
        resolveClawEventDetailPayloadInternal(
            deviceUuid,
            eventId,
            onPayloadReady = { payload, resolvedArgs ->
                try {
                    // The success payload is sent only after the launch returns; if the launch
                    // throws, the caller gets OPEN_EVENT_DETAIL_FAILED instead.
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
            onError = { code, message ->
                postResultError(result, code, message)
            }
        )
    }

    private fun openClawServicePurchase(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Arguments are read before the activity check so the error log can include them.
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
            // The device's own service url wins; the passed-in url is used only when the device
            // has none.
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
                // The overload that takes spm and eventType is used only when at least one of them
                // is set.
                if (serviceSpm.isNotEmpty() || serviceEventType.isNotEmpty()) {
                    TGBusiness.getAppModule()
                        .openCloudServicePage(activity, deviceItem, cloudServiceUrl, serviceSpm, serviceEventType)
                } else {
                    TGBusiness.getAppModule().openCloudServicePage(activity, deviceItem, cloudServiceUrl)
                }
                // A null device uuid is reported as an empty string.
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

        // Lookup order: deviceUuid, then deviceId, then the first device with a claw service, then
        // the raw url. Once a uuid is given, deviceId is never used to find a device.
        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid,
                onFound = { deviceItem ->
                    openWithDeviceItem(deviceItem, "deviceUuid")
                },
                onError = { _, _ ->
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

    private fun openClawServicePurchaseByRawUrl(
        activity: Activity,
        fallbackUrl: String,
        deviceUuid: String,
        deviceId: String,
        result: MethodChannel.Result
    ) {
        // Without a device, the raw url is the last option, so an empty url ends the request with
        // SERVICE_URL_NOT_FOUND.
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
            // Empty ids are turned into null for this overload; the success value is the requested
            // uuid, which may be empty.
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

        // Only this exact path triggers the location prompt; the host and query string are
        // ignored, so the same path on any host matches.
        val isOpenClawTrialUrl = Uri.parse(url).path == "/webview/support/ai/claw"
        // The prompt is shown only when neither fine nor coarse location is granted; holding
        // either one skips it.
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
                    // Re-entering with checkOpenClawLocation = false skips the permission branch,
                    // so the request cannot loop and the same call arguments are read again.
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
            // The result is answered later, from the permission callback through the re-entered
            // call, not here.
            return
        }

        // This path forwards spm, eventType and the H5 function name and argument together with
        // the device.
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

        // When the uuid cannot be resolved, the page is still opened by raw url, with uuid and
        // deviceId passed as given.
        if (deviceUuid.isNotEmpty()) {
            resolveDeviceItemByUuid(
                deviceUuid,
                onFound = { deviceItem ->
                    openWithDeviceItem(deviceItem)
                },
                onError = { _, _ ->
                    try {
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

        // A deviceId is used only when no uuid was given.
        val deviceItem = if (deviceId.isNotEmpty()) findDeviceItemById(deviceId) else null
        if (deviceItem != null) {
            openWithDeviceItem(deviceItem)
            return
        }

        try {
            // deviceUuid is empty on this path, so null is passed and the success value is an
            // empty string.
            TGBusiness.getAppModule().openCloudServicePage(activity, url, null, deviceId, h5FunctionName, h5FunctionArg)
            result.success(deviceUuid)
        } catch (e: Exception) {
            TGLog.e(LOG_TAG, "openWebPage raw fallback failed: ${e.message}")
            result.error("OPEN_WEB_PAGE_FAILED", e.message ?: "open web page failed", null)
        }
    }

}
