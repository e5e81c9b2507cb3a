/*
 * Handles the reply to the chat pre-initialize method-channel call. Success sets the finished flag
 * and then runs the pending callbacks. An error runs the callbacks without setting the flag.
 * notImplemented re-issues the call until retryCount is spent, then runs the callbacks.
 */
package com.brirolin.flutter.engine

import com.tg.appcommon.android.TGLog

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

internal class InvokeChatPreInitializeResult(
    private val retryCount: Int,
    private val engine: FlutterEngine,
    private val onComplete: Runnable
) : MethodChannel.Result {

    override fun success(result: Any?) {
        TGLog.d("FeatureFlutterEngine", "preInitializeChat success, result=$result")
        // entryState is only logged; a reply that is not a map, or that lacks the key, logs an
        // empty string.
        val entryState = (result as? Map<*, *>)?.get("entryState")?.toString().orEmpty()
        // The flag is set before finishPreInitializeCallbacks, so those callbacks already see it
        // as true.
        FeatureFlutterEngineManager.chatPreInitializeFinished = true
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
        if (retryCount <= 0) {
            TGLog.e("FeatureFlutterEngine", "preInitializeChat not implemented after retries")
            FeatureFlutterEngineManager.finishPreInitializeCallbacks()
            return
        }

        // The Dart side may not have registered its handler yet; retry shortly.
        FeatureFlutterEngineManager.mainHandler.postDelayed(
            { FeatureFlutterEngineManager.invokeChatPreInitialize(engine, retryCount - 1, onComplete) },
            100L
        )
    }
}
