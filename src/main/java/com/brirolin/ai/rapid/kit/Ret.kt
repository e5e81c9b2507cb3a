package com.brirolin.ai.rapid.kit

/**
 * Outcome of a device operation that returns no data.
 */
data class Ret(val success: Boolean, val code: Int = 0, val message: String = "") {
    companion object {
        @JvmStatic
        fun success(): Ret = Ret(true)

        @JvmStatic
        fun error(code: Int, message: String): Ret = Ret(false, code, message)
    }

    fun isSuccess(): Boolean = success
}
