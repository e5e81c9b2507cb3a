/*
 * Shares one lenient Json setup and makes a fresh HttpBuilder on each create call; logging is
 * switched through a native call that takes 1 or 0.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.json.Json

object Http {
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    fun create(): HttpBuilder {
        return HttpBuilder()
    }

    fun enableLogging(enable: Boolean) {
        nativeEnableLogging(if (enable) 1 else 0)
    }
    private external fun nativeEnableLogging(enable: Int)
}
