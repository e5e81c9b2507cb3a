/*
 * Puts the advert stack behind one object. init sets up logging, HTTP hosts and credentials before
 * starting AdvertManager, and the create methods hand out adverts only while
 * AdvertManager.advertEnable is true. The object also owns the advertising device id: getDeviceIds
 * asks AdvertHelper, and DeviceIdsCallback reports back through cacheValidDeviceId or
 * markInvalidDeviceId. Both outcomes are kept in memory and in preferences, so later launches
 * reuse them without asking the SDK. The volatile fields below are shared state guarded by this
 * object's monitor.
 */
package com.tg.icam.core.feat.advert

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup

import com.ixdevex.icam.feat.advert.AdErrorListener
import com.ixdevex.icam.feat.advert.AdvertDeviceInfoCallback
import com.ixdevex.icam.feat.advert.AdvertHelper
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGBannerAdvert
import com.ixdevex.icam.feat.advert.TGInterstitialAdvert
import com.ixdevex.icam.feat.advert.TGNativeAdvert
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvert
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGSplashAdvert
import com.ixdevex.icam.feat.advert.TGSplashAdvertEventCallback
import com.ixdevex.icam.feat.advert_topon.TopOnAdvertInitializer
import com.ixdevex.icam.feat.advert_topon.TopOnThirdSDKInit
import com.tg.ad.core.common.AdStartupGate
import com.tg.ad.core.common.network.http.HttpConfigurations
import com.tg.icam.appcommon.android.PreferenceUtil
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGLog

object TGAdvertManager {

    private const val PRE_CACHED_ADVERT_DEVICE_ID = "pre_cached_advert_device_id"
    private const val PRE_INVALID_ADVERT_DEVICE_ID = "pre_invalid_advert_device_id"
    private const val INVALID_ADVERT_DEVICE_ID =
        "0000000000-0000-0000-0000-00000000000000"
    /**
     * In-memory copy of the persisted device id, empty when none is known or after it was marked
     * invalid. getDeviceIds reads it without the lock on its fast path.
     */
    @Volatile
    private var memoryCachedDeviceId: String? = null
    /**
     * True once a fetch produced no usable id. Because it is persisted, getDeviceIds stops asking
     * the SDK, on later launches too.
     */
    @Volatile
    private var memoryInvalidDeviceId: Boolean = false
    /**
     * Set by the first load from preferences and by every write, so ensureDeviceIdCacheLoaded
     * never overwrites newer in-memory state with stored values.
     */
    @Volatile
    private var memoryCacheLoaded: Boolean = false

    /**
     * Configures the shared HTTP settings. The host argument is stored first, and only when it is
     * empty is it replaced by the server URLs saved in preferences, or else by the test or
     * production defaults chosen by testMode. The appId is written only for an Application
     * context, and only if none is set yet.
     */
    private fun preInit(
        context: Context,
        appId: String,
        testMode: Boolean? = false,
        host: String? = ""
    ) {
        AdGlobalConfig.getInstance().setRequireAd(false)

        if (context is Application) {
            TGApplication.init(context)

            TGApplication.getInstance().putGlobalObject("testMode", testMode)
            TGLog.init(context, testMode ?: false)
            TGLog.i("TGAdvertLog", "HttpConfigurations.getInstance().appId: "+HttpConfigurations.getInstance().appId)
            if (StringUtils.isEmpty(HttpConfigurations.getInstance().appId)) {
                HttpConfigurations.getInstance().appId = appId
            }
        }
        TGLog.i("TGAdvertLog", "TGAdvertManager init appId: $appId ,context: $context testMode = $testMode host = $host")
        HttpConfigurations.getInstance().host = host
        HttpConfigurations.getInstance().setGoogleChannel(false)
        if (StringUtils.isEmpty(host)) {
            val open_api_url = PreferenceUtil.getString(context, "pre_sever_open_api_url")
            val sever_url = PreferenceUtil.getString(context, "pre_sever_url")
            if (StringUtils.isEmpty(open_api_url)) {
                HttpConfigurations.getInstance().host = if (testMode == true) "http://openapi-test.camvendor.example" else "https://openapi-cn01.camvendor.example"
            } else {
                HttpConfigurations.getInstance().host = open_api_url
            }
            if (StringUtils.isEmpty(sever_url)) {
                HttpConfigurations.getInstance().app_host = if (testMode == true) "http://api-test.camvendor.example" else "https://api-cn01.camvendor.example"
            } else {
                HttpConfigurations.getInstance().app_host = sever_url
            }
        }
        TGAdvertConfig.setUserToken(context)
    }

