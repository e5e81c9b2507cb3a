package com.ixdevex.icam.core.remote

import com.squareup.moshi.Json

/**
 * The backend's reply envelope (code, msg, data), also used for replies of device instructions.
 * A reply is successful when its code is [CODE_SUCCESS].
 */
class Response<T>(
    val code: Int = CODE_SUCCESS,
    val msg: String = "",
    @Json(name = "data") internal val body: T? = null
) {

    /** The payload; null where the reply carried none. */
    @Suppress("UNCHECKED_CAST")
    val data: T
        get() = body as T

    @get:JvmName("successful")
    val isSuccessful: Boolean
        get() = code == CODE_SUCCESS

    fun isSuccessful() = code == CODE_SUCCESS

    override fun toString() = "Response(code=$code, msg=$msg, data=$body)"

    companion object {
        const val CODE_SUCCESS = 200
        const val CODE_ERROR = -1

        @JvmStatic
        fun <T> success(msg: String?, data: T?) = Response(CODE_SUCCESS, msg ?: "", data)

        @JvmStatic
        fun <T> error(code: Int = CODE_ERROR, msg: String?, data: T?) = Response(code, msg ?: "", data)
    }
}
