/*
 * Starts the TopOn ad SDK once, in the main process only, filling in the app id and key from
 * TopOnConfig when the caller passes none, then applying privacy switches and a custom user map.
 * Shared state lives in TopOnInitParameters: initSdk guards against a second init,
 * initCustomChannel guards the custom map, and testMode, appId and appKey record what was used.
 * The companion's static helpers can also be called apart from init, for example to re-apply
 * privacy settings or to fetch device info.
 */
package com.ixdevex.icam.feat.advert_topon

import android.app.Application
import android.content.Context
import com.anythink.core.api.ATSDK
import com.anythink.core.api.ATSDKGlobalSetting
import com.blankj.utilcode.util.ProcessUtils
import com.ixdevex.icam.feat.advert.AdInitChecker
import com.ixdevex.icam.feat.advert.AdvertDeviceInfoCallback
import com.ixdevex.icam.feat.advert.AdvertInitializer
import com.ixdevex.icam.feat.advert.AdvertSdkConfig
import com.ixdevex.icam.feat.advert_topon.bean.DeviceId
import com.tg.icam.appcommon.android.PreferenceUtil
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGLog

class TopOnAdvertInitializer : AdvertInitializer {

    /**
     * Supplies the fallback app id and key used when init receives empty values.
     */
    private val topOnConfig = TopOnConfig()