    fun clearAllAdvert() {
        AdvertManager.clearAllAdvert()
    }

    /**
     * Each create method returns null without touching AdvertManager while adverts are disabled,
     * so callers must handle a null advert.
     */
    fun createBannerAdvert(
        activity: Activity,
        group: ViewGroup? = null,
        bannerId: String,
        callBack: TGAdvertEventCallback
    ): TGBannerAdvert? {
        if (AdvertManager.advertEnable) {
            return AdvertManager.createBannerAdvert(activity, group, bannerId, callBack)
        }
        return null
    }

    fun createInterstitialAdvert(
        activity: Activity,
        group: ViewGroup? = null,
        interstitialAdId: String,
        callback: TGAdvertEventCallback? = null,
    ): TGInterstitialAdvert? {
        if (AdvertManager.advertEnable) {
            return AdvertManager.createInterstitialAdvert(
                activity, group, interstitialAdId, callback)
        }
        return null
    }

    fun createNativeAdvert(
        activity: Activity? = null,
        nativeId: String,
        callBack: TGAdvertEventCallback
    ): TGNativeAdvert? {
        if (AdvertManager.advertEnable) {
            return AdvertManager.createNativeAdvert(activity, nativeId, callBack)
        }
        return null
    }

    fun createRewardVideoAdvert(
        activity: Activity,
        rewardVideoId: String,
        callback: TGRewardVideoAdvertEventCallback? = null,
    ): TGRewardVideoAdvert? {
        if (AdvertManager.advertEnable) {
            return AdvertManager.createRewardVideoAdvert(activity, rewardVideoId, callback)
        }
        return null
    }

    fun createSplashAdvert(
        activity: Activity,
        group: ViewGroup? = null,
        fullScreen: Boolean,
        splashId: String,
        callback: TGSplashAdvertEventCallback? = null
    ): TGSplashAdvert? {
        if (AdvertManager.advertEnable) {
            return AdvertManager.createSplashAdvert(activity, group, fullScreen, splashId, callback)
        }
        return null
    }

    fun gatherConsent(activity: Activity, adErrorListener: AdErrorListener) {
        AdvertHelper.gatherConsent(activity, adErrorListener)
    }

