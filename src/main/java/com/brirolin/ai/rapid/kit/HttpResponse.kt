/*
 * Holds one request's outcome and converts it into Resp or Ret results, turning a failure, a
 * missing result or a parse error into an error that carries the response code.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.decodeFromString

data class HttpResponse(
    val data: String? = null,
    val success: Boolean = false,
    val message: String? = null,
    val code: Int = 0
) {
    /**
     * Null or empty data and any decoding exception all yield null, which toResp reports as a
     * parse failure.
     */
    inline fun <reified T> toRespObject(): Resp<T> = toResp {
        if (it.isNullOrEmpty()) null
        else try {
            Http.json.decodeFromString<T>(it)
        } catch (e: Exception) {
            null
        }
    }

    fun <T> toResp(transformer: (String?) -> T?): Resp<T> =
        if (!success) Resp.error(code, message ?: "Unknown Error")
        else {
            val result = transformer(data)
            if (result == null) Resp.error(code, "Failed to parse response")
            else Resp.success(result)
        }

    fun toRet(): Ret =
        if (!success) Ret.error(code, message ?: "Unknown Error")
        else Ret.success()
}
