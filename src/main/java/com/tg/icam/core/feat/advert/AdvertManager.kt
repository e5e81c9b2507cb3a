/*
 * Keeps one process-wide registry of ad dispatchers and cached copies of the global ad switches,
 * so reads don't go back to the config each time. init stores the app id, starts a config load,
 * copies the current switches into the cached fields through syncConfig, then initializes each
 * configured platform SDK. Each create*Advert method searches advertList for a dispatcher with the
 * same id and kind, then reuses it or builds and registers a new one. It fills that dispatcher's
 * executors list with one per-platform ad made by AdvertFactory. A successful config load runs
 * syncConfig again, which also pushes fresh cache guard timeouts into interstitial executors that
 * already exist.
 */
package com.tg.icam.core.feat.advert

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.ixdevex.icam.feat.advert.AdvertFactory
import com.ixdevex.icam.feat.advert.AdvertInitializer
import com.ixdevex.icam.feat.advert.AdvertSdkConfig
import com.ixdevex.icam.feat.advert.AdvertSdkInitializerFactory
import com.ixdevex.icam.feat.advert.TGAdvert
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGBannerAdvert
import com.ixdevex.icam.feat.advert.TGInterstitialAdvert
import com.ixdevex.icam.feat.advert.TGNativeAdvert
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvert
import com.ixdevex.icam.feat.advert.TGRewardVideoAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGSplashAdvert
import com.ixdevex.icam.feat.advert.TGSplashAdvertEventCallback
import com.tg.ad.core.common.AdStartupGate
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog
import com.tg.icam.appcommon.android.TGThreadPool
import kotlin.jvm.JvmOverloads

/**
 * 广告管理
 */
object AdvertManager {

    // 缓存广告配置
    private var serverEnableBak = AdGlobalConfig.getInstance().isServerEnable()
            && AdGlobalConfig.getInstance().adSwitch == 1
            && AdGlobalConfig.getInstance().showAppAd()
    /**
     * Snapshot of AdvertConfig.localEnable taken when the object initializes; only syncConfig
     * refreshes it, so localEnable can lag AdvertConfig until a sync runs.
     */
    private var localEnableBak = AdvertConfig.localEnable
    /**
     * Cached individuation flag, also refreshed only by syncConfig; createSdkConfig passes it as
     * its first argument.
     */
    private var individuationEnabledBak = AdvertConfig.individuationEnabled
    /**
     * Holds the appId from the last init call that got past the startup gate; it is public and
     * writable, so outside code can also set it.
     */
    @JvmStatic
    var globalAdId: String? = ""
    /**
     * Initial snapshot of platformList, taken without the adSwitch check that syncConfig applies.
     * initSdkIfNeed and every create*Ad method loop over this list through platforms.
     */
    private var platformsBak = AdGlobalConfig.getInstance().platformList

    /**
     * One lazily built listener shared by every loadConfig call; on success it only runs
     * syncConfig, so the cached switches refresh after each successful load.
     */
    private val adGlobalConfigCallback: AdGlobalConfig.AdGlobalConfigListener by lazy {
        object : AdGlobalConfig.AdGlobalConfigListener {
            override fun onSuccess() {
                syncConfig()
            }
        }
    }

