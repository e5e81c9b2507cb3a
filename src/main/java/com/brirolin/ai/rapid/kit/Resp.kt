/*
 * Wraps the outcome of an operation as a success flag, an optional code and message, and a
 * payload, with factories and conversion to another Resp or to a Ret.
 */
package com.brirolin.ai.rapid.kit

data class Resp<T: Any?>(val success: Boolean, val code: Int? = null, val message: String? = null, val data: T? = null) {
  companion object {
    fun <T> error(code: Int, message: String): Resp<T> {
      return Resp(false, code, message)
    }

    fun <T> success(data: T): Resp<T> {
      return Resp(true, 0, data = data)
    }
  }

  fun isSuccess(): Boolean {
    return success
  }

  fun <R> toError(): Resp<R> {
    // A missing code or message falls back to -1 and "Unknown Error", and the payload is dropped,
    // so R need not match T.
    return error(code ?: -1, message ?: "Unknown Error")
  }

  fun toRet(): Ret {
    return if(success) {
      Ret.success()
    } else {
      Ret.error(code?:-1, message?:"Unknown Error")
    }
  }

  override fun toString(): String {
    return "Resp{success: $success, code: $code, message: $message, data: $data}"
  }
}

/**
 * Property form of [Resp.isSuccess], which callers also use.
 */
val Resp<*>.isSuccess: Boolean
  get() = success
