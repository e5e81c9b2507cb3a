/*
 * Collects a path and key-value parameters, sends them as one JSON string to a native HTTP
 * function, and turns the native response handle it returns into an HttpResponse. Each verb has
 * two forms: a suspend form that runs the native call on the IO dispatcher, and a callback form
 * that starts that call from the main dispatcher. The native response is read field by field and
 * then freed before the result is returned.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class HttpBuilder {
    private var path: String = ""
    /**
     * Repeated keys keep the last value given, whether set through param or params.
     */
    private val params = mutableMapOf<String, Any>()

    fun path(path: String): HttpBuilder = apply { this.path = path }

    fun param(key: String, value: Any): HttpBuilder = apply { params[key] = value }
    fun params(params: Map<String, Any>): HttpBuilder = apply { this.params.putAll(params) }

    enum class HttpMethod {
        GET, POST, DELETE, PATCH;

        /**
         * The native side receives the ordinal, so GET is 0, POST 1, DELETE 2 and PATCH 3;
         * reordering or inserting constants changes the numbers sent.
         */
        fun toNative(): Int = ordinal
    }

    private suspend fun executeRequest(method: HttpMethod): HttpResponse {
        // Fails with code -1 without touching native code, so a builder whose path was never set
        // still gets a response.
        if (path.isEmpty()) return HttpResponse(success = false, message = "Path is required", code = -1)

        // 将 Map 参数转换为 JSON 字符串
        val jsonParams = if (params.isEmpty()) "{}" else buildJsonObject {
            // Only String, Number, Boolean, List and Map values are written; a value of any other
            // type is left out of the JSON without error.
            params.forEach { (k, v) ->
                when (v) {
                    is String -> put(k, v)
                    is Number -> put(k, JsonPrimitive(v))
                    is Boolean -> put(k, v)
                    is List<*> -> putJsonArray(k) {
                        // List items are written only when they are strings, numbers, booleans or
                        // null; a list or map nested in a list is dropped.
                        v.forEach { item ->
                            when (item) {
                                is String -> add(item)
                                is Number -> add(JsonPrimitive(item))
                                is Boolean -> add(item)
                                null -> add(JsonNull)
                            }
                        }
                    }
                    is Map<*, *> -> putJsonObject(k) {
                        // Nested map keys must be Strings or the cast throws; entries with null or
                        // other values are skipped, so mapOf("a" to 1, "b" to null) becomes
                        // {"a":1}.
                        v.forEach { (innerK, innerV) ->
                            val keyStr = innerK as String
                            when (innerV) {
                                is String -> put(keyStr, innerV)
                                is Number -> put(keyStr, JsonPrimitive(innerV))
                                is Boolean -> put(keyStr, innerV)
                            }
                        }
                    }
                    null -> put(k, JsonNull)
                }
            }
        }.toString()

        // The blocking native call runs on the IO dispatcher, so suspend callers on the main
        // thread are not blocked.
        return withContext(Dispatchers.IO) {
            val responsePtr = nativeHttpRequest(path, method.toNative(), jsonParams)
            try {
                HttpResponse(
                    success = nativeHttpRespGetSuccess(responsePtr) != 0,
                    data = nativeHttpRespGetData(responsePtr),
                    message = nativeHttpRespGetMessage(responsePtr),
                    code = nativeHttpRespGetCode(responsePtr)
                )
            } finally {
                // Freed in finally so the native response is released even if a getter throws; all
                // four fields are read before this point.
                nativeHttpRespFree(responsePtr)
            }
        }
    }

    suspend fun get(): HttpResponse = executeRequest(HttpMethod.GET)

    @JvmName("getWithCallback")
    fun get(callback: (HttpResponse) -> Unit) {
        // Each call creates a new scope on the main dispatcher; the request moves to IO inside
        // executeRequest, and the callback then runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val response = get()
            callback(response)
        }
    }

    suspend fun post(): HttpResponse = executeRequest(HttpMethod.POST)

    @JvmName("postWithCallback")
    fun post(callback: (HttpResponse) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val response = post()
            callback(response)
        }
    }

    suspend fun delete(): HttpResponse = executeRequest(HttpMethod.DELETE)

    @JvmName("deleteWithCallback")
    fun delete(callback: (HttpResponse) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val response = delete()
            callback(response)
        }
    }

    suspend fun patch(): HttpResponse = executeRequest(HttpMethod.PATCH)

    @JvmName("patchWithCallback")
    fun patch(callback: (HttpResponse) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val response = patch()
            callback(response)
        }
    }

    /**
     * Returns a handle that the read functions below take and that nativeHttpRespFree releases.
     */
    private external fun nativeHttpRequest(path: String, method: Int, content: String): Long
    private external fun nativeHttpRespGetSuccess(responsePtr: Long): Int
    private external fun nativeHttpRespGetData(responsePtr: Long): String
    private external fun nativeHttpRespGetMessage(responsePtr: Long): String
    private external fun nativeHttpRespGetCode(responsePtr: Long): Int
    private external fun nativeHttpRespFree(responsePtr: Long)
}
