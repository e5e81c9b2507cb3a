package com.ixdevex.icam.core.remote

/**
 * The backend's reply envelope (code, msg, data), also used for replies of device instructions.
 * A reply is successful when its code is [CODE_SUCCESS].
 */
data class Response<T>(
    val code: Int = CODE_SUCCESS,
    val msg: String? = null,
    val data: T? = null
) {

    fun isSuccessful() = code == CODE_SUCCESS

    companion object {
        const val CODE_SUCCESS = 200
        const val CODE_ERROR = -1

        @JvmStatic
        fun <T> success(msg: String?, data: T?) = Response(CODE_SUCCESS, msg, data)

        @JvmStatic
        fun <T> error(code: Int = CODE_ERROR, msg: String?, data: T?) = Response(code, msg, data)
    }
}
