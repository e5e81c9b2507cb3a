package com.brirolin.core.backend.service.auth

/**
 * Hands a 401 from any backend call to the one listener that handles an expired session.
 */
object UnauthorizedDispatcher {

    @Volatile
    private var listener: ((code: Int, message: String) -> Unit)? = null

    @JvmStatic
    fun setListener(listener: (code: Int, message: String) -> Unit) {
        this.listener = listener
    }

    @JvmStatic
    fun unauthorized(code: Int, message: String) {
        listener?.invoke(code, message)
    }
}
