/*
 * Receives Flutter's answer to the chat pre-initialize call made by invokeChatPreInitialize. A
 * success sets the shared chatPreInitializeFinished flag to whether the returned map's entryState
 * equals "ready". Both success and error then call finishPreInitializeCallbacks. notImplemented
 * instead calls invokeChatPreInitialize again on mainHandler after 100 ms with retryCount - 1 and
 * the same onComplete, until the count reaches zero.
 */
package com.brirolin.flutter

import com.tg.appcommon.android.TGLog

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * 聊天预初始化回调：未实现时延迟重试，其余情况结束等待中的回调。
 */
class PreInitializeChatResult(
    private val retryCount: Int,
    private val engine: FlutterEngine,
    private val onComplete: Runnable
) : MethodChannel.Result {
    override fun success(result: Any?) {
        TGLog.d(
            "FeatureFlutterEngine",
            "preInitializeChat success, result=$result"
        )
        // A non-map result, a missing key or a null value all give an empty string, so the flag
        // ends false. For example, {"entryState": "pending"} also gives false.
        val entryState = (result as? Map<*, *>)?.get("entryState")?.toString().orEmpty()
        FeatureFlutterEngineManager.chatPreInitializeFinished = entryState == "ready"
        TGLog.d(
            "FeatureFlutterEngine",
            "preInitializeChat state resolved, entryState=$entryState, finished=${FeatureFlutterEngineManager.chatPreInitializeFinished}"
        )
        FeatureFlutterEngineManager.finishPreInitializeCallbacks()
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        TGLog.e(
            "FeatureFlutterEngine",
            "preInitializeChat error, code=$errorCode, message=$errorMessage"
        )
        FeatureFlutterEngineManager.finishPreInitializeCallbacks()
    }

    override fun notImplemented() {
        // Example: if every call reports notImplemented, a start at 2 calls again with 1 and then
        // 0, and that third reply ends the wait, so there are three calls in all.
        if (retryCount <= 0) {
            TGLog.e(
                "FeatureFlutterEngine",
                "preInitializeChat not implemented after retries"
            )
            FeatureFlutterEngineManager.finishPreInitializeCallbacks()
            return
        }
        FeatureFlutterEngineManager.mainHandler.postDelayed({
            FeatureFlutterEngineManager.invokeChatPreInitialize(
                engine = engine,
                retryCount = retryCount - 1,
                onComplete = onComplete
            )
        }, 100L)
    }
}
