package com.ixdevex.icam.data.common.result

/**
 * Maps the data of a [Result.Success]; a [Result.Failed] passes through unchanged.
 */
inline fun <T, R> Result<T>.mapSuccess(transform: (T) -> R): Result<R> = when (this) {
    is Result.Success -> Result.Success(transform(data))
    is Result.Failed -> this
}

/**
 * Runs [action] with the data of a [Result.Success] and returns the result as it was.
 */
inline fun <T> Result<T>.onSuccess(action: (T) -> Unit): Result<T> {
    if (this is Result.Success) action(data)
    return this
}
