package com.brirolin.core.data.structure

/**
 * Outcome of a core operation: data on success, code and message on failure.
 */
data class Resp<out T : Any?>(val success: Boolean, val code: Int? = null, val message: String? = null, val data: T? = null) {
    companion object {
        @JvmStatic
        fun <T> error(code: Int, message: String): Resp<T> {
            return Resp(false, code, message)
        }

        @JvmStatic
        fun <T> success(data: T?): Resp<T> {
            return Resp(true, 0, data = data)
        }
    }

    val isSuccess: Boolean
        get() = success
}
