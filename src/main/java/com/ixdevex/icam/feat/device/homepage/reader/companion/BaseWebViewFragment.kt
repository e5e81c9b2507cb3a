package com.ixdevex.icam.feat.device.homepage.reader.companion

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows the page named by its "url" argument in a WebView with JavaScript on. The WebView exists
 * from onCreateView to onDestroyView and is reached through [presenter].
 */
open class BaseWebViewFragment : Fragment(), IWebFragment {

    /** Holds the fragment's WebView while its view exists. */
    class Presenter {
        var mWebView: WebView? = null
    }

    val presenter = Presenter()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        presenter.mWebView = webView
        arguments?.getString(ARG_URL)?.let { webView.loadUrl(it) }
        return webView
    }

    /** Shows url now if the view exists; either way it is the page shown when the view is made. */
    override fun loadUrl(url: String?) {
        url ?: return
        (arguments ?: Bundle().also { arguments = it }).putString(ARG_URL, url)
        presenter.mWebView?.loadUrl(url)
    }

    override fun onDestroyView() {
        presenter.mWebView?.destroy()
        presenter.mWebView = null
        super.onDestroyView()
    }

    companion object {
        const val ARG_URL = "url"
        const val ARG_TITLE = "title"
        const val ARG_TYPE = "type"
    }
}
