package com.tg.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

class PayerMaxSchemeHelper(private val context: Activity) {

    companion object {
        /**
         * Matching is exact string equality against Uri.scheme, so a null scheme never matches.
         */
        val HTTP_SCHEMES: List<String> = mutableListOf(
            "http", "https"
        )
    }

    // 判断app是否安装
    private fun hasActivity(context: Context, intent: Intent, packageName: String): Boolean {
        val pm = context.packageManager
        val activities =
            pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (res in activities) {
            if (res.activityInfo.packageName == packageName) {
                return true
            }
        }
        return false
    }

    // 解析 intent:// 链接，仅允许打开可被浏览器调起的页面
    private fun parseBrowsableIntent(uri: String): Intent {
        val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        // The BROWSABLE category and the cleared component and selector make resolution depend
        // only on action, data and categories, not on a target written into the URI; parseUri
        // throws on malformed input, which the caller catches.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    // 根据市场的url跳转到相应的市场
    private fun startAppMarketWithUrl(context: Context, url: String, forceMarket: Boolean) {
        try {
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val googlePlay = "com.android.vending"
            // Pinned to com.android.vending when forced or when that package can handle the URL;
            // otherwise any handler may open it.
            if (forceMarket || hasActivity(context, marketIntent, googlePlay)) {
                marketIntent.setPackage(googlePlay)
            }
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(marketIntent)
        } catch (e: Exception) {
            // If no handler starts, the same URL is retried as a plain ACTION_VIEW in a new task.
            try {
                startUrl(context, url, true)
            } catch (ee: Exception) {

            }
        }
    }

    // 根据url 跳转到相应的页面
    private fun startUrl(context: Context?, url: String?, newTask: Boolean) {
        // A null context or a null or empty URL is a silent no-op, as is any failure to start.
        if (context == null || TextUtils.isEmpty(url)) {
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    //处理链接
    fun shouldOverrideUrlLoadingInner(web: WebView, url: String): Boolean {
        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(url)
            if (uri != null) {
                if ("intent" == uri.scheme) {
                    try {
                        val intent = parseBrowsableIntent(uri.toString())
                        if (intent != null) {
                            // MatchDefaultOnly
                            val componentName =
                                context.packageManager.resolveActivity(
                                    intent,
                                    PackageManager.MATCH_DEFAULT_ONLY
                                )
                            // Example: an intent link with no matching activity installed resolves
                            // to null, so its S.browser_fallback_url extra is read and an https
                            // fallback is loaded in this WebView.
                            if (componentName != null) {
                                // 如果包在设备上安装了，就启动那个app
                                val activityIntent =
                                    parseBrowsableIntent(uri.toString())
                                context.startActivity(activityIntent)
                                return true
                            } else {
                                // fallbackUrl 没有在设备上安装对应的app
                                val fallbackUrl: String? = intent.getStringExtra("browser_fallback_url")
                                // A non-empty fallback always returns true, even when its scheme
                                // is neither market nor http(s) and nothing opens.
                                if (!TextUtils.isEmpty(fallbackUrl)) {
                                    // 假如fallbackUrl是以"market://"开头
                                    if (fallbackUrl!!.startsWith("market://")) {
                                        startAppMarketWithUrl(context, fallbackUrl, false)
                                    } else if (HTTP_SCHEMES.contains(Uri.parse(fallbackUrl).scheme)) { // 否则调用本地webview进行加载
                                        web.loadUrl(fallbackUrl)
                                    }
                                    return true
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Also reached by intent links that failed to parse or had no fallback; for
                // example, tel: or intent: is opened via ACTION_VIEW and returns true.
                if (!HTTP_SCHEMES.contains(uri.scheme)) {
                    startUrl(context, url, true)
                    return true
                }
            }
        }
        return false
    }
}
