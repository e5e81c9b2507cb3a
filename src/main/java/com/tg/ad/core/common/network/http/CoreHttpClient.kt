package com.tg.ad.core.common.network.http

import okhttp3.OkHttpClient

/**
 * Ad requests share the app's OkHttp client.
 */
object CoreHttpClient {
    @JvmStatic
    fun getOkHttpClient(): OkHttpClient =
        com.brirolin.core.backend.service.http.CoreHttpClient.getOkHttpClient()
}
