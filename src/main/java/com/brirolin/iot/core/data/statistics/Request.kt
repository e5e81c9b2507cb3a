/*
 * Models one statistics event as a parameter map plus the time it was created. A builder fills the
 * map and hands the finished request to Statistics. The builder's init seeds the type, the id and
 * empty device and ext fields, and the setters overwrite those fields. enqueue stamps the current
 * time and forwards the request unless a sampling strategy declines it.
 */
package com.brirolin.iot.core.data.statistics

import com.brirolin.base.toolkit.asTimeWithMs

data class Request(
    val params: Map<String, Any>,
    val time: Long
) {

    override fun toString(): String {
        return "Request: ${time.asTimeWithMs()} -> $params"
    }

    class Builder(type: String, id: String) {

        private val params: MutableMap<String, Any> = HashMap()
        private var sampleStrategy: SampleStrategy? = null

        fun deviceId(deviceId: String): Builder {
            params[PARAM_DEVICE_ID] = deviceId
            return this
        }

        fun ext(ext: String): Builder {
            params[PARAM_EXT] = ext
            return this
        }

        fun extSub(extSub: String): Builder {
            params[PARAM_EXT_SUB] = extSub
            return this
        }

        fun param(key: String, value: Any): Builder {
            // Keys with the shared prefix are reserved for the fixed fields. For example, "TG_foo"
            // throws, while "foo" is stored.
            if (key.startsWith(Statistics.SHARED_PARAMS_PREFIX)) {
                throw IllegalArgumentException("Can not use \"${Statistics.SHARED_PARAMS_PREFIX}\" as key.")
            } else {
                params[key] = value
            }
            return this
        }

        fun sample(strategy: SampleStrategy): Builder {
            sampleStrategy = strategy
            return this
        }

        fun enqueue() {
            // With no strategy, the safe call yields null, which is not false, so the request is
            // enqueued. Only a strategy that returns false drops it.
            if (sampleStrategy?.sample() != false) {
                val request = Request(params, System.currentTimeMillis())
                Statistics.enqueue(request)
            }
        }

        init {
            params[UNIQUE_REPORT_TYPE_NAME] = type
            params[UNIQUE_REPORT_ID_NAME] = id

            // These empty defaults keep the keys present even when the setters are never called.
            params[PARAM_DEVICE_ID] = ""
            params[PARAM_EXT] = ""
            params[PARAM_EXT_SUB] = ""
        }
    }

    companion object {
        const val UNIQUE_REPORT_TYPE_NAME = "TG_type"
        const val UNIQUE_REPORT_ID_NAME = "TG_id"
        const val PARAM_EXT = "TG_ext"
        const val PARAM_EXT_SUB = "TG_ext_sub"
        const val PARAM_DEVICE_ID = "TG_device_id"
    }
}
