/*
 * Adapts a Flutter method-channel reply about consuming a system back press into one Boolean
 * callback. Anything other than a literal true counts as not consumed.
 */
package com.brirolin.flutter.engine

import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel

internal class ConsumeChatSystemBackResult(
    private val onResult: (Boolean) -> Unit
) : MethodChannel.Result {

    override fun success(result: Any?) {
        onResult(result.asTrueBoolean())
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        TGLog.e(
            "FeatureFlutterEngine",
            "consumeChatSystemBack error, code=$errorCode, message=$errorMessage"
        )
        onResult(false)
    }

    override fun notImplemented() {
        onResult(false)
    }

    /**
     * A null reply, a non-Boolean reply or false all give false; only a Boolean true gives true.
     */
    private fun Any?.asTrueBoolean(): Boolean = this as? Boolean == true
}
