package com.brirolin.flutter.engine

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.flutter.navigation.ChatDeviceListProvider
import com.brirolin.flutter.navigation.ChatDeviceListSnapshot
import com.brirolin.flutter.navigation.FeatureFlutterNavigator
import com.brirolin.flutter.snapshot.FeatureFlutterNativeHelper
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

object FeatureFlutterEngineManager {
    private const val TAG = "FeatureFlutterEngine"
    private const val CHAT_BOOTSTRAP_CHANNEL = "chat_bootstrap"
    private const val CHAT_BOOTSTRAP_PREINITIALIZE = "preInitialize"
    private const val KEY_APP_ATTRIBUTES_LATITUDE = "latitude"
    private const val KEY_APP_ATTRIBUTES_LONGITUDE = "longitude"
    private const val KEY_APP_ATTRIBUTES_PHONE_TIMEZONE = "phone_timezone"
    private const val APP_ATTRIBUTES_LOCATION_TIMEOUT_MS = 10_000L
    private val mainHandler = android.os.Handler(Looper.getMainLooper())
    private val isCapturingLiveSnapshot = AtomicBoolean(false)
    @Volatile
    private var selectedChatDeviceUuid: String = ""
    @Volatile
    private var latestChatDevicesSnapshot: List<DeviceItem> = emptyList()

