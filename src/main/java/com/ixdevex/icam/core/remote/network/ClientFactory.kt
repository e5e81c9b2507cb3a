/*
 * Builds the header set the app sends with its HTTP requests, and an OkHttpClient that applies it.
 * createHttpHeader reads app identity, version, language and the login token afresh on each call.
 * IHOME_OKHTTP derives from the core client and adds an interceptor that calls createHttpHeader
 * for every request, so a new token takes effect on the next request without rebuilding the
 * client.
 */
package com.ixdevex.icam.core.remote.network

import android.text.TextUtils
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.TGApplicationBase
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object ClientFactory {

    private fun currentAppToken(): String {
        // Falls back to empty when the global object is missing or not a String, which lets the
        // caller try stored preferences next.
        return TGApplicationBase.getInstance().getGlobalObject("TGApp_token") as? String ?: ""
    }

    fun createHttpHeader(): Headers {
        val builder = Headers.Builder()
        if (!TextUtils.isEmpty("YOUR_APP_ID")) {
            builder.add("X-Tg-App-Id", "YOUR_APP_ID")
        } else {
            builder.add("X-Tg-App-Id", "default")
        }
        val packageName = TGApplicationBase.getApplication().packageName
        if (!TextUtils.isEmpty(packageName)) {
            builder.add("X-Tg-App-Pkgname", packageName)
        } else {
            builder.add("X-Tg-App-Pkgname", TGApplicationBase.getApplication().packageName)
        }
        builder.add("X-Tg-App-Platform", "android")
        builder.add("X-Tg-Platform", "android")
        builder.add("version_no", AppUtil.commitVersionCode(TGApplicationBase.getApplication()))
        builder.add("app_version_no", AppUtil.commitVersionCode(TGApplicationBase.getApplication()))
        builder.add("X-Tg-App-Sdk-Version", "10000")
        builder.add("X-Tg-Sdk-Version", "10000")
        // getPackageInfo throws if the package isn't found; that failure, or a null versionName,
        // gives an empty header value instead of stopping header building.
        val versionName = try {
            TGApplicationBase.getApplication()
                .packageManager.getPackageInfo(TGApplicationBase.getApplication().packageName, 0).versionName
                ?: ""
        } catch (_: Exception) {
            ""
        }
        builder.add("x-tg-app-version", versionName)
        builder.add("X-Tg-App-Store", "default")
        // An empty language from LanguageUtils falls back to zh-cn.
        builder.add(
            "Accept-Language",
            if (TextUtils.isEmpty(LanguageUtils.getLanguage(TGApplicationBase.getApplication()))) "zh-cn" else LanguageUtils.getLanguage(
                TGApplicationBase.getApplication()
            )
        )
        val token =
            currentAppToken().ifEmpty { PreferenceUtil.getString(TGApplicationBase.getApplication(), "pre_token") }
        if (!TextUtils.isEmpty(token)) {
            builder.add("Authorization", token)
        }
        return builder.build()
    }

    /**
     * lazy builds the client once, on first access, synchronized by default.
     */
    val IHOME_OKHTTP: OkHttpClient by lazy {
        CoreHttpClient.getOkHttpClient().newBuilder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // headers(...) replaces the request's whole header set, so any header set on
                    // the request before this interceptor is dropped.
                    return chain.proceed(
                        chain.request().newBuilder()
                            .headers(createHttpHeader())
                            .build()
                    )
                }
            })
            .build()
    }
}
