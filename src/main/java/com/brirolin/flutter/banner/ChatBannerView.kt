/*
 * Hosts a WebView as a Flutter platform view that talks to Dart over a method channel, one channel
 * per view. Dart calls "load" with an http(s) URL, and the view passes that URL and a stored token
 * through HttpConfigurations, with the current language set, and loads the result. Main-frame load
 * failures and every SSL error are reported back as "loadFailed". The app module's close and open
 * callbacks are forwarded as "closeWebview" and "openWebview". Once dispose runs, the disposed
 * flag silences all outgoing calls and the WebView is destroyed.
 */
package com.brirolin.flutter.banner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.router.TGBusiness

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

@SuppressLint("SetJavaScriptEnabled")
internal class ChatBannerView(
    context: Context,
    viewId: Int,
    messenger: BinaryMessenger
) : PlatformView {

    private val webView: WebView = WebView(context)
    /**
     * The view id is part of the name, so each banner instance has its own channel, and the Dart
     * side must open the same name.
     */
    private val channel: MethodChannel =
        MethodChannel(messenger, "chat_operational_banner/$viewId")
    /**
     * Set only by dispose and checked before every outgoing invokeMethod, so no call reaches Dart
     * after teardown.
     */
    private var disposed: Boolean = false

    override fun getView(): View = webView

    init {
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            setSupportZoom(false)
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // The close callback always notifies Dart. The open callback forwards only http(s) URLs
        // with a host, and a null autoCloseCurrentWebview is sent as false.
        TGBusiness.getAppModule().bindOperationalBannerWebView(
            webView,
            { notifyFlutter("closeWebview") },
            { rawUrl: String?, autoCloseCurrentWebview: Boolean? ->
                val url = rawUrl?.trim().orEmpty()
                if (isWebUrl(url)) {
                    notifyFlutter(
                        "openWebview",
                        mapOf(
                            "url" to url,
                            "autoCloseCurrentWebview" to (autoCloseCurrentWebview == true)
                        )
                    )
                }
            },
        )
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // Failed sub-resources such as images are ignored; only a failed top-level
                // document counts as a load failure.
                if (request.isForMainFrame) failed()
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                if (request.isForMainFrame) failed()
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError,
            ) {
                // Cancelling aborts the load instead of proceeding. Unlike the other error
                // callbacks, this reports failure for any frame.
                handler.cancel()
                failed()
            }

            // Blocks non-web URLs and user-initiated, non-redirect main-frame navigations.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                if (!isWebUrl(request.url.toString())) return true
                // Returning true cancels the navigation. A tap that navigates the main frame is
                // cancelled, while redirects, script-driven navigations and subframe loads
                // proceed.
                return request.isForMainFrame && request.hasGesture() && !request.isRedirect
            }
        }

        channel.setMethodCallHandler { call, result ->
            if (call.method != "load") {
                result.notImplemented()
                return@setMethodCallHandler
            }
            // A missing "url" argument becomes an empty string, which has no scheme, so it is
            // rejected below with INVALID_ARGS.
            val url = call.argument<String>("url").orEmpty()
            if (!isWebUrl(url)) {
                result.error("INVALID_ARGS", "http(s) URL required", null)
                return@setMethodCallHandler
            }
            val token = PreferenceUtil.getString(
                TGApplicationBase.getApplicationContext(),
                "pre_token"
            )
            // The language is set on the shared HttpConfigurations instance before building, so
            // the URL uses the app's current language.
            val loadUrl = HttpConfigurations.getInstance().apply {
                setLanguage(LanguageUtils.getLanguage(webView.context))
            }.builderWithQueryParameter(url, token).toString()
            webView.loadUrl(loadUrl)
            // Success is sent as soon as loading starts; a later failure arrives separately as
            // "loadFailed".
            result.success(null)
        }
    }

    private fun failed() {
        // WebViewClient callbacks run on the main thread, so this calls the channel directly
        // instead of posting.
        if (!disposed) channel.invokeMethod("loadFailed", null)
    }

    private fun isWebUrl(raw: String): Boolean {
        val uri = Uri.parse(raw)
        return uri.scheme in setOf("https", "http") && !uri.host.isNullOrEmpty()
    }

    private fun notifyFlutter(method: String, arguments: Any? = null) {
        // Posting puts invokeMethod on the main thread whatever thread the callback came from. The
        // disposed check runs when the posted block executes, so a call queued before dispose is
        // dropped.
        webView.post {
            if (!disposed) channel.invokeMethod(method, arguments)
        }
    }

    override fun dispose() {
        // The flag is set first so that posted notifications still pending are discarded. The
        // WebView is detached from its parent before destroy.
        disposed = true
        channel.setMethodCallHandler(null)
        webView.removeJavascriptInterface("android")
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