    /**
     * JvmOverloads gives Java callers an overload without the runnable. When the gate is disabled
     * nothing loads and the runnable never runs; otherwise forceLoad is passed straight through to
     * AdGlobalConfig.
     */
    @JvmOverloads
    fun loadConfig(context: Context, forceLoad: Boolean, runnable: Runnable? = null) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        AdGlobalConfig.getInstance().loadConfig(
            context,
            if (runnable == null) adGlobalConfigCallback else object : AdGlobalConfig.AdGlobalConfigListener {
                override fun onSuccess() {
                    // Order matters: syncConfig runs before the runnable, so the runnable reads
                    // the refreshed cached switches. The runnable runs only from onSuccess, and
                    // with no runnable the shared listener is passed unwrapped.
                    adGlobalConfigCallback.onSuccess()
                    runnable.run()
                }
            },
            forceLoad
        )
    }

    /**
     * serverEnable needs all three conditions: isServerEnable, adSwitch equal to 1, and showAppAd.
     * For example, adSwitch 0 makes serverEnable false whatever the other two return, and it also
     * empties platforms below.
     */
    private fun syncConfig() {
        serverEnableBak = AdGlobalConfig.getInstance().isServerEnable()
                && AdGlobalConfig.getInstance().adSwitch == 1
                && AdGlobalConfig.getInstance().showAppAd()
        localEnableBak = AdvertConfig.localEnable
        individuationEnabledBak = AdvertConfig.individuationEnabled
        // When adSwitch is not 1, platforms becomes an empty list, so later create*Ad calls add no
        // executors and initSdkIfNeed initializes nothing.
        platformsBak =
            if (AdGlobalConfig.getInstance().adSwitch == 1) AdGlobalConfig.getInstance().platformList else emptyList()
        // Runs after the cached fields are updated; it reads the timeouts straight from
        // AdGlobalConfig for each interstitial dispatcher already registered.
        syncInterstitialCacheGuardTimeouts()
        // The log string is built inside the pooled task, so it reads the fields when the task
        // runs, not when syncConfig runs.
        TGThreadPool.execute {
            TGLog.i(
                "TGAdvertLog",
                "缓存广告配置：serverEnableSafety = " + serverEnableBak
                        + ",localEnable = " + localEnableBak
                        + ",individuationEnabled = " + individuationEnabledBak
                        + ", platforms = " + platformsBak
            )
        }
    }

    /**
     * toList copies advertList first, so the loop walks a snapshot rather than the live list. Only
     * AdvertInterstitialDispatcher entries are touched. Every executor of a dispatcher gets the
     * timeout keyed by that dispatcher's adId, so dispatchers with different ids can get different
     * values.
     */
    private fun syncInterstitialCacheGuardTimeouts() {
        val interstitialDispatchers = advertList.toList()
            .mapNotNull { it as? AdvertInterstitialDispatcher }
        interstitialDispatchers.forEach { interstitialDispatcher ->
            val placementId = interstitialDispatcher.adId
            val timeoutMs = AdGlobalConfig.getInstance().getAdCacheGuardTimeoutMs(placementId)
            interstitialDispatcher.executors.forEach { advert ->
                advert.adCacheGuardTimeoutMs = timeoutMs
            }
            TGLog.i(
                "TGAdvertLog",
                "sync interstitial cache guard timeout: placementId=$placementId, timeoutMs=$timeoutMs"
            )
        }
    }

    /**-----------------------------------------------------------
     * 初始化sdk
     * @param context
     * @param appId
     * @param testMode 是否是测试模式
     -----------------------------------------------------------**/
    fun init(context: Context, appId: String, testMode: Boolean? = false) {
        // When the gate is disabled, init returns before storing appId, loading config or touching
        // any SDK.
        if (!AdStartupGate.isEnabled()) {
            return
        }
        // Order: store appId, start an unforced load, then call syncConfig directly so the caches
        // match the config already present without waiting for the load's callback. SDK setup then
        // uses the platforms cached by that sync.
        TGLog.i("TGAdvertLog", "AdvertManager init appId: $appId ,context: $context testMode = $testMode")
        // init
        globalAdId = appId

        // 拉取配置
        loadConfig(context, false)
        // 同步配置
        syncConfig()
        // Reading advertEnable here also emits the getter's own debug log of the local and server
        // switches.
        TGLog.i("TGAdvertLog", "advertEnable = " + advertEnable)
        // 根据sdk开关初始化sdk
        initSdkIfNeed(context, testMode)
    }

    /**
     * The first argument is the cached individuation flag while the third reads AdvertConfig live,
     * so the two can differ until syncConfig runs. testMode defaults to false when a caller omits
     * it.
     */
    private fun createSdkConfig(testMode: Boolean? = false): AdvertSdkConfig {
        return AdvertSdkConfig(
            individuationEnabled,
            testMode,
            AdvertConfig.individuationEnabled,
            AdvertConfig.shakeSplashEnabled,
            AdvertConfig.hasIndividuationSetting(),
            AdvertConfig.hasShakeSplashSetting()
        )
    }

    /**
     * For each cached platform with both a name and an appId, asks the factory for that platform's
     * initializer and calls init with the application context. Platforms with a null appId are
     * skipped, and so is any name for which the factory returns null.
     */
    private fun initSdkIfNeed(context: Context, testMode: Boolean? = false) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        platforms?.forEach { adPlatform ->
            val name = adPlatform?.name ?: return@forEach
            adPlatform.appId?.let {
                val sdkInitializer =
                    AdvertSdkInitializerFactory.create(name)
                sdkInitializer?.init(
                    context.applicationContext,
                    createSdkConfig(testMode),
                    it,
                    adPlatform.appKey,
                    AdvertSdkInitializerFactory.initChecker
                )
            }
        }
    }

    /**
     * Initializes one fixed backup platform by name, with no app id or key from config and without
     * consulting platforms.
     */
    private fun initBackupSdkIfNeed(context: Context, testMode: Boolean? = false) {
        if (!AdStartupGate.isEnabled()) return
        val name = "ezviz"
        val sdkInitializer =
            AdvertSdkInitializerFactory.create(name)
        sdkInitializer?.init(
            context.applicationContext,
            createSdkConfig(testMode),
            "",
            "",
            AdvertSdkInitializerFactory.initChecker
        )
    }

    /**
     * This and the getters below return the cached snapshots, so their values change only when
     * syncConfig runs.
     */
    @JvmStatic
    val localEnable: Boolean
        get() = localEnableBak

    @JvmStatic
    val individuationEnabled: Boolean
        get() = individuationEnabledBak

    /*** 总开关---是否有广告功能  */
    @JvmStatic
    val advertEnable: Boolean
        get() {
            TGLog.d("TGAdvertLog", "本地开关：" + localEnable + "，服务开关：" + serverEnable)
            // True only when the gate, the cached local switch and the cached server switch are
            // all on; every read also writes the debug log above.
            return AdStartupGate.isEnabled() && localEnable && serverEnable
        }

    @JvmStatic
    val serverEnable: Boolean
        get() = serverEnableBak

    @JvmStatic
    val platforms: List<AdPlatform>?
        get() = platformsBak

    /**
     * Registry searched by every create*Advert call on adId plus dispatcher type, so one id can
     * hold several dispatchers of different kinds at once. It is a public var, so callers can
     * replace the list itself.
     */
    @JvmStatic
    var advertList: MutableList<TGAdvert> = ArrayList()

    /**-----------------------------------------------------------
     * 移除所有广告
     -----------------------------------------------------------**/
    fun clearAllAdvert() {
        // Each entry is closed before the list is cleared, so every registered dispatcher gets
        // closeAdvert even though all of them leave the registry.
        advertList.forEach {
            it.closeAdvert()
        }
        advertList.clear()
    }

    /**-----------------------------------------------------------
     * 移除特定广告
     -----------------------------------------------------------**/
    fun closeAdvert(advert: TGAdvert) {
        // Removes the advert first and then closes it; closeAdvert still runs when the advert was
        // never in the list.
        advertList.remove(advert)
        advert.closeAdvert()
    }

    /**-----------------------------------------------------------
     * 创建开屏广告
     * @param activity Activity
     * @param container ViewGroup
     * @param isColdStartSplash Boolean
     * @param splashId String
     * @param callback TGSplashAdvertEventCallback
     -----------------------------------------------------------**/
    fun createSplashAdvert(
        activity: Activity,
        container: ViewGroup? = null,
        isColdStartSplash: Boolean = false,
        splashId: String,
        callback: TGSplashAdvertEventCallback? = null
    ): TGSplashAdvert {
        // The match needs both the same adId and the splash dispatcher type, so another kind
        // registered under the same id is not reused.
        var resultAdvert: TGAdvert? =
            advertList.firstOrNull { it.adId == splashId && it is AdvertSplashDispatcher }
        TGLog.i(
            "TGAdvertLog", "createSplashAdvert coldMode = $isColdStartSplash"
                    + " ,splashId = " + splashId
                    + " ,splashAdvert = " + resultAdvert
                    + " ,advertList = " + advertList.size
                    + " callBack = " + callback
        )
        // Only a null callback triggers the trace log, which records where such a call came from.
        if (callback == null) TGLog.trace("TGAdvertLog")
        // 本地没有广告对象则创建新的
        if (resultAdvert == null) {
            // createSplashAd fills the new dispatcher before it is registered. If it adds nothing
            // (gate off or no usable platform), the dispatcher is still registered with empty
            // executors, and the next call for this id refills it.
            resultAdvert = AdvertSplashDispatcher(
                activity,
                container,
                isColdStartSplash,
                splashId,
                callback
            )
            createSplashAd(
                activity,
                container,
                isColdStartSplash,
                splashId,
                (resultAdvert as AdvertSplashDispatcher)
            )
            advertList.add(resultAdvert)
        } else if (resultAdvert is AdvertSplashDispatcher) {
            // 再同步一下回调函数,保证能回调出去
            callback?.let {
                (resultAdvert as AdvertSplashDispatcher).callBack = it
            }
            // 广告对象可用，但是广告内容已经没了，则重新创建
            if ((resultAdvert as AdvertSplashDispatcher).executors.isEmpty()) {
                // The refill uses this call's activity, container and cold-start flag. The
                // callback was already updated just above, and a null callback keeps the previous
                // one.
                createSplashAd(
                    activity,
                    container,
                    isColdStartSplash,
                    splashId,
                    (resultAdvert as AdvertSplashDispatcher)
                )
            }
        }
        // The cast holds because resultAdvert is an AdvertSplashDispatcher on every path: either
        // matched by the type filter or newly built.
        return resultAdvert as TGSplashAdvert
    }

    /**-----------------------------------------------------------
     * 创建横幅广告
     * @param activity Activity
     * @param container ViewGroup
     * @param bannerId String
     * @param callBack TGAdvertEventCallback
     -----------------------------------------------------------**/
    fun createBannerAdvert(
        activity: Activity,
        container: ViewGroup? = null,
        bannerId: String,
        callBack: TGAdvertEventCallback
    ): TGBannerAdvert {
        // Same lookup as for splash, keyed on bannerId and the banner dispatcher type.
        var resultAdvert: TGAdvert? =
            advertList.firstOrNull { it.adId == bannerId && it is AdvertBannerDispatcher }
        TGLog.i(
            "TGAdvertLog",
            "createSplashAdvert bannerAdvert = $resultAdvert ,advertList = ${advertList.size}"
        )
        // 本地没有广告对象则创建新的
        if (resultAdvert == null) {
            resultAdvert = AdvertBannerDispatcher(
                activity,
                container,
                bannerId,
                callBack
            )
            // Executors are added in the order of platforms, one for each platform for which
            // AdvertFactory returns a banner.
            createBannerAd(
                activity,
                container,
                bannerId,
                resultAdvert
            )
            advertList.add(resultAdvert)
        } else if (resultAdvert is AdvertBannerDispatcher) {
            // 广告对象可用，但是广告内容已经没了，则重新创建
            if ((resultAdvert as AdvertBannerDispatcher).executors.isEmpty()) {
                // 再同步一下回调函数,保证能回调出去
                (resultAdvert as AdvertBannerDispatcher).callBack = callBack
                // Unlike splash, the callback is replaced only on this refill path, so a reused
                // dispatcher that still has executors keeps its earlier callback.
                createBannerAd(
                    activity,
                    container,
                    bannerId,
                    (resultAdvert as AdvertBannerDispatcher)
                )
            }
        }
        return resultAdvert as TGBannerAdvert
    }

    /**-----------------------------------------------------------
     * 创建插屏广告
     * @param activity Activity
     * @param container ViewGroup
     * @param interstitialAdId String
     * @param callback TGAdvertEventCallback
     -----------------------------------------------------------**/
    fun createInterstitialAdvert(
        activity: Activity,
        container: ViewGroup? = null,
        interstitialAdId: String,
        callback: TGAdvertEventCallback? = null
    ): TGInterstitialAdvert? {
        // Lookup keyed on interstitialAdId and the interstitial dispatcher type.
        var resultAdvert: TGAdvert? =
            advertList.firstOrNull { it.adId == interstitialAdId && it is AdvertInterstitialDispatcher }
        TGLog.i(
            "TGAdvertLog",
            "createInterstitialAd interstitialAdId = " + interstitialAdId
                    + " ,interstitialAd = " + resultAdvert
                    + " ,advertList = " + advertList.size
        )
        // 本地没有广告对象则创建新的
        if (resultAdvert == null) {
            resultAdvert = AdvertInterstitialDispatcher(
                activity,
                container,
                interstitialAdId,
                callback
            )
            // createInterstitialAd also stamps each new executor with this id's cache guard
            // timeout before adding it.
            createInterstitialAd(
                activity,
                container,
                interstitialAdId,
                resultAdvert
            )
            advertList.add(resultAdvert)
        } else if (resultAdvert is AdvertInterstitialDispatcher) {
            // A call with no container counts as a preload. While the existing dispatcher is
            // showing, it returns null and leaves the dispatcher's callback and executors
            // untouched, so this is the only path where the method returns null.
            if (container == null && (resultAdvert as AdvertInterstitialDispatcher).isShowInProgress()) {
                TGLog.i("TGAdvertLog", "skip preload creation: interstitial show in progress, adId=$interstitialAdId")
                return null
            }
            // 再同步一下回调函数,保证能回调出去
            if (callback != null) {
                (resultAdvert as AdvertInterstitialDispatcher).callBack = callback
            }
            // 广告对象可用，但是广告内容已经没了，则重新创建
            if ((resultAdvert as AdvertInterstitialDispatcher).executors.isEmpty()) {
                // The callback was synced just above whether or not executors are empty; a refill
                // happens only when the executors list has run out.
                createInterstitialAd(
                    activity,
                    container,
                    interstitialAdId,
                    (resultAdvert as AdvertInterstitialDispatcher)
                )
            }
        }
        // The cast holds because resultAdvert is an interstitial dispatcher on every path that
        // reaches here.
        return resultAdvert as TGInterstitialAdvert
    }

    /**-----------------------------------------------------------
     * 创建原生广告
     * @param activity -------------------Activity
     * @param nativeId -------------------String
     * @param callBack -------------------TGAdvertEventCallback
     -----------------------------------------------------------**/
    fun createNativeAdvert(
        activity: Activity? = null,
        nativeId: String,
        callBack: TGAdvertEventCallback
    ): TGNativeAdvert {
        var resultAdvert: TGAdvert? =
            advertList.firstOrNull { it.adId == nativeId && it is AdvertNativeDispatcher }
        TGLog.i("TGAdvertLog", "createSplashAdvert bannerAdvert = $resultAdvert ,advertList = ${advertList.size}")
        // 本地没有广告对象则创建新的
        if (resultAdvert == null) {
            // Native creation accepts a null activity, which is passed on to AdvertFactory
            // unchanged.
            resultAdvert = AdvertNativeDispatcher(
                activity,
                nativeId,
                callBack
            )
            createNativeAd(
                activity,
                nativeId,
                resultAdvert
            )
            advertList.add(resultAdvert)
        } else if (resultAdvert is AdvertNativeDispatcher) {
            // 广告对象可用，但是广告内容已经没了，则重新创建
            if ((resultAdvert as AdvertNativeDispatcher).executors.isEmpty()) {
                // 再同步一下回调函数,保证能回调出去
                (resultAdvert as AdvertNativeDispatcher).callBack = callBack
                // As with banners, the callback is replaced only when executors are empty and a
                // refill follows.
                createNativeAd(
                    activity,
                    nativeId,
                    (resultAdvert as AdvertNativeDispatcher)
                )
            }
        }
        return resultAdvert as TGNativeAdvert
    }

    /**-----------------------------------------------------------
     * 创建激励视频广告
     * @param activity Activity
     * @param rewardVideoId String
     * @param callback TGRewardVideoAdvertEventCallback
     -----------------------------------------------------------**/
    fun createRewardVideoAdvert(
        activity: Activity,
        rewardVideoId: String,
        callback: TGRewardVideoAdvertEventCallback? = null
    ): TGRewardVideoAdvert {
        var resultAdvert: TGAdvert? =
            advertList.firstOrNull { it.adId == rewardVideoId && it is AdvertRewardVideoDispatcher }
        TGLog.i(
            "TGAdvertLog", "createRewardVideoAdvert rewardVideoId = " + rewardVideoId
                    + " ,rewardVideoAdvert = " + resultAdvert
                    + " ,advertList = " + advertList.size
        )
        // 本地没有广告对象则创建新的
        if (resultAdvert == null) {
            // A null callback is accepted when building a new dispatcher; on reuse, a null
            // callback keeps the existing one.
            resultAdvert = AdvertRewardVideoDispatcher(
                activity,
                rewardVideoId,
                callback
            )
            createRewardVideoAd(
                activity,
                rewardVideoId,
                resultAdvert
            )
            advertList.add(resultAdvert)
        } else if (resultAdvert is AdvertRewardVideoDispatcher) {
            // 再同步一下回调函数,保证能回调出去
            if (callback != null) {
                (resultAdvert as AdvertRewardVideoDispatcher).callBack = callback
            }
            // 广告对象可用，但是广告内容已经没了，则重新创建
            if ((resultAdvert as AdvertRewardVideoDispatcher).executors.isEmpty()) {
                createRewardVideoAd(
                    activity,
                    rewardVideoId,
                    (resultAdvert as AdvertRewardVideoDispatcher)
                )
            }
        }
        // The cast holds because resultAdvert is a reward video dispatcher on every path.
        return resultAdvert as TGRewardVideoAdvert
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广告执行者游弋分发者
    ///////////////////////////////////////////////////////////////////////////
    /**-----------------------------------------------------------
     * 创建开屏广告
     * @param activity Activity
     * @param container ViewGroup
     * @param splashId String
     * @param dispatcher AdvertSplashDispatcher
     -----------------------------------------------------------**/
    private fun createSplashAd(
        activity: Activity,
        container: ViewGroup? = null,
        isColdStartSplash: Boolean = false,
        splashId: String,
        dispatcher: AdvertSplashDispatcher
    ) {
        // For each named platform, initializes its SDK when an appId is present, then asks
        // AdvertFactory for a splash ad in every case. A platform with a null appId still gets an
        // ad attempt, only without SDK init here.
        if (!AdStartupGate.isEnabled()) return
        platforms?.forEach { adPlatform ->
            val name = adPlatform?.name ?: return@forEach
            adPlatform.appId?.let {
                val sdkInitializer =
                    AdvertSdkInitializerFactory.create(name)
                sdkInitializer?.init(
                    activity.applicationContext,
                    createSdkConfig(),
                    it,
                    adPlatform.appKey,
                    AdvertSdkInitializerFactory.initChecker
                )
            }
            // The third-party id and the load timeout both come from the config mapping for
            // splashId, so executor order follows the order of platforms.
            val splashAdvert = AdvertFactory.createSplashAdvert(
                name,
                activity,
                container,
                isColdStartSplash,
                AdGlobalConfig.getInstance().getThirdId(splashId),
                AdGlobalConfig.getInstance().getAdLoadTimeoutMs(splashId)
            )
            splashAdvert?.let {
                dispatcher.executors.add(it)
            }
        }
        // A backup executor is added only for a non-cold splash, with the backup switch on and
        // exactly one platform whose name differs from the backup name. For example, platforms [A]
        // gives executors A then the backup, while [A, B] or a cold start gives no backup.
        if (!isColdStartSplash) {
            if (AdGlobalConfig.getInstance().isBackupAdSwitch()) {
                // A null platforms list is treated as empty, so its size is 0 and no backup is
                // added.
                val splashPlatforms = platforms ?: emptyList()
                // 只配置了一个sdk且当前的sdk不是萤石才会被加入到备用平台
                if (splashPlatforms.size == 1) {
                    val name = splashPlatforms.firstOrNull()?.name ?: ""
                    // The backup ad gets no third-party id but reuses splashId's load timeout, and
                    // it is appended after the regular executors.
                    if (!StringUtils.equals(name, "ezviz")) {
                        // 加入萤石sdk
                        val splashAdvert = AdvertFactory.createSplashAdvert(
                            "ezviz",
                            activity,
                            container,
                            isColdStartSplash,
                            "",
                            AdGlobalConfig.getInstance().getAdLoadTimeoutMs(splashId)
                        )
                        splashAdvert?.let {
                            dispatcher.executors.add(it)
                        }
                    }
                }
            }
        }
    }

    private fun createBannerAd(
        activity: Activity,
        container: ViewGroup? = null,
        bannerId: String,
        dispatcher: AdvertBannerDispatcher
    ) {
        // Same loop as createSplashAd: initialize the SDK when an appId exists, then build a
        // banner from the id's mapped third-party id and load timeout.
        if (!AdStartupGate.isEnabled()) return
        platforms?.forEach { adPlatform ->
            val name = adPlatform?.name ?: return@forEach
            adPlatform.appId?.let {
                val sdkInitializer =
                    AdvertSdkInitializerFactory.create(name)
                sdkInitializer?.init(
                    activity.applicationContext,
                    createSdkConfig(),
                    it,
                    adPlatform.appKey,
                    AdvertSdkInitializerFactory.initChecker
                )
            }
            val bannerAdvert = AdvertFactory.createBannerAdvert(
                name,
                activity,
                container,
                AdGlobalConfig.getInstance().getThirdId(bannerId),
                AdGlobalConfig.getInstance().getAdLoadTimeoutMs(bannerId)
            )
            bannerAdvert?.let {
                TGLog.i("TGAdvertLog", "createBannerAdvert bannerAdvert.name = $name")
                dispatcher.executors.add(it)
            }
        }
    }

    private fun createInterstitialAd(
        activity: Activity,
        container: ViewGroup? = null,
        interstitialAdId: String,
        dispatcher: AdvertInterstitialDispatcher
    ) {
        if (!AdStartupGate.isEnabled()) return
        // The timeout is read once before the loop and applied to every new executor;
        // syncInterstitialCacheGuardTimeouts overwrites it after later config loads.
        val cacheGuardTimeoutMs =
            AdGlobalConfig.getInstance().getAdCacheGuardTimeoutMs(interstitialAdId)
        platforms?.forEach { adPlatform ->
            val name = adPlatform?.name ?: return@forEach
            adPlatform.appId?.let {
                val sdkInitializer =
                    AdvertSdkInitializerFactory.create(name)
                sdkInitializer?.init(
                    activity.applicationContext,
                    createSdkConfig(),
                    it,
                    adPlatform.appKey,
                    AdvertSdkInitializerFactory.initChecker
                )
            }
            val interstitialAdvert = AdvertFactory.createInterstitialAdvert(
                name,
                activity,
                container,
                AdGlobalConfig.getInstance().getThirdId(interstitialAdId),
                AdGlobalConfig.getInstance().getAdLoadTimeoutMs(interstitialAdId)
            )
            // Only executors that AdvertFactory actually returns get the timeout and are added;
            // platforms for which it returns null add nothing.
            interstitialAdvert?.let {
                it.adCacheGuardTimeoutMs = cacheGuardTimeoutMs
                TGLog.i(
                    "TGAdvertLog",
                    "createInterstitialAdvert name = $name, cacheGuardTimeoutMs = ${it.adCacheGuardTimeoutMs}"
                )
                dispatcher.executors.add(it)
            }
        }
    }

    private fun createNativeAd(
        activity: Activity? = null,
        nativeId: String,
        dispatcher: AdvertNativeDispatcher
    ) {
        // Unlike the other kinds, native creation does no per-platform SDK init and passes no load
        // timeout, only the mapped third-party id.
        if (!AdStartupGate.isEnabled()) return
        platforms?.forEach { adPlatform ->
            val name = adPlatform?.name ?: return@forEach
            val nativeAdvert = AdvertFactory.createNativeAdvert(
                name, activity,
                AdGlobalConfig.getInstance().getThirdId(nativeId)
            )
            nativeAdvert?.let {
                TGLog.i("TGAdvertLog", "createNativeAdvert nativeAdvert.name = $name")
                dispatcher.executors.add(it)
            }
        }
    }

    private fun createRewardVideoAd(
        activity: Activity,
        rewardVideoId: String,
        dispatcher: AdvertRewardVideoDispatcher
    ) {
        // Same pattern as banner: SDK init when an appId exists, then one reward video executor
        // for each platform for which the factory returns one.
        if (!AdStartupGate.isEnabled()) return
        platforms?.forEach { adPlatform ->
            val name = adPlatform?.name ?: return@forEach
            adPlatform.appId?.let {
                val sdkInitializer =
                    AdvertSdkInitializerFactory.create(name)
                sdkInitializer?.init(
                    activity.applicationContext,
                    createSdkConfig(),
                    it,
                    adPlatform.appKey,
                    AdvertSdkInitializerFactory.initChecker
                )
            }
            val rewardVideoAdvert = AdvertFactory.createRewardVideoAdvert(
                name,
                activity,
                AdGlobalConfig.getInstance().getThirdId(rewardVideoId),
                AdGlobalConfig.getInstance().getAdLoadTimeoutMs(rewardVideoId)
            )
            rewardVideoAdvert?.let {
                TGLog.i("TGAdvertLog", "createRewardVideoAdvert rewardVideoAdvert.name = $name")
                dispatcher.executors.add(it)
            }
        }
    }

}
