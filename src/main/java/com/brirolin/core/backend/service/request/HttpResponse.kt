/*
 * Maps a JSON response envelope through Gson field names and gives typed views of its data
 * payload. Callers check isSuccess, then read data as a raw array or object, or deserialize it
 * with parse().
 */
package com.brirolin.core.backend.service.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.brirolin.base.toolkit.NotProguard
import java.lang.reflect.Type

@NotProguard
data class HttpResponse(
    @SerializedName("ok")
    var ok: Int? = 1,

    @SerializedName("code")
    val code: Int? = 0,

    @SerializedName("msg")
    val message: String? = null,

    @SerializedName("requestid")
    val requestId: String? = null,

    @SerializedName("data")
    val data: JsonElement? = null,

    @SerializedName("status")
    val status: String? = null,
) {
    /**
     * Returns null both when data is absent and when it holds a different JSON shape.
     */
    fun asJsonArray(): JsonArray? {
        return if (data != null && data.isJsonArray) data.asJsonArray else null
    }

    fun asJsonObject(): JsonObject? {
        return if (data != null && data.isJsonObject) data.asJsonObject else null
    }

    /**
     * The reified T keeps full generic arguments such as List<Foo>, which a Class cannot carry.
     * Pass the result to parse(Type).
     */
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

    /**
     * Both values must match. The defaults ok = 1 and code = 0 give false, and so does ok = 1 with
     * code = 500.
     */
    val isSuccess get() = ok == 1 && code == 200

    /**
     * Any exception during deserialization is caught and turned into null. So null means either
     * missing data or a type mismatch.
     */
    fun <T> parse(clazz: Class<T>): T? {
        return runCatching {
            gson.fromJson(data?.toString(), clazz)
        }.getOrNull()
    }

    fun <T> parse(type: Type): T? {
        return runCatching {
            gson.fromJson<T>(data?.toString(), type)
        }.getOrNull()
    }
}
