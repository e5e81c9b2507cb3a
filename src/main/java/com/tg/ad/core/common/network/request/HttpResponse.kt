/*
 * Gson model of the backend's JSON envelope (ok, code, msg, data, status), also built directly for
 * local failures with code -1. Its helpers return data as an array or object, decode it into a
 * class or type, and report success from ok and code.
 */
package com.tg.ad.core.common.network.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

@TGNotProguard
internal data class HttpResponse(
    @SerializedName("ok")
    var ok: Int? = 1,

    @SerializedName("code")
    val code: Int? = 0,

    @SerializedName("msg")
    val message: String? = null,

    @SerializedName("data")
    val data: JsonElement? = null,

    @SerializedName("status")
    val status: String? = null
) {

    fun asJsonArray(): JsonArray? {
        return data?.run {
            // Returns null when data is absent or is not a JSON array.
            if (isJsonArray) {
                return asJsonArray
            }
            null
        }
    }

    fun asJsonObject(): JsonObject? {
        return data?.run {
            if (isJsonObject) {
                return asJsonObject
            }
            null
        }
    }

    /**
     * Only ok == 1 with code == 200 counts as success; the defaults (ok 1, code 0) and a null ok
     * both give false.
     */
    val isSuccess: Boolean get() {
        if (ok?.run {
                ok == 1 && code == 200
            } == true) {
            return true
        }
        return false
    }

    fun <T> parse(clazz: Class<T>): T? {
        // Turns data back into JSON text and decodes it; null data or a decoding failure gives
        // null.
        kotlin.runCatching {
            gson.fromJson(data?.toString(), clazz)
        }.apply {
            return if (this.isFailure) {
                null
            } else {
                return this.getOrNull()
            }
        }
    }

    fun <T> parse(type: Type): T? {
        kotlin.runCatching {
            gson.fromJson<T>(data?.toString(), type)
        }.apply {
            return if (this.isFailure) {
                null
            } else {
                return this.getOrNull()
            }
        }
    }

    /**
     * Reified T keeps the full generic type, so genericType<List<String>>() can be passed to
     * parse(type).
     */
    inline fun <reified T> genericType() : Type {
        return object : TypeToken<T>() {}.type
    }
}
