package com.tg.ad.core.common.network.auth

/**
 * A 401 of an ad request ends the same session as any other backend call, so it goes to the app's
 * dispatcher.
 */
object UnauthorizedDispatcher {
    @JvmStatic
    fun unauthorized(code: Int, message: String) {
        com.brirolin.core.backend.service.auth.UnauthorizedDispatcher.unauthorized(code, message)
    }
}
