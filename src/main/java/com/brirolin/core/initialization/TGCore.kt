package com.brirolin.core.initialization

import android.app.Application
import com.brirolin.core.backend.service.ep.Environment
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.tg.appcommon.android.TGLog

/**
 * Starts the core: the app's identity for backend calls and the backend environment.
 */
object TGCore {
    private const val TAG = "TGCore"

    @Volatile
    var configurations: Configurations? = null
        private set

    @Volatile
    var userProtocolAgreed = false
        private set

    fun initialize(configurations: Configurations) {
        this.configurations = configurations
        val http = HttpConfigurations.getInstance()
        http.appId = configurations.appId
        http.packageName = configurations.application.packageName
        http.setLanguage(configurations.language)
        http.setGoogleChannel(configurations.googleChannel)
        userProtocolAgreed = configurations.userProtocolAgreed
        Environment.enableDebugMode(configurations.debugMode)
        Environment.configure(configurations.environment)
        TGLog.i(TAG, "[initialize] env = ${configurations.environment}")
    }

    @JvmStatic
    fun initializeOnUserProtocolAgreed(application: Application) {
        userProtocolAgreed = true
        TGLog.i(TAG, "[initializeOnUserProtocolAgreed] ${application.packageName}")
    }
}
