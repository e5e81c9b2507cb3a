/*
 * Serves the chat operational banner to Flutter. request checks the ad gate, the placement and,
 * for conversations, the device id, then posts to the banner endpoint. handleBannerResponse turns
 * the reply into a map with the show flag, resolved links and height, or into null or an error.
 * Replies from the HTTP callback go through mainHandler, so the MethodChannel result is completed
 * on the main thread. registerView separately installs the platform view factory under VIEW_TYPE.
 */
package com.brirolin.flutter.banner

import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.ep.EnvironmentProxy
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.tg.ad.core.common.AdStartupGate
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.SystemBanner

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.Locale

object ChatBannerChannel {

    private const val TAG = "ChatBanner"
    const val VIEW_TYPE = "chat_operational_banner"
    /**
     * Only these two placements are accepted, and chat_conversat_banner also needs a positive
     * deviceId.
     */
    private val placements = setOf("chat_conversat_list_top", "chat_conversat_banner")
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun reply(result: MethodChannel.Result, value: Any?) {
        mainHandler.post { result.success(value) }
    }

    private fun replyError(result: MethodChannel.Result, message: String?) {
        mainHandler.post { result.error("SYSTEM_BANNER_FAILED", message, null) }
    }

    private fun handleBannerResponse(
        from: String,
        result: MethodChannel.Result,
        resp: HttpResponse,
    ) {
        TGLog.d(
            TAG,
            "getSystemBanner response, from=$from, " +
                "success=${resp.isSuccess}, code=${resp.code}, message=${resp.message}, response=$resp",
        )
        if (!resp.isSuccess) {
            replyError(result, resp.message ?: "banner request failed")
            return
        }

        // A parse exception becomes an error for Flutter, while a null banner falls through to the
        // null reply below.
        val banner = try {
            resp.parse(SystemBanner::class.java)
        } catch (e: Exception) {
            TGLog.e(TAG, "getSystemBanner parse failed, from=$from, error=$e")
            replyError(result, "banner response parse failed")
            return
        }

        val buttonLink = banner?.buttonLink?.trim().orEmpty()
        // A hidden banner or a blank button link is answered with null, not an error, so Dart
        // simply shows nothing.
        if (banner?.show != true || buttonLink.isEmpty()) {
            reply(result, null)
            return
        }

        // Runs before resolveOperationUrl, which reads CoreApiUrl.TG_STATIC.
        EnvironmentProxy.initStatic()
        val resolvedButtonLink = resolveOperationUrl(buttonLink)
        if (resolvedButtonLink == null) {
            reply(result, null)
            return
        }

        TGLog.d(
            TAG,
            "getSystemBanner success, from=$from, " +
                "height=${banner.bannerHeight}",
        )
        // Only an unresolvable button link suppresses the banner. An image path that fails to
        // resolve is sent as an empty string.
        reply(
            result,
            mapOf(
                "show" to true,
                "buttonLink" to resolvedButtonLink,
                "bannerImage" to (banner.bannerImage?.trim().orEmpty().let(::resolveOperationUrl) ?: ""),
                "bannerHeight" to banner.bannerHeight,
            ),
        )
    }

    private fun resolveOperationUrl(value: String): String? {
        if (value.isEmpty()) return null
        val environmentHost = CoreApiUrl.TG_STATIC.trimEnd('/')
        val normalized = if (Uri.parse(value).scheme != null) {
            value
        } else if (value.startsWith("//")) {
            "${Uri.parse(environmentHost).scheme}:$value"
        } else {
            "$environmentHost/${value.trimStart('/')}"
        }
        val uri = Uri.parse(normalized)
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        return normalized.takeIf { scheme in setOf("https", "http") && !uri.host.isNullOrEmpty() }
    }

    fun registerView(engine: FlutterEngine) {
        engine.platformViewsController.registry.registerViewFactory(
            VIEW_TYPE,
            ChatBannerViewFactory(engine.dartExecutor.binaryMessenger),
        )
    }

    /**
     * These early errors complete result directly on the calling thread, unlike the replies that
     * come after the HTTP call.
     */
    fun request(call: MethodCall, result: MethodChannel.Result) {
        if (!AdStartupGate.isEnabled()) {
            result.error("ADS_NOT_ENABLED", "Home advertising is not enabled", null)
            return
        }
        val from = call.argument<String>("from").orEmpty()
        if (from !in placements) {
            result.error("INVALID_ARGS", "unsupported banner placement", null)
            return
        }
        val params = hashMapOf<String, Any>("from" to from)
        if (from == "chat_conversat_banner") {
            // The id arrives as a string and is trimmed before parsing, so " 42 " gives 42.
            // Non-numeric, zero and negative values are rejected.
            val deviceId = call.argument<String>("deviceId")
                ?.trim()
                ?.toLongOrNull()
            if (deviceId == null || deviceId <= 0L) {
                result.error("INVALID_ARGS", "positive deviceId required for conversation banner", null)
                return
            }
            params["device_id"] = deviceId
        }
        TGLog.d(TAG, "getSystemBanner request, params=$params")
        // The response is handled asynchronously in handleBannerResponse, which completes result
        // exactly once on every path.
        Http.build()
            .host(CoreApiUrl.TG_HOST)
            .path("/app/system/banner")
            .params(params)
            .post { resp -> handleBannerResponse(from, result, resp) }
    }
}