    /**
     * Starts at most one SDK request at a time, and none once a valid or invalid result is known.
     * Cached state is checked first without the lock and then again inside it, so two racing
     * threads cannot both start a fetch. The SDK call itself runs outside the lock and completes
     * through DeviceIdsCallback.
     */
    fun getDeviceIds(context: Context) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        TGLog.trace("getDeviceIds")
        if (context is Application) {
            TGApplication.init(context)
        }
        // Falls back to the given context when applicationContext is null; this is the context
        // used for preference reads and writes.
        val appContext = context.applicationContext ?: context
        ensureDeviceIdCacheLoaded(appContext)
        // 如果之前已经获取到有效 device id，后续不再重复请求。
        val cachedDeviceId = memoryCachedDeviceId
        // INVALID_ADVERT_DEVICE_ID is rejected as well as an empty id, so that string never counts
        // as a cached id.
        if (!StringUtils.isEmpty(cachedDeviceId) &&
            cachedDeviceId != INVALID_ADVERT_DEVICE_ID
        ) {
            TGLog.i("TGAdvertLog", "getDeviceIds: use cached device id")
            TopOnThirdSDKInit.setOaid(cachedDeviceId ?: "")
            return
        }
        // 如果之前已经确认过 device id 无效，也不再继续请求。
        if (memoryInvalidDeviceId) {
            TGLog.i("TGAdvertLog", "getDeviceIds: skip sdk because previous device id was invalid")
            return
        }
        synchronized(this) {
            ensureDeviceIdCacheLoaded(appContext)
            val syncedDeviceId = memoryCachedDeviceId
            if (!StringUtils.isEmpty(syncedDeviceId) &&
                syncedDeviceId != INVALID_ADVERT_DEVICE_ID
            ) {
                TGLog.i("TGAdvertLog", "getDeviceIds: use cached device id after sync")
                TopOnThirdSDKInit.setOaid(syncedDeviceId ?: "")
                return
            }
            if (memoryInvalidDeviceId) {
                TGLog.i("TGAdvertLog", "getDeviceIds: skip sdk after sync because previous device id was invalid")
                return
            }
            if (isFetchingDeviceIds) {
                TGLog.i("TGAdvertLog", "getDeviceIds: request already in progress")
                return
            }
            // Set under the lock so only one caller gets past this point; DeviceIdsCallback clears
            // it in its finally block.
            isFetchingDeviceIds = true
        }
        try {
            AdvertHelper.getInstance().getDeviceIds(
                context,
                DeviceIdsCallback(appContext),
            )
        } catch (e: Exception) {
            // If the SDK call throws, the flag is reset before rethrowing, so later calls are not
            // stopped by the in-progress check.
            isFetchingDeviceIds = false
            throw e
        }
    }

    /**
     * A setting that was never configured is passed as null rather than as the stored flag value,
     * leaving the choice to TopOnAdvertInitializer.
     */
    fun getDeviceInfo(
        context: Context,
        advertDeviceInfoCallback: AdvertDeviceInfoCallback,
    ) {
        // 复用 advert config 里的本地开关，未配置时保持原有默认逻辑。
        val individuation = AdvertConfig.individuationEnabled
            .takeIf { AdvertConfig.hasIndividuationSetting() }
        val shakeSplash = AdvertConfig.shakeSplashEnabled
            .takeIf { AdvertConfig.hasShakeSplashSetting() }
        TopOnAdvertInitializer.getDeviceInfo(
            context,
            advertDeviceInfoCallback,
            individuation,
            shakeSplash,
        )
    }

    /**
     * preInit runs first, so hosts, appId and user token are already set when AdvertManager.init
     * starts.
     */
    fun init(context: Context, appId: String, testMode: Boolean? = false, host: String? = "") {
        preInit(context, appId, testMode, host)
        AdvertManager.init(context, appId, testMode)
    }

    /**
     * 调试期间使用本地配置文件
     * @param localConfigDebug 是否使用本地配置文件
     * @param config 本地配置文件名称
     */
    fun localConfigDebug(localConfigDebug: Boolean, config: String) {
        AdGlobalConfig.localConfigDebug(localConfigDebug, config)
    }

    /**
     * 动态修改语言
     */
    fun setLanguage(language: String) {
        TGLog.i("TGAdvertLog", "[setLanguage] $language")
        HttpConfigurations.getInstance().setLanguage(language)
    }

    fun updateUserInfo(userId: Int, token: String) {
        HttpConfigurations.getInstance().setUserId(userId)
        HttpConfigurations.getInstance().setUserToken(token)
    }

    /**
     * Memory is updated under the lock together with memoryCacheLoaded, so a later
     * ensureDeviceIdCacheLoaded keeps these values. The id is written with setStringCommit, while
     * the invalid flag is cleared with setBooleanAsync.
     */
    internal fun cacheValidDeviceId(context: Context, deviceId: String) {
        synchronized(this) {
            memoryCachedDeviceId = deviceId
            memoryInvalidDeviceId = false
            memoryCacheLoaded = true
            PreferenceUtil.setBooleanAsync(context, PRE_INVALID_ADVERT_DEVICE_ID, false)
            PreferenceUtil.setStringCommit(context, PRE_CACHED_ADVERT_DEVICE_ID, deviceId)
        }
    }

    // Loads the persisted device id state once, then keeps it in memory.
    private fun ensureDeviceIdCacheLoaded(context: Context) {
        synchronized(this) {
            if (memoryCacheLoaded) {
                return
            }
            // Missing keys load as an empty id and a false invalid flag, which sends getDeviceIds
            // on to the SDK.
            memoryCachedDeviceId = PreferenceUtil.getString(context, PRE_CACHED_ADVERT_DEVICE_ID, "")
            memoryInvalidDeviceId = PreferenceUtil.getBoolean(context, PRE_INVALID_ADVERT_DEVICE_ID, false)
            memoryCacheLoaded = true
        }
    }

    /**
     * Called by DeviceIdsCallback for an empty, unparsable or rejected OAID. The id is emptied and
     * the flag set together, so getDeviceIds returns early from then on, in later launches too,
     * until cacheValidDeviceId records an id.
     */
    internal fun markInvalidDeviceId(context: Context) {
        synchronized(this) {
            memoryCachedDeviceId = ""
            memoryInvalidDeviceId = true
            memoryCacheLoaded = true
            PreferenceUtil.setStringCommit(context, PRE_CACHED_ADVERT_DEVICE_ID, "")
            PreferenceUtil.setBooleanAsync(context, PRE_INVALID_ADVERT_DEVICE_ID, true)
        }
    }

    /**
     * True while a request started by getDeviceIds is outstanding. It is set inside the lock but
     * cleared outside it, by DeviceIdsCallback or by the exception path; volatile makes the
     * cleared value visible to the next caller.
     */
    @Volatile
    internal var isFetchingDeviceIds: Boolean = false



}
