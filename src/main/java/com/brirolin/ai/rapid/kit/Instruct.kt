package com.brirolin.ai.rapid.kit

import org.json.JSONObject

/**
 * Standard (named, JSON) instructions over a Pipe. A request is sent as one STANDARD_ID
 * instruction whose body is {"name": name, "param": param}; the answer body is the JSON result.
 */
class Instruct private constructor(private val pipe: Pipe) {
    companion object {
        const val STANDARD_ID = 0x9200

        @JvmStatic
        fun create(pipe: Pipe): Instruct = Instruct(pipe)
    }

    @Volatile
    private var destroyed = false

    suspend fun requestStandard(name: String, param: String): Resp<String> {
        if (destroyed) {
            return Resp.error(2, "destroyed")
        }
        val body = JSONObject()
            .put("name", name)
            .put("param", if (param.isEmpty()) JSONObject() else JSONObject(param))
        val resp = pipe.instruct(STANDARD_ID, body.toString().toByteArray(Charsets.UTF_8))
        if (!resp.isSuccess()) {
            return resp.toError()
        }
        return Resp.success(resp.data?.toString(Charsets.UTF_8) ?: "{}")
    }

    fun destroy() {
        destroyed = true
    }
}
