/*
 * Receives Flutter's reply to the onChatPageShown call and only logs it. Success logs at info
 * level and ignores the returned value. An error, or a missing Dart handler, logs a warning, and
 * errorDetails is never logged.
 */
package com.brirolin.flutter.engine

import com.tg.appcommon.android.TGLog
import io.flutter.plugin.common.MethodChannel

private const val TAG = "FeatureFlutterEngine"

/**
 * 调用 Flutter 端 onChatPageShown 后的回调，仅根据 [success]、[error]、[notImplemented] 打日志。
 */
internal class ChatPageShownResult : MethodChannel.Result {
    override fun success(result: Any?) {
        TGLog.i(TAG, "onChatPageShown acknowledged by Flutter")
    }

    override fun error(
        errorCode: String,
        errorMessage: String?,
        errorDetails: Any?
    ) {
        TGLog.w(TAG, "onChatPageShown failed, code=$errorCode, message=$errorMessage")
    }

    override fun notImplemented() {
        TGLog.w(TAG, "onChatPageShown not implemented; Dart may not be ready")
    }
}
