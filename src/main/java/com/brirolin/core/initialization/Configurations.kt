package com.brirolin.core.initialization

import android.app.Application
import com.brirolin.core.backend.service.ep.Env

/**
 * Settings the host app passes to TGCore.initialize.
 */
class Configurations private constructor(
    val application: Application,
    val appId: String,
    val language: String,
    val googleChannel: Boolean,
    val debugMode: Boolean,
    val environment: Env,
    val userProtocolAgreed: Boolean,
) {
    class Builder(private val application: Application) {
        private var appId = ""
        private var language = ""
        private var googleChannel = false
        private var debugMode = false
        private var environment = Env.PRODUCT
        private var userProtocolAgreed = false

        fun setAppId(appId: String) = apply { this.appId = appId }
        fun setLanguage(language: String) = apply { this.language = language }
        fun setGoogleChannel(googleChannel: Boolean) = apply { this.googleChannel = googleChannel }
        fun enableDebugMode(debugMode: Boolean) = apply { this.debugMode = debugMode }
        fun setEnvironment(environment: Env) = apply { this.environment = environment }
        fun setUserProtocolAgreed(agreed: Boolean) = apply { this.userProtocolAgreed = agreed }

        fun build() = Configurations(application, appId, language, googleChannel, debugMode, environment, userProtocolAgreed)
    }
}
