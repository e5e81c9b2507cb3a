package com.tg.ad.core.common.network.http

/**
 * Failure texts of ad requests, the same as those of the app's own requests.
 */
object ClientObserver {
    @JvmStatic
    fun exceptionTransform(e: Throwable): String =
        com.brirolin.core.backend.service.http.ClientObserver.exceptionTransform(e)
}