    private fun handleRouterCall(context: Context, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openClawCardReplay" -> openClawCardReplay(context, call, result)
            "openClawCloudReplay" -> openClawCloudReplay(context, call, result)
            "openClawLive" -> openClawLive(context, call, result)
            "openAddDevice" -> openAddDevice(context, result)
            "openDeviceList" -> {
                TGBusiness.getAppModule().goToDeviceListPage(context as Activity)
                result.success(null)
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
        val input = call.argument<String>("input")?.trim().orEmpty()
        if (input.isEmpty()) {
            result.error("INVALID_ARGS", "input is required", null)
            return
        }
        // A missing list is treated as empty. Entries are trimmed, blanks are dropped and
        // duplicates collapse in the set.
        val requestedUuids = (call.argument<List<String>>("uuids") ?: emptyList())
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
        TGLog.d(TAG, "searchAiEvents start, inputLength=${input.length}, requestedUuidCount=${requestedUuids.size}")
        // A cached device list is used directly. Only when it is empty is the list queried first.
        val devicesSnapshot = latestChatDevicesSnapshot
        if (devicesSnapshot.isNotEmpty()) {
            dispatchAiSearchWithDeviceSnapshot(input, requestedUuids, devicesSnapshot, result)
            return
        }
        queryChatDeviceListShared()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ChatDeviceListSnapshot> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(snapshot: ChatDeviceListSnapshot) {
                    // The emitted snapshot is ignored. The search reads the cached list, which the
                    // shared query is expected to have updated.
                    dispatchAiSearchWithDeviceSnapshot(input, requestedUuids, latestChatDevicesSnapshot, result)
                }

                override fun onError(e: Throwable) {
                    // The search still runs when the list query fails, using whatever is cached,
                    // which may be empty.
                    dispatchAiSearchWithDeviceSnapshot(input, requestedUuids, latestChatDevicesSnapshot, result)
                }

                override fun onComplete() = Unit
            })
    }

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
        // Only one live snapshot capture may run at a time. A second request gets an empty upload
        // result instead of an error, so Flutter treats it like a normal "no snapshot" reply.
        if (!isCapturingLiveSnapshot.compareAndSet(false, true)) {
            TGLog.d(TAG, "uploadOnlineDeviceSnapshot skip, capture in flight, deviceUuid=$deviceUuid")
            postResultValue(result, emptyDeviceScreenshotUploadResult())
            return
        }
        val completed = AtomicBoolean(false)

        // Answers Flutter once and releases the capture lock.
        fun complete(payload: Map<String, Any?>, reason: String) {
            // Success, token failure, upload failure, an empty snapshot and an unavailable device
            // all end here. The flag keeps it to a single reply to Flutter and a single release of
            // the capture lock.
            if (!completed.compareAndSet(false, true)) {
                return
            }
            // The lock is cleared before the reply is posted, so a request Flutter sends as soon
            // as it gets this reply is not refused as still in flight.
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
            // Zero bytes means no frame was captured, so no OSS token is requested.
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
     * onReady runs exactly once on success, error or notImplemented, so a failed or missing Dart
     * handler never blocks startup. attempt is only logged.
     */
    private fun invokeChatPreInitialize(engine: FlutterEngine, attempt: Int, onReady: Runnable) {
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
        // From API 29 no WRITE_EXTERNAL_STORAGE check is made. Below that, 0 is
        // PackageManager.PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT >= 29 ||
            ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
    }

    private fun launchResolvedEventDetail(context: Context, args: ResolvedBaseVideoMsgArgs) {
        val activity = resolveActivity(context)
            ?: throw IllegalStateException("Activity context required for event detail jump")
        val deviceItem = args.deviceItem
        val eventMessage = args.eventMessage
        // The message gets its category from the device before either screen opens.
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
        // The AI summary case has already returned, so only other events reach the generic message
        // handler.
        TGBusiness.getMessageModule().onMessageItemClick(activity, eventMessage, deviceItem, "", -1)
    }

    /**
     * The phone timezone is always returned. Latitude and longitude are added only with a location
     * permission and a fresh fix within APP_ATTRIBUTES_LOCATION_TIMEOUT_MS (10 s).
     */
    private fun loadAppAttributes(context: Context, result: MethodChannel.Result) {
        val attributes = mutableMapOf<String, Any>(KEY_APP_ATTRIBUTES_PHONE_TIMEZONE to TimeZone.getDefault().id)
        val hasFineLocation =
            ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
        val hasCoarseLocation =
            ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0
        if (!hasFineLocation && !hasCoarseLocation) {
            result.success(attributes)
            return
        }
        var removeLocationUpdates: (() -> Unit)? = null
        // A plain flag is enough here because the listener and the timeout both run on the main
        // looper.
        var completed = false
        var timeoutRunnable: Runnable? = null

        // Answers Flutter once, with coordinates when a location was obtained.
        fun complete(location: Location?) {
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
            // The network provider is preferred. GPS is used only with fine permission, since
            // coarse permission alone does not cover it.
            val provider = when {
                providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                hasFineLocation && providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                else -> null
            }
            if (provider == null) {
                complete(null)
                return
            }
            // Elapsed-realtime nanos are used so fixes can be compared with this request without
            // relying on wall-clock time.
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
            // This is set before requesting updates so that any completion path can unregister the
            // listener.
            removeLocationUpdates = { locationManager.removeUpdates(listener) }
            val timeout = Runnable {
                TGLog.w(TAG, "loadAppAttributes fresh location timeout")
                complete(null)
            }
            timeoutRunnable = timeout
            // The timeout is posted before requesting updates. If the request throws, the catch
            // still completes once and cancels this timeout.
            mainHandler.postDelayed(timeout, APP_ATTRIBUTES_LOCATION_TIMEOUT_MS)
            // A minimum time of 0 and a minimum distance of 0 ask for the first fix as soon as
            // possible. One fix is enough, because complete unregisters the listener.
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: Exception) {
            TGLog.w(
                TAG,
                "loadAppAttributes location failed, exception=${e.javaClass.simpleName}, error=${e.message}"
            )
            complete(null)
        }
    }

    private fun loadChatDevice(context: Context, call: MethodCall, result: MethodChannel.Result) {
        var deviceUuid = call.argument<String>("deviceUuid")?.trim().orEmpty()
        val deviceId = call.argument<String>("deviceId")?.trim().orEmpty()
        if (deviceUuid.isEmpty()) {
            // When only deviceId is given, the uuid is looked up from it. If neither resolves, the
            // call fails.
            deviceUuid = findDeviceItemById(deviceId)?.uuid ?: ""
        }
        if (deviceUuid.isEmpty()) {
            result.error("INVALID_ARGS", "deviceUuid or deviceId is required", null)
            return
        }
        TGLog.d(TAG, "loadChatDevice start, deviceUuid=$deviceUuid, deviceId=$deviceId")
        // The account scope is captured before the query so that a response arriving after an
        // account switch can be detected.
        val accountScope = currentChatAccountScope(context)
        DeviceQuery.querySingleFullResponse(deviceUuid)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) = Unit

                override fun onNext(response: Any?) {
                    // The account may have changed while the query was running.
                    if (currentChatAccountScope(context) != accountScope) {
                        TGLog.d(TAG, "loadChatDevice drop, account scope changed, deviceUuid=$deviceUuid")
                        // A stale response is answered with an empty map rather than an error.
                        postResultValue(result, emptyMap<String, Any>())
                        return
                    }
                    postResultValue(result, response ?: emptyMap<String, Any>())
                }

                override fun onError(e: Throwable) {
                    TGLog.e(TAG, "loadChatDevice failed, deviceUuid=$deviceUuid, error=${e.message}")
                    postResultError(result, "LOAD_FAILED", e.message.orEmpty())
                }

                override fun onComplete() = Unit
            })
    }

    private fun loadChatDeviceList(
        context: Context,
        result: MethodChannel.Result,
        selectedChatDeviceUuid: String,
        forceRefresh: Boolean
    ) {
        // An empty uuid leaves the previous selection in place.
        if (selectedChatDeviceUuid.isNotEmpty()) {
            this.selectedChatDeviceUuid = selectedChatDeviceUuid
        }
        val provider: ChatDeviceListProvider? = FeatureFlutterNavigator.chatDeviceListProvider
        // An installed provider takes precedence. Otherwise the first standalone page is loaded,
        // and forceRefresh is passed through.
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
        // The standalone fallback asks for the next page (last argument true) without forcing a
        // refresh.
        val nextDeviceListPage: Observable<ChatDeviceListSnapshot> = provider?.getNextDeviceListPage()
            ?: loadStandaloneDevicePage(applicationContext!!, false, true)
        requestSharedDeviceList(applicationContext!!, result, nextDeviceListPage)
    }
}
