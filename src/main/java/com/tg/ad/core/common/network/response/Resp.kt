package com.tg.ad.core.common.network.response

/**
 * Outcome of an ad SDK request: data on success, code and message on failure.
 */
data class Resp<T : Any?>(val success: Boolean, val code: Int? = null, val message: String? = null, val data: T? = null) {
    companion object {
        @JvmStatic
        fun <T> error(code: Int, message: String): Resp<T> = Resp(false, code, message)

        @JvmStatic
        fun <T> success(data: T): Resp<T> = Resp(true, 0, data = data)
    }
}
