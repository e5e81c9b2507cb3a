package com.ja.adx.qiming.internal;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Sets up the web view that shows an ad's HTML cover, and frees it when the ad closes.
 */
final class WebViewHelper {

    private WebViewHelper() {
    }

    static void setup(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
