/*
 * Turns a remote Response into a Result: data on success, otherwise its code and message.
 */
package com.ixdevex.icam.data.common.result

import com.ixdevex.icam.core.remote.Response

fun Response<*>.toResult(): Result<*> {
    return if (this.isSuccessful()) Result.Success(this.data) else Result.Failed(this.code, this.msg)
}

fun Response<*>.toResultFailed(): Result<Nothing> {
    return Result.Failed(this.code, this.msg)
}
