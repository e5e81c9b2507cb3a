/*
 * Sets up the advertising SDK at app startup, at most once per process, only in the main process
 * and only after privacy consent. The startup framework calls create on the main thread after the
 * MMKV initializer, and create delegates to initializeIfNeeded, which other code can also call
 * directly, for example once consent is given. doInitialize derives the environment from a stored
 * preference, picks test mode, app id and host, lets a stored open API URL replace the host,
 * chooses a built-in JSON ad config by app flavor, caches the topon credentials from it for the
 * two getters, and then hands language, config and init parameters to TGAdvertManager. A volatile
 * flag checked inside and outside a lock makes later calls return early.
 */
package com.ixdevex.icam.feat.launch

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.ProcessUtils
import com.rousetime.android_startup.AndroidStartup
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.ep.Env
import com.tg.ad.core.common.AdStartupGate
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.helper.PrivacyConsentHelper
import com.tg.icam.core.feat.advert.TGAdvertManager
import com.tg.login.helper.AppsHelper
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class AdvertSdkInitializer : AndroidStartup<String>() {
    /**
     * The startup library orders tasks by this name, so it must match the fully qualified class
     * name of that initializer for it to run first.
     */
    override fun dependenciesByName(): List<String> {
        return listOf("com.tg.ad.core.common.initializer.MMKVInitializer")
    }

    override fun create(context: Context): String {
        // Secondary processes return right away, so the SDK is never set up there.
        if (!ProcessUtils.isMainProcess()) {
            return AdvertSdkInitializer::class.java.simpleName
        }
        initializeIfNeeded(context)
        return AdvertSdkInitializer::class.java.getName()
    }

    /**
     * Under the startup library's contract, create runs on the main thread.
     */
    override fun callCreateOnMainThread(): Boolean {
        return true
    }

    /**
     * Under the startup library's contract, the main thread waits for this task to finish, so ad
     * setup is complete before startup moves on.
     */
    override fun waitOnMainThread(): Boolean {
        return true
    }

    companion object {
        /**
         * Set only after doInitialize returns; if doInitialize throws, it stays false and a later
         * call tries again.
         */
        @Volatile
        private var initialized = false

        /**
         * Stays null until a config carries a "topon" entry with a non-blank appId; blank values
         * are stored as null.
         */
        @Volatile
        private var topOnAppId: String? = null

        @Volatile
        private var topOnAppKey: String? = null

        /**
         * Returns null before initialization, and also when the gate or missing consent stopped
         * it.
         */
        @JvmStatic
        fun getTopOnAppId(): String? = topOnAppId

        @JvmStatic
        fun getTopOnAppKey(): String? = topOnAppKey

        @JvmStatic
        fun initializeIfNeeded(context: Context) {
            // Checks run in this order: gate, flag, then consent. A call made before consent
            // returns without setting the flag, so a later call made after consent can still
            // initialize.
            if (!AdStartupGate.isEnabled()) {
                return
            }
            if (initialized) {
                TGLog.i("TGAdvertLog", "AdvertSdkInitializer already initialized")
                return
            }
            if (!PrivacyConsentHelper.isPrivacyAgreed(context)) {
                TGLog.i("TGAdvertLog", "AdvertSdkInitializer skip before privacy consent")
                return
            }
            // Double-checked locking on the companion object: two threads can both pass the
            // unlocked check, but only the first inside the lock runs doInitialize, and the second
            // sees true and only logs.
            synchronized(this) {
                if (!initialized) {
                    doInitialize(context)
                    initialized = true
                } else {
                    TGLog.i("TGAdvertLog", "AdvertSdkInitializer already initialized after sync")
                }
            }
        }

        /**
         * Both values are cleared first, so a config with no topon entry, or one that fails to
         * parse, leaves them null. Only the first entry named "topon" is used. For example,
         * platforms [{"name":"other"},{"name":"topon","appId":"a","appKey":""}] gives appId "a"
         * and appKey null. Only the JSONObject constructor can throw here, because the opt calls
         * return defaults instead, so an error always leaves both values null.
         */
        private fun cacheTopOnCredentials(localAdConfig: String) {
            topOnAppId = null
            topOnAppKey = null
            if (localAdConfig.isBlank()) return
            try {
                val platforms = JSONObject(localAdConfig).optJSONArray("platforms") ?: return
                for (index in 0 until platforms.length()) {
                    val platform = platforms.optJSONObject(index) ?: continue
                    if (platform.optString("name") != "topon") continue
                    topOnAppId = platform.optString("appId").takeIf { it.isNotBlank() }
                    topOnAppKey = platform.optString("appKey").takeIf { it.isNotBlank() }
                    TGLog.i("TGAdvertLog", "AdvertSdkInitializer cached TopOn credentials, appId=$topOnAppId")
                    return
                }
            } catch (e: Exception) {
                TGLog.e("TGAdvertLog", "AdvertSdkInitializer failed to parse TopOn credentials: ${e.message}")
            }
        }

        /**
         * Matches by substring only. A host containing "-test." fits TEST and fails PRODUCT. A
         * host containing "-pre." or "://pre." fits PRE_PRODUCT. Any host with none of the three
         * markers fits PRODUCT. The when has no else branch, so a new Env constant would stop this
         * from compiling until it is handled.
         */
        private fun cachedHostMatchesEnvironment(cachedHost: String, env: Env): Boolean {
            return when (env) {
                Env.TEST -> cachedHost.contains("-test.")
                Env.PRE_PRODUCT -> cachedHost.contains("-pre.") || cachedHost.contains("://pre.")
                Env.PRODUCT ->
                    !cachedHost.contains("-test.") &&
                        !cachedHost.contains("-pre.") &&
                        !cachedHost.contains("://pre.")
            }
        }

        /**
         * An empty or missing preference means PRODUCT. Any name that valueOf rejects also falls
         * back to PRODUCT, because the match is case-sensitive: "TEST" gives TEST, but "test" or
         * "STAGING" gives PRODUCT.
         */
        private fun currentEnv(application: Application): Env {
            var preChoseEnvName = PreferenceUtil.getString(application, "com.tg.app.SP_PRE_CHOSE_API_ENV", "")
            TGLog.i("TGAdvertLog", "[initApp][env-setting] preChoseEnvName : $preChoseEnvName")
            if (TextUtils.isEmpty(preChoseEnvName)) {
                preChoseEnvName = "PRODUCT"
            }
            val preChoseEnv = runCatching { Env.valueOf(preChoseEnvName) }.getOrElse {
                TGLog.i("TGAdvertLog", "[initApp][env-setting] error while parse : $it")
                Env.PRODUCT
            }
            TGLog.i("TGAdvertLog", "[initApp][env-setting] preChoseEnv : $preChoseEnv")
            return preChoseEnv
        }

        private fun doInitialize(context: Context) {
            if (context.applicationContext is Application) {
                TGApplicationBase.init(context.applicationContext as Application)
            }
            // Environment and test mode are computed once here and are not re-read, so changing
            // the stored env later has no effect until the next process start.
            val env = currentEnv(context.applicationContext as Application)
            val testMode: Boolean
            val appId: String
            var host: String
            // Only TEST turns test mode on; PRE_PRODUCT and PRODUCT both take the production app
            // id and host.
            if (env == Env.TEST) {
                testMode = true
                appId = "YOUR_TEST_APP_ID"
                host = "http://openapi-test.camcloud.example"
            } else {
                testMode = false
                appId = "YOUR_APP_ID"
                host = "https://openapi-cn01.camcloud.example"
            }
            val openAPIUrl: String? = PreferenceUtil.getString(context, "pre_sever_open_api_url")
            val language: String = LanguageUtils.getLanguage(context)
            // A non-empty stored URL replaces the host in every environment. For example, with env
            // TEST and an empty stored value, the test host is kept, while any stored URL wins
            // even over it. The appId and testMode chosen above stay the same either way.
            if (!TextUtils.isEmpty(openAPIUrl)) {
                host = openAPIUrl!!
            }
            Log.i(
                "TGAdvertLog",
                "AdvertSdkInitializer testMode = $testMode openAPIUrl = $openAPIUrl host = $host language = $language appId = $appId"
            )

            // Built-in ad configuration, chosen by app flavor
            val localAdConfig: String
            // The flavor checks run in order and the first match wins; any app that is neither
            // flavor gets the last config.
            if (AppsHelper.isWoseeApp()) {
                localAdConfig = "{\"backupAdSwitch\":0,\"coldStartAdLoadTimeoutMs\":6000,\"coldStartAdShowInterval\":0,\"coldStartAdSwitch\":1,\"globalAdSwitch\":1,\"hotStartAdLoadTimeoutMs\":4000,\"hotStartAdShowIInterval\":60,\"hotStartAdSwitch\":1,\"hotStartAdSwitchTimeoutMs\":60000,\"platforms\":[{\"appId\":\"YOUR_TOPON_APP_ID\",\"appKey\":\"YOUR_TOPON_APP_KEY\",\"name\":\"topon\",\"placements\":[{\"3rdId\":\"b67ac487f69d52\",\"adId\":\"b65d4c4c46b807\",\"adType\":\"splash\",\"loadTimeoutMs\":5000,\"showIntervalMs\":0,\"switch\":1,\"switchTimeoutMs\":60000},{\"3rdId\":\"b67ac488075be7\",\"adId\":\"b65d4c4d63f145\",\"adType\":\"splash\",\"loadTimeoutMs\":5000,\"showIntervalMs\":0,\"switch\":1,\"switchTimeoutMs\":5000},{\"3rdId\":\"b67ac4884c3799\",\"adId\":\"b67a5d58579532\",\"adType\":\"interstitial\",\"loadTimeoutMs\":5000,\"showIntervalMs\":10000,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67bbf1648b0f4\",\"adId\":\"b67417670a1f9e\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":0,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67bbf178424f1\",\"adId\":\"b674176eb57fd7\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":0,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67ac4882921af\",\"adId\":\"b67a5d54b24f78\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":0,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67ac488169f24\",\"adId\":\"b67a5d56474fcb\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":0,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67ac488169f24\",\"adId\":\"b67a5d537d8c93\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":0,\"switch\":1,\"switchTimeoutMs\":30000}]}]}"
            } else if (AppsHelper.isQmsyApp()) {
                localAdConfig = "{\"globalAdSwitch\":1,\"coldStartAdSwitch\":1,\"coldStartAdShowInterval\":300,\"coldStartAdLoadTimeoutMs\":6000,\"backupAdSwitch\":0,\"hotStartAdSwitch\":1,\"hotStartAdShowIInterval\":60,\"hotStartAdLoadTimeoutMs\":4000,\"hotStartAdSwitchTimeoutMs\":6000,\"platforms\":[{\"name\":\"topon\",\"appId\":\"YOUR_TOPON_APP_ID\",\"appKey\":\"YOUR_TOPON_APP_KEY\",\"placements\":[{\"adId\":\"b65d4c4c46b807\",\"adType\":\"splash\",\"3rdId\":\"b1fieiurn9a86d\",\"switch\":1,\"showIntervalMs\":6000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},{\"adId\":\"b65d4c4d63f145\",\"adType\":\"splash\",\"3rdId\":\"b1fieiurn99t3v\",\"switch\":1,\"showIntervalMs\":6000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},{\"3rdId\":\"b666125ef16bbc\",\"adId\":\"b666124cdc0af0\",\"adType\":\"banner\",\"loadTimeoutMs\":5000,\"showIntervalMs\":90000,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b66c6b3c68cfdb\",\"adId\":\"b66c6b3c371164\",\"adType\":\"banner\",\"loadTimeoutMs\":5000,\"showIntervalMs\":90000,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b1fieiurn9a52d\",\"adId\":\"b65f10c7c6a7aa\",\"adType\":\"banner\",\"loadTimeoutMs\":5000,\"showIntervalMs\":90000,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67aeeec11b1e7\",\"adId\":\"b67a5d58579532\",\"adType\":\"interstitial\",\"loadTimeoutMs\":5000,\"showIntervalMs\":90000,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67aeee9e8e7d6\",\"adId\":\"b67a5d56474fcb\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":90000,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67aeee639fd4e\",\"adId\":\"b67a5d537d8c93\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":90000,\"switch\":1,\"switchTimeoutMs\":30000},{\"3rdId\":\"b67aeee8f3a563\",\"adId\":\"b67a5d54b24f78\",\"adType\":\"native\",\"loadTimeoutMs\":5000,\"showIntervalMs\":90000,\"switch\":1,\"switchTimeoutMs\":30000}]}]}"
            } else {
                localAdConfig = "{\"globalAdSwitch\":1,\"coldStartAdSwitch\":1,\"coldStartAdShowInterval\":300,\"coldStartAdLoadTimeoutMs\":7000,\"backupAdSwitch\":1,\"hotStartAdSwitch\":1,\"hotStartAdShowIInterval\":300,\"hotStartAdLoadTimeoutMs\":4000,\"hotStartAdSwitchTimeoutMs\":6000,\"platforms\":[{\"name\":\"topon\",\"appId\":\"YOUR_TOPON_APP_ID\",\"appKey\":\"YOUR_TOPON_APP_KEY\",\"placements\":[{\"adId\":\"b65d4c4c46b807\",\"adType\":\"splash\",\"3rdId\":\"b65d4c4c46b807\",\"switch\":1,\"showIntervalMs\":6000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},{\"adId\":\"b65d4c4d63f145\",\"adType\":\"splash\",\"3rdId\":\"b65d4c4d63f145\",\"switch\":1,\"showIntervalMs\":6000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},{\"adId\":\"b67417670a1f9e\",\"adType\":\"native\",\"3rdId\":\"b69cf388d57c84\",\"switch\":1,\"showIntervalMs\":86400000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},{\"adId\":\"b67a5d56474fcb\",\"adType\":\"native\",\"3rdId\":\"b67a5d56474fcb\",\"switch\":1,\"showIntervalMs\":86400000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},{\"adId\":\"b67a5d54b24f78\",\"adType\":\"native\",\"3rdId\":\"b67a5d54b24f78\",\"switch\":1,\"showIntervalMs\":86400000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},\n{\"adId\":\"b674176eb57fd7\",\"adType\":\"native\",\"3rdId\":\"b674176eb57fd7\",\"switch\":1,\"showIntervalMs\":86400000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},\n{\"adId\":\"b6a03ec31b9440\",\"adType\":\"native\",\"3rdId\":\"b6a03ec31b9440\",\"switch\":1,\"showIntervalMs\":60000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},\n{\"adId\":\"b67a5d58579532\",\"adType\":\"interstitial\",\"3rdId\":\"b67a5d58579532\",\"switch\":1,\"showIntervalMs\":10000,\"loadTimeoutMs\":5000,\"switchTimeoutMs\":6000},\n{\"3rdId\":\"b666124cdc0af0\",\"adId\":\"b666124cdc0af0\",\"adType\":\"banner\",\"loadTimeoutMs\":5000,\"showIntervalMs\":86400000,\"switch\":1,\"switchTimeoutMs\":10000},{\"3rdId\":\"b66c6b3c371164\",\"adId\":\"b66c6b3c371164\",\"adType\":\"banner\",\"loadTimeoutMs\":5000,\"showIntervalMs\":86400000,\"switch\":1,\"switchTimeoutMs\":30000},\n{\"3rdId\":\"b65f10c7c6a7aa\",\"adId\":\"b65f10c7c6a7aa\",\"adType\":\"banner\",\"loadTimeoutMs\":5000,\"showIntervalMs\":86400000,\"switch\":1,\"switchTimeoutMs\":30000}]}]}"
            }
            // Runs before the manager calls, so getTopOnAppId and getTopOnAppKey already return
            // values by the time TGAdvertManager.init runs.
            cacheTopOnCredentials(localAdConfig)
            TGLog.i("TGAdvertLog", "localAdConfig = $localAdConfig")
            TGAdvertManager.setLanguage(language)
            TGAdvertManager.localConfigDebug(false, localAdConfig)
            // Passes the application context, so the SDK gets the process-wide context whatever
            // kind of context create or a direct caller supplied.
            TGAdvertManager.init(context.applicationContext, appId, testMode, host)
        }
    }
}
