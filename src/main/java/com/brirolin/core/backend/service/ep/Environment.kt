/*
 * Keeps the chosen backend environment as an Env name in shared preferences. configure writes the
 * new name, clearing EnvironmentProxy's cached configuration when needed, then resets
 * EnvironmentProxy and CoreBackendService. current reads the name back and falls back to PRODUCT.
 * The debug switches forward to EnvironmentProxy and the logging interceptor.
 */
package com.brirolin.core.backend.service.ep

import android.text.TextUtils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.api.CoreBackendService
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor
import com.tg.appcommon.android.TGLog

/**
 * Backend service environment configuration
 */
object Environment {

    const val TAG = "_Environment_"

    /**
     * Configure backend service environment
     * @param env Environment
     */
    @JvmStatic
    fun configure(env: Env) {
        val current = current()
        TGLog.i(TAG, "[configure] previous=$current, target=$env")

        // The cache is kept only when the target equals the stored environment and
        // EnvironmentProxy reports the cache as compatible with it.
        if (current != env || !EnvironmentProxy.isCachedEnvironmentConfigurationCompatible(env)) {
            EnvironmentProxy.clearCachedEnvironmentConfiguration()
        }
        PreferenceUtil.setStringCommit(GlobalApplicationContext.application(), "com.brirolin.core.Environment", env.name)
        EnvironmentProxy.reset()
        CoreBackendService.reset()
    }

    /**
     * Get current backend service environment
     * @return Environment
     */
    @JvmStatic
    fun current(): Env {
        // A missing key yields PRODUCT; a stored name matching no Env constant makes valueOf
        // throw, which is logged and also mapped to PRODUCT.
        val name = PreferenceUtil.getString(GlobalApplicationContext.application(), "com.brirolin.core.Environment", "PRODUCT")
        try {
            if (!TextUtils.isEmpty(name)) {
                return Env.valueOf(name)
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[current] error while parse: $e")
            return Env.PRODUCT
        }
        return Env.PRODUCT
    }

    /**
     * Enable HTTPS for debug backend configurations.
     */
    @JvmStatic
    fun enableDebugHttps(enable: Boolean) {
        EnvironmentProxy.setDebugHttps(enable)
    }

    /**
     * Enable debug mode (including http request/response logging)
     */
    @JvmStatic
    fun enableDebugMode(enableLogging: Boolean) {
        EnvironmentProxy.setDebug(enableLogging)
        HttpLoggingInterceptor.enableLogging = enableLogging
    }
}
