/*
 * Minimal outcome value: success() gives code 0 and an empty message, and error() carries the
 * given code and message.
 */
package com.brirolin.core.data.structure

data class Ret(val success: Boolean, val code: Int = 0, val message: String = "") {

    companion object {

        fun success(): Ret {
            return Ret(true)
        }

        fun error(code: Int, msg: String): Ret {
            return Ret(false, code, msg)
        }
    }

}