    override fun init(
        context: Context,
        config: AdvertSdkConfig,
        appId: String,
        appKey: String?,
        initChecker: AdInitChecker?,
    ) {
        TGLog.i(
            TAG,
            "TopOn广告初始化 TopOnInitParameters.initSdk = " + TopOnInitParameters.initSdk
                    + " initChecker = " + initChecker
                    + "appId = " + appId + "appKey = " + appKey + "config = " + config
        )
        // Secondary processes and repeat calls stop here, before any SDK setting is touched.
        if (!ProcessUtils.isMainProcess() || TopOnInitParameters.initSdk) return
        // Muting is applied before the init checker runs, so it stays in effect even when the
        // checker refuses and init returns.
        ATSDKGlobalSetting.setAdMuted(true)
        if (null != initChecker) {
            // The checker is asked with the key "topon"; a refusal ends init with initSdk still
            // false, so a later call can try again, while a null checker means no gate at all.
            val permitted = initChecker.initAd("topon")
            if (!permitted) {
                TGLog.i(TAG, "initChecker = false")
                return
            }
        }
        TopOnInitParameters.testMode = config.testMode
        // testMode is nullable, so only an explicit true turns on network debug logging.
        ATSDK.setNetworkLogDebug(config.testMode == true)
        TopOnInitParameters.appId = appId
        TopOnInitParameters.appKey = appKey
        // The app id and the key each fall back to TopOnConfig on their own when the passed value
        // is empty, so a caller may supply one and not the other.
        if (StringUtils.isEmpty(TopOnInitParameters.appId)) {
            TopOnInitParameters.appId = topOnConfig.appId
        }
        if (StringUtils.isEmpty(TopOnInitParameters.appKey)) {
            TopOnInitParameters.appKey = topOnConfig.appKey
        }
        TGLog.i(
            TAG, "TopOn SDK version: ${ATSDK.getSDKVersionName()}" +
                    "appId = " + TopOnInitParameters.appId + "appKey = " + TopOnInitParameters.appKey
        )
        // TGApplication is initialised only when the application context really is an Application.
        if (context.applicationContext is Application) {
            TGApplication.init(context.applicationContext as Application)
        }
        // The SDK gets the resolved id and key, which are the TopOnConfig values whenever the
        // arguments were empty.
        ATSDK.init(context.applicationContext, TopOnInitParameters.appId, TopOnInitParameters.appKey)
        // TopOnThirdSDKInit.start runs right after the SDK init, while its init call is made only
        // after initSdk is set at the end.
        TopOnThirdSDKInit.start()
        //配置隐私设置, 未配置的项传null
        val personalizedAdEnabled = if (config.hasPersonalizedAdSetting) {
            config.personalizedAdEnabled
        } else {
            null
        }
        val shakeAdEnabled = if (config.hasShakeAdSetting) {
            config.shakeAdEnabled
        } else {
            null
        }
        // A setting the config does not mark as present arrives as null and is skipped rather than
        // forced off; for example, hasShakeAdSetting false leaves shake control unapplied.
        applyPrivacyControlSettings(personalizedAdEnabled, shakeAdEnabled)
        // The custom map is sent at most once; see the guard in initCustomMap.
        initCustomMap()
        if (config.testMode == true) {
            // In test mode the device info string is parsed into a DeviceId and stored as the
            // global object "adObject"; a parse failure is printed and does not stop init.
            ATSDK.testModeDeviceInfo(context.applicationContext) { deviceInfo ->
                TGLog.i(TAG, "deviceInfo: $deviceInfo")
                try {
                    val deviceId = DeviceId.fromJson(deviceInfo)
                    TGLog.i(TAG, "deviceId: $deviceId")
                    TGLog.i(TAG, "OAID: ${deviceId.OAID}")
                    TGLog.i(TAG, "GAID: ${deviceId.GAID}")
                    TGApplication.getInstance().putGlobalObject("adObject", deviceId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The flag is set only after every step above has run, so an init that threw or returned
        // early leaves it false.
        TopOnInitParameters.initSdk = true
        TGLog.i(TAG, "TGAdSDK.init")
        TopOnThirdSDKInit.init(context.applicationContext)
        TGLog.i(TAG, "TopOn广告初始化")
    }

    companion object {

        private const val TAG = "TGAdvertLog_ToponInitializer"

        /**
         * A Throwable from the SDK is logged and swallowed, so a failed status call does not break
         * the caller.
         */
        private fun applyPersonalizedAdStatus(enabled: Boolean) {
            // 状态码: 1 开启个性化广告, 2 关闭个性化广告
            val status = if (enabled) {
                1
            } else {
                2
            }
            try {
                ATSDK.setPersonalizedAdStatus(status)
                TGLog.i(
                    "TGAdvertLog_ToponInitializer",
                    "TopOn personalized ad status applied: enabled=$enabled, status=$status"
                )
            } catch (throwable: Throwable) {
                TGLog.i(
                    "TGAdvertLog_ToponInitializer",
                    "TopOn personalized ad status apply failed: ${throwable.message}"
                )
            }
        }

        /**
         * True allows every shake type and false forbids all, passed with an empty list; a failure
         * is logged and swallowed in the same way as the personalized status.
         */
        private fun applyShakeControl(enabled: Boolean) {
            val shakeType = if (enabled) {
                ATSDKGlobalSetting.SHAKE_TYPE.ALLOW_ALL
            } else {
                ATSDKGlobalSetting.SHAKE_TYPE.FORBID_ALL
            }
            try {
                ATSDKGlobalSetting.setShakeControl(shakeType, emptyList())
                TGLog.i(
                    "TGAdvertLog_ToponInitializer",
                    "TopOn shake control applied: enabled=$enabled, type=$shakeType"
                )
            } catch (throwable: Throwable) {
                TGLog.i(
                    "TGAdvertLog_ToponInitializer",
                    "TopOn shake control apply failed: ${throwable.message}"
                )
            }
        }

        @JvmStatic
        fun applyPrivacyControlSettings(
            personalizedAdEnabled: Boolean?,
            shakeAdEnabled: Boolean?,
        ) {
            // Each setting is handled on its own: null only logs a skip and a value calls its
            // apply helper, so for example (true, null) sets status 1 and leaves shake control
            // untouched.
            if (personalizedAdEnabled == null) {
                TGLog.i(
                    "TGAdvertLog_ToponInitializer",
                    "TopOn personalized ad status not configured; skip applying"
                )
            } else {
                applyPersonalizedAdStatus(personalizedAdEnabled)
            }
            if (shakeAdEnabled == null) {
                TGLog.i(
                    "TGAdvertLog_ToponInitializer",
                    "TopOn shake control not configured; skip applying"
                )
            } else {
                applyShakeControl(shakeAdEnabled)
            }
        }

        /**
         * get ad device info
         */
        @JvmStatic
        fun getDeviceInfo(
            context: Context,
            advertDeviceInfoCallback: AdvertDeviceInfoCallback,
            personalizedAdEnabled: Boolean? = null,
            shakeAdEnabled: Boolean? = null,
        ) {
            // Network debug logging is forced on for the device info request and set back below
            // from the stored testMode global.
            ATSDK.setNetworkLogDebug(true)
            // When the SDK was not started through init, it is started here with fixed id and key
            // strings and with privacy values from the arguments; initSdk is not set, so a later
            // init still runs in full.
            if (!TopOnInitParameters.initSdk) {
                ATSDK.init(
                    context.applicationContext, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY"
                )
                applyPrivacyControlSettings(
                    personalizedAdEnabled = personalizedAdEnabled,
                    shakeAdEnabled = shakeAdEnabled,
                )
            }
            ATSDK.testModeDeviceInfo(context) { deviceInfo ->
                TGLog.i("TGAdvertLog_ToponInitializer", "deviceInfo: $deviceInfo")
                // The SDK's device info string is passed unchanged to the caller's callback.
                advertDeviceInfoCallback.deviceInfo(deviceInfo)
            }
            val testModeState = TGApplication.getInstance().getGlobalObject("testMode")
            // The global object is untyped; only a stored Boolean true yields true, while null,
            // false or any other type gives false.
            val testMode = (testModeState ?: false) == true
            // Logging is reset as soon as the request is registered, not when the callback fires.
            ATSDK.setNetworkLogDebug(testMode)
        }

        @JvmStatic
        fun initCustomMap() {
            // Guarded by initCustomChannel, so the user id and channel are sent once; a user id
            // saved later is not resent by this method.
            if (!TopOnInitParameters.initCustomChannel) {
                val customMap = HashMap<String, Any>()
                // The user id is read as an int from preferences under "pre_user_id" through the
                // application context.
                customMap["user_id"] =
                    PreferenceUtil.getInt(TGApplication.getApplicationContext(), "pre_user_id")
                customMap["channel"] = TopOnInitParameters.adChannel
                ATSDK.initCustomMap(customMap)
                TGLog.i("TGAdvertLog_ToponInitializer", "customMap = $customMap")
                TopOnInitParameters.initCustomChannel = true
            }
        }
    }
}
