/*
 * A Result is either Success carrying data, or Failed carrying a code and a message that defaults
 * to empty.
 */
package com.ixdevex.icam.data.common.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
sealed interface Result<out T> {

    data class Success<out T>(val data: T) : Result<T>

    data class Failed(
        val code: Int,
        val msg: String = ""
    ) : Result<Nothing>

    companion object {
        val SUCCESS = Success(Any())
        val FAILED = Failed(0)
    }
}
