package com.brirolin.flutter.engine

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * Opens the method channels of the Flutter feature engine. FeatureFlutterEngineManager sets the
 * handlers of the feature channels; this class answers the storage channel itself: Flutter's
 * key-value storage in the app's preferences, the chat page's "loaded" signal and its request for
 * the chat device snapshot.
 */
class FlutterFeatureStorageHandler(context: Context, engine: FlutterEngine) {

    private val messenger = engine.dartExecutor.binaryMessenger
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Called with the snapshot version that the chat page last refreshed from, when it has loaded. */
    var onChatPageLoadedCallback: ((Long?) -> Unit)? = null

    /** Answers Flutter's request for the chat device snapshot through the given Result. */
    var chatDeviceSnapshotProvider: ((MethodChannel.Result) -> Unit)? = null

    val storageChannel = MethodChannel(messenger, "feature_storage")
    val chatDeviceListChannel = MethodChannel(messenger, "chat_device_list")
    val eventDetailChannel = MethodChannel(messenger, "event_detail")
    val aiCloudRecordingChannel = MethodChannel(messenger, "ai_cloud_recording")
    val aiCloudStorageServicePurchaseChannel = MethodChannel(messenger, "ai_cloud_storage_service_purchase")
    val chatPageChannel = MethodChannel(messenger, "chat_page")
    val deviceAddChannel = MethodChannel(messenger, "device_add")
    val debugChannel = MethodChannel(messenger, "flutter_debug")
    val aiCloudStorageChannel = MethodChannel(messenger, "ai_cloud_storage")

    init {
        storageChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "getString" -> result.success(prefs.getString(call.argument<String>("key"), null))
                "setString" -> {
                    prefs.edit().putString(call.argument<String>("key"), call.argument<String>("value")).apply()
                    result.success(null)
                }
                "remove" -> {
                    prefs.edit().remove(call.argument<String>("key")).apply()
                    result.success(null)
                }
                "onChatPageLoaded" -> {
                    onChatPageLoadedCallback?.invoke(call.argument<Number>("chatRefreshModeSnapshotVersion")?.toLong())
                    result.success(null)
                }
                "getChatDeviceSnapshot" -> chatDeviceSnapshotProvider?.invoke(result) ?: result.success(null)
                else -> result.notImplemented()
            }
        }
    }

    private companion object {
        const val PREFS_NAME = "flutter_prefs"
    }
}
