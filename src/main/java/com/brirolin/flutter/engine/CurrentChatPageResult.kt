/*
 * Adapts a method-channel reply into a nullable String callback: a String reply passes through,
 * while a non-String reply, an error or notImplemented all give null.
 */
package com.brirolin.flutter.engine

import io.flutter.plugin.common.MethodChannel

internal class CurrentChatPageResult(
    private val onResult: (String?) -> Unit
) : MethodChannel.Result {

    override fun success(result: Any?) {
        onResult(result as? String)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        onResult(null)
    }

    override fun notImplemented() {
        onResult(null)
    }
}
