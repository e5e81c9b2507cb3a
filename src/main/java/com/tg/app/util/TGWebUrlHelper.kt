/*
 * Turns a possibly relative page path into a full URL and appends a language query parameter,
 * taken via the top activity's context.
 */
package com.tg.app.util

import com.blankj.utilcode.util.ActivityUtils
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.tg.appcommon.android.LanguageUtils

object TGWebUrlHelper {

    /**
     * Always appends with '&', relying on checkProtocol to have added a '?'. If there is no top
     * activity, a null context is passed on.
     */
    private fun addCommonParameters(url: String): String {
        val topActivity = ActivityUtils.getTopActivity()
        return "$url&language=${LanguageUtils.getLanguage(topActivity?.applicationContext)}"
    }

    private fun checkProtocol(url: String): String {
        if (url.isBlank()) return url
        var targetUrl = url
        if (!targetUrl.startsWith("http")) {
            targetUrl = CoreApiUrl.TG_STATIC + url
        }
        // This checks the original url. One that already has a query gets no extra '?', so the
        // later '&' joins its existing parameters.
        if (!url.contains("?")) {
            targetUrl += "?"
        }
        return targetUrl
    }

    @JvmStatic
    fun complement(url: String): String {
        if (url.isBlank()) return url
        return addCommonParameters(checkProtocol(url))
    }
}
