/*
 * Decides, for each app ad slot, whether an ad may show, and passes loading, showing and closing
 * to one helper object per slot. The decisions read a TGAdBean held in AdGlobalConfig. That bean
 * is restored from local storage when the singleton is built and is replaced by the server reply
 * in appAdConfig. A separate bean per device is fetched and cached under its own key. Most slot
 * checks run in the same order: first AdStartupGate, then a boolean test preference that forces
 * true, then the bean's flags. Interstitial loads are serialized by a synchronized flag: a load
 * sets it, and reset or close clears it. Activities are attached to the helpers before loading and
 * detached when their owner goes away.
 */
package com.tg.app.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import com.welveto.custom.R
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdShowListener
import com.ixdevex.icam.feat.advert.AdShowMode
import com.ixdevex.icam.feat.advert.OnSplashAdListener
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.ixdevex.icam.feat.advert_topon.TGNativeView
import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.core.backend.service.request.Http
import com.tg.ad.core.common.AdStartupGate
import com.tg.app.activity.base.WebBaseActivity
import com.tg.app.activity.device.CameraViewActivity
import com.tg.app.activity.device.HotStartAdActivity
import com.tg.app.manager.OverlayManager
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.business.ILauncher
import com.tg.icam.appcommon.android.AppUtil
import com.tg.icam.appcommon.android.LanguageUtils
import com.tg.icam.core.feat.advert.AdDiagnosticReporter
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.AdType
import com.tg.icam.core.feat.advert.AdvertConfig
import com.tg.icam.core.feat.advert.AdvertManager
import com.tg.icam.core.feat.advert.TGAdBean
import com.tg.icam.core.feat.advert.TGAdvertConfig
import com.tg.message.helper.BannerAdHelper
import com.tg.message.helper.NativeAdHelper
import java.util.HashMap
import java.util.Random

/**
 * 广告管理类
 */
@SuppressLint("CustomSplashScreen")
class AdHelper private constructor() {

    /**
     * The string constants are slot flag names, matched against the server bean's ad list, plus
     * preference keys that store when an ad was last shown.
     */
    companion object {

        private const val TAG = "TGAdvertLog_AdHelper"

        private const val HOT_OPEN_SCREEN_AD = "TGAdvertLog_HOT_OPEN_SCREEN_AD"

        private const val INTERSTITIAL_AD = "INTERSTITIAL_AD"

        /**
         * Label text inserted into every interstitial condition log line, so those lines can be
         * filtered together.
         */
        private const val INTERSTITIAL_AD_CONDITION = "显示条件判断"

        /**
         * app手机冷启动或设备后台倒计时广告
         */
        const val APP_SPLASH_AD_FLAG = "hot_open_screen"

        /**
         * 热启动插屏广告
         */
        const val APP_HOT_INTERSTITIAL_FLAG = "hot_interstitial"


        /**
         * 插屏广告前台倒计时广告位
         */
        const val APP_DEVICE_LIST_INTERSTITIAL_FLAG = "device_list_interstitial"

        /**
         * 我的页面原生广告位
         */
        private const val ME_SETTING_NATIVE_FLAG = "my_settings_native"

        /**
         * 消息列表
         */
        private const val APP_MSG_NATIVE_AD_FLAG = "message_native"

        /**
         * app banner条幅广告
         */
        private const val APP_BANNER_AD_FLAG = "device_list_banner"

        /**
         * 激励视频广告
         */
        const val REWARD_VIDEO_AD = "reward_video"

        /**
         * Flag looked up directly in tgAdBean.list by showSettingNativeAd, which gates
         * loadSettingNativeAd.
         */
        private const val DEVICE_SETTING_NATIVE = "device_settings_native"

        private const val DEVICE_LIST_BIG_NATIVE = "device_list_big_native"

        /**
         * 设备列表底部原生广告位
         */
        const val DEVICE_LIST_BOTTOM_NATIVE = "device_list_native"

        /**
         * 设备列表前台倒计时启动广告显示时间存储
         */
        const val INTERSTITIAL_AD_SHOW_TIME = "interstitial_ad_show_time"

        /**
         * 设备列表后台退出设备列表显示的插屏广告Key
         */
        const val HOT_SPLASH_AD_SHOW_TIME = "global_hot_ad_show_time"

        /**
         * The first access initializes SingletonHolder, which builds the one AdHelper; its init
         * block then loads the cached app ad config.
         */
        @JvmStatic
        fun getInstance(): AdHelper = SingletonHolder.sInstance

        @JvmStatic
        fun hasRewardVideoAd(tgAdBean: TGAdBean?): Boolean {
            // Asks the bean's isContainAd first and falls back to a raw key lookup in its hashMap;
            // a null bean gives false on both paths.
            return if (tgAdBean?.isContainAd(REWARD_VIDEO_AD) == true) {
                true
            } else {
                tgAdBean?.hashMap?.containsKey(REWARD_VIDEO_AD) == true
            }
        }

        @JvmStatic
        fun initAdData() {
            // Resets the global "app_status_ad" value to 0; isHotSplashEnable logs 1 as
            // "background" and any other value as "front".
            TGLog.i(TAG, "initAdData")
            TGApplicationBase.getInstance().putGlobalObject("app_status_ad", 0)
        }
    }

    object SingletonHolder {
        /**
         * Kotlin object initialization is lazy and runs once under the JVM class-init lock, so
         * concurrent first calls to getInstance share one instance.
         */
        val sInstance: AdHelper = AdHelper()
    }

    private fun getDeviceAdConfigCacheKey(uuid: String): String {
        // Appends the device uuid to a fixed prefix, so each device's bean is stored separately
        // from the app-wide bean and from other devices.
        return "iCam365_device_ad_config_$uuid"
    }

    /**
     * True from the moment a load claims the interstitial slot until a reset. Writes happen only
     * inside synchronized methods; Volatile makes the unsynchronized read in the load log see the
     * latest value.
     */
    @Volatile
    private var interstitialAdLoading = false

    /**
     * Attaches only the splash, hot and banner helpers; attachActivity also attaches both
     * interstitial helpers.
     */
    fun attachCommonAdActivity(activity: Activity) {
        splashHelper.attachActivity(activity)
        hotAdHelper.attachActivity(activity)
        bannerAdHelper.attachActivity(activity)
    }

    /**
     * Init blocks and property initializers run in declaration order, so this runs before the
     * helper fields below are assigned; initAdConfig must not touch them.
     */
    init {
        initAdConfig()
    }

    /**
     * 响应冷启动广告,后台倒计时广告 的Helper
     */
    private val splashHelper: SplashHelper = SplashHelper()
    private val hotAdHelper: PreLoadHotAdHelper = PreLoadHotAdHelper()
    private val bannerAdHelper: BannerAdHelper = BannerAdHelper("b65f10c7c6a7aa")
    /**
     * Caller-controlled switch set by showBannerAd(show); loadBannerAd requires it together with
     * the server flag and the ad switch.
     */
    private var showBannerAd = true

    private var mePageNativeAdHelper = NativeAdHelper("b67a5d54b24f78")
    private var deviceListNativeAdHelper = NativeAdHelper("b67417670a1f9e", true)
    private var settingNativeAdHelper = NativeAdHelper()
    private var preLoadInterstitialAd: PreLoadInterstitialAdHelper = PreLoadInterstitialAdHelper()
    private var homeInterstitialAd: InterstitialAdHelper = InterstitialAdHelper()
    /**
     * The only helper exposed directly; callers drive reward video through it rather than through
     * AdHelper methods.
     */
    val rewardVideoAd: RewardVideoAdController = RewardVideoAdController()

    private fun initAdConfig() {
        AdGlobalConfig.getInstance().apply {
            // Restores the stored bean only when none is in memory, so a bean already set by a
            // server reply or setAd is not overwritten.
            if (tgAdBean == null) {
                tgAdBean = TGAdvertConfig.getAdObject(
                    TGApplicationBase.getApplicationContext(),
                    "iCam365_app_ad_config", TGAdBean::class.java
                )
            }

            TGLog.i(TAG, "initAdConfig tgAdBean = $tgAdBean")
        }
    }

    /**
     * Writes whatever bean is currently in memory, including null after clearAdBean, under the
     * app-wide key; from is used only in the log.
     */
    private fun saveAdObject(from: String) {
        AdGlobalConfig.getInstance().apply {
            TGLog.i(TAG, "saveAdObject from :$from ad_local_close:false tgAdBean:$tgAdBean")
            TGAdvertConfig.saveAdObject(
                TGApplicationBase.getApplicationContext(),
                "iCam365_app_ad_config",
                tgAdBean
            )
        }
    }

    /**
     * Stores a server-returned device bean under that device's cache key; getDeviceAdConfig reads
     * it back.
     */
    private fun saveDeviceAdObject(uuid: String, tgAdBean: TGAdBean?) {
        TGLog.i(TAG, "saveDeviceAdObject uuid:$uuid tgAdBean:$tgAdBean")
        TGAdvertConfig.saveAdObject(
            TGApplicationBase.getApplicationContext(),
            getDeviceAdConfigCacheKey(uuid),
            tgAdBean
        )
    }


    fun getDeviceAdConfig(uuid: String?): TGAdBean? {
        // A null or blank uuid returns null without touching storage, because the cache key would
        // not identify a device.
        if (uuid.isNullOrBlank()) {
            return null
        }
        return try {
            val adObject = TGAdvertConfig.getAdObject(
                TGApplicationBase.getApplicationContext(),
                getDeviceAdConfigCacheKey(uuid),
                TGAdBean::class.java
            )
            // A read failure or a stored object of another type both end as null, so callers only
            // have to handle null.
            adObject as? TGAdBean
        } catch (e: Exception) {
            TGLog.i(TAG, "getDeviceAdConfig stackTraceString:" + Log.getStackTraceString(e))
            null
        }
    }


    /**
     * 热启动显示广告的逻辑
     */
    private fun showSplashAd(): Boolean {

        //广告没有开的时候不显示
        if (!AdStartupGate.isEnabled()) {
            return false
        }
        //广告虚拟数据开关测试
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_hot_open"
            )
        ) {
            // The test preference short-circuits every server check, including the ad type lookup
            // below.
            return true
        }
        AdGlobalConfig.getInstance().run {
            // The ad type configured for "b65d4c4d63f145" picks which flag must be present. An
            // INTERSTITIAL type needs hot_interstitial; any other type needs hot_open_screen. A
            // null bean gives false.
            return if (getAdType("b65d4c4d63f145") == AdType.INTERSTITIAL) {
                tgAdBean?.isContainAd(AdHelper.APP_HOT_INTERSTITIAL_FLAG) ?: false
            } else {
                tgAdBean?.isContainAd(AdHelper.APP_SPLASH_AD_FLAG) ?: false
            }
        }
    }

    fun showDeviceListNativeAd(): Boolean {
        //广告没有开的时候不显示
        if (!AdStartupGate.isEnabled()) {
            return false
        }

        //广告虚拟数据开关测试
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_native"
            )
        ) {
            // The same test preference as the me-page and setting native checks, so one switch
            // enables all three.
            return true
        }
        TGLog.i(TAG, "showDeviceListNativeAd AdGlobalConfig.getInstance().tgAdBean = ${AdGlobalConfig.getInstance().tgAdBean}")
        AdGlobalConfig.getInstance().run {
            // Unlike showMePageNativeAd, this goes through isContainAd rather than plain list
            // membership.
            return tgAdBean?.isContainAd(DEVICE_LIST_BOTTOM_NATIVE) ?: false
        }
    }

    /**
     * homebanner广告
     */
    private fun showAppBannerAd(): Boolean {
        // Banner gate in the same order as the others; isHomeBannerEnabled and loadBannerAd both
        // build on it.
        if (!AdStartupGate.isEnabled()) {
            return false
        }
        //广告虚拟数据开关测试
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_banner"
            )
        ) {
            return true
        }
        AdGlobalConfig.getInstance().run {
            return tgAdBean?.isContainAd(AdHelper.APP_BANNER_AD_FLAG) ?: false
        }
    }

    /**
     * 我的页面原生广告
     */
    fun showMePageNativeAd(): Boolean {
        //广告没有开的时候不显示
        if (!AdStartupGate.isEnabled()) {
            return false
        }
        //广告虚拟数据开关测试
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_native"
            )
        ) {
            return true
        }
        AdGlobalConfig.getInstance().run {
            // Plain membership test on the bean's list, with no AdStartupGate-independent
            // fallback; a null bean or list yields false.
            return tgAdBean?.list?.contains(ME_SETTING_NATIVE_FLAG) ?: false
        }
    }

    /**
     * 设置原生广告
     */
    private fun showSettingNativeAd(): Boolean {

        // This check skips AdStartupGate, so the setting native slot depends only on the test
        // preference and the list flag.
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_native"
            )
        ) {
            return true
        }
        AdGlobalConfig.getInstance().run {
            return tgAdBean?.list?.contains(DEVICE_SETTING_NATIVE) ?: false
        }
    }

    /**
     * 启动统计和逻辑
     */
    fun startAd(
        activity: Activity, dl: DrawerLayout?,
        adLinearLayout: ViewGroup?, adLayout: ViewGroup?, adLogo: ViewGroup?, noAdText: NoAdTextView?
    ) {
        //广告虚拟数据开关测试
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_hot_open"
            )
        ) {
            // The test path performs the same view setup and load as the real path but skips
            // showSplashAd, so it works without a server config.
            TGLog.i(HOT_OPEN_SCREEN_AD, "loadHotSplash SplashActivity 热启动广告 测试广告")
            // Marks the global "hot_splash_ad" object true before loading, so other code can tell
            // a splash load is under way.
            TGApplicationBase.getInstance().putGlobalObject("hot_splash_ad", true)
            // Closes the drawer and shows the container with the app background before the load
            // fills it; the logo group stays hidden.
            dl?.closeDrawer(Gravity.START)
            adLinearLayout?.visibility = View.VISIBLE
            adLinearLayout?.setBackgroundResource(R.mipmap.content_app_bg)
            adLayout?.visibility = View.VISIBLE
            adLogo?.visibility = View.GONE
            loadSplashAdvert(activity, adLinearLayout, adLayout, adLogo, noAdText)
            return

        }
        // Decides between loading and tearing down; the app_status_ad value is only logged here,
        // not used in the decision.
        val showAppAd: Boolean = showSplashAd()
        TGLog.i(HOT_OPEN_SCREEN_AD, "loadHotSplash AdHelper showAppAd = $showAppAd")
        TGLog.i(
            HOT_OPEN_SCREEN_AD,
            "loadHotSplash adStatus = ${
                TGApplicationBase.getInstance().getGlobalObject("app_status_ad")
            }"
        )

        if (showAppAd) {
            TGLog.i(HOT_OPEN_SCREEN_AD, "loadHotSplash  loadSplashAdvert")
            //如果开启了广告才去执行加载广告的逻辑
            TGApplicationBase.getInstance().putGlobalObject("hot_splash_ad", true)
            dl?.closeDrawer(Gravity.START)
            adLinearLayout?.visibility = View.VISIBLE
            adLinearLayout?.setBackgroundResource(R.mipmap.content_app_bg)
            adLayout?.visibility = View.VISIBLE
            adLogo?.visibility = View.GONE
            loadSplashAdvert(activity, adLinearLayout, adLayout, adLogo, noAdText)
        } else {
            TGLog.i(HOT_OPEN_SCREEN_AD, "loadHotSplash adLinearLayout GONE hideOverlay")
            // Without an ad, the container is hidden and overlay 0 is dismissed, so the screen
            // does not stay covered.
            adLinearLayout?.visibility = View.GONE
            OverlayManager.getInstance(activity).hideOverlay(0)
        }
    }

    /**
     * 加载广告  冷启动和后台进入倒计时
     */
    private fun loadSplashAdvert(
        activity: Activity,
        container: ViewGroup?,
        containerParent: ViewGroup?,
        adLogo: ViewGroup?,
        noAdText: NoAdTextView?
    ) {
        try {
            // Any exception from the splash helper is logged and swallowed, so startAd returns
            // normally even when loading fails.
            splashHelper.loadAdvert(activity, container, containerParent, adLogo, noAdText)
        } catch (e: Exception) {
            TGLog.i(TAG, "preLoadAdvert error" + e.message)
        }
    }

    fun isAdReady(): Boolean {
        // A null result from the splash helper counts as not ready.
        return splashHelper.isAdReady() ?: false
    }

    fun isHotSplashEnable(activity: Activity): Boolean {
        // Checks run cheapest-first and each can veto. Order: the startup gate, then the activity
        // stack, then AdFilterHelper, then the test preference, then the server flag, the ad
        // switch and the show interval.
        if (!AdStartupGate.isEnabled()) {
            return false
        }
        
        val lastActivity = TGApplicationBase.getInstance().lastActivity
        val currentActivity = TGApplicationBase.getInstance().currentActivity
        TGLog.i(
            HOT_OPEN_SCREEN_AD,
            "isHotSplashEnable lastActivity = $lastActivity currentActivity = $currentActivity"
        )
        // When the previous activity was HotStartAdActivity, the request is refused for activities
        // rejected by isTGActivity, and while a HotStartAdActivity is still alive as the
        // requester, so no second ad screen is requested on top of a live one.
        lastActivity?.let {
            if (it is HotStartAdActivity) {
                if (!HotStartAdActivity.isTGActivity(activity)) {
                    return false
                }
                if (activity is HotStartAdActivity && !AppUtil.isActivityFinishingOrDestroyed(activity)) {
                    return false
                }
            }
        }

        // Placed before the test preference, so a blocked activity stays blocked even with the
        // test switch on.
        if (AdFilterHelper.isHotSplashBlocked(activity, HOT_OPEN_SCREEN_AD)) {
            return false
        }

        //广告虚拟数据开关测试
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "com.tg.app.SP_PRE_AD_ENABLE_hot_open"
            )
        ) {
            return true
        }

        var canShowAdFinal: Boolean
        val showAppAd: Boolean = showSplashAd()
        TGLog.i(HOT_OPEN_SCREEN_AD, "isHotSplashEnable AdHelper constainsAd showAppAd = $showAppAd")
        val adStatus = TGApplicationBase.getInstance().getGlobalObject("app_status_ad")
        TGLog.i(
            HOT_OPEN_SCREEN_AD,
            "isHotSplashEnable APP_STATUS_AD  = ${if (adStatus == 1) "background" else "front"}"
        )
        if (showAppAd) {
            TGLog.i(
                HOT_OPEN_SCREEN_AD,
                "isHotSplashEnable isAdSwitch = ${
                    (AdGlobalConfig.getInstance().isAdSwitch("b65d4c4d63f145")).toString() + "}"
                }"
            )
            // With the switch for "b65d4c4d63f145" off, the answer is false no matter how long ago
            // the last hot ad was shown.
            if (!AdGlobalConfig.getInstance().isAdSwitch("b65d4c4d63f145")) {
                canShowAdFinal = false
            } else {
                val lastTimes =
                    PreferenceUtil.getLong(activity, AdHelper.HOT_SPLASH_AD_SHOW_TIME)
                // Elapsed time since the stored last-show time. Example: interval 30000 ms, last
                // shown 20000 ms ago gives false; 40000 ms ago gives true. A stored 0 makes the
                // elapsed time the full epoch value, far above any interval.
                val curTimes = System.currentTimeMillis() - lastTimes
                val lastTimeDate = DateUtil.millis2Date(lastTimes)
                val interval = AdGlobalConfig.getInstance().getShowInterval("b65d4c4d63f145")
                canShowAdFinal = curTimes >= AdGlobalConfig.getInstance()
                    .getShowInterval("b65d4c4d63f145")

                TGLog.i(
                    HOT_OPEN_SCREEN_AD,
                    "isHotSplashEnable lastTimes: $lastTimeDate times: $curTimes interval: $interval,canShowHotAd = $canShowAdFinal"
                )
                // Returns the same value canShowAdFinal already holds, skipping the final log
                // line.
                if (curTimes >= AdGlobalConfig.getInstance().getShowInterval("b65d4c4d63f145")) {
                    return true
                }
            }
        } else {
            canShowAdFinal = false
        }
        TGLog.i(HOT_OPEN_SCREEN_AD, "isHotSplashEnable canShowAdFinal =$canShowAdFinal")
        return canShowAdFinal
    }

    fun getColdSplashAdvertShownTime(): Long {
        // Each getter passes a fixed key to AdvertConfig. The hot splash and hot interstitial
        // getters share "b65d4c4d63f145", the key the hot checks above also use.
        return AdvertConfig.getNextSplashAdvertShownTime("b65d4c4c46b807")
    }

    fun getHotSplashAdvertShownTime(): Long {
        return AdvertConfig.getNextSplashAdvertShownTime("b65d4c4d63f145")
    }

    fun getMessageListNativeAdvertShownTime(): Long {
        return AdvertConfig.getNextNativeAdvertShownTime("b674176eb57fd7")
    }

    fun getDeviceListNativeAdvertShownTime(): Long {
        return AdvertConfig.getNextNativeAdvertShownTime("b67417670a1f9e")
    }

    fun getDeviceListInterstitialAdvertShownTime(): Long {
        return AdvertConfig.getNextInterstitialAdvertShownTime("b67a5d58579532")
    }

    fun getHotInterstitialShownTime(): Long {
        return AdvertConfig.getNextInterstitialAdvertShownTime("b65d4c4d63f145")
    }

    fun getDeviceListNativeAd(): TGNativeAdBean? {
        // These getters return whatever ad the matching helper currently holds, or null; they
        // never trigger a load.
        return deviceListNativeAdHelper.getNativeAd()
    }

    fun getMePageNativeAd(): TGNativeAdBean? {
        return mePageNativeAdHelper.getNativeAd()
    }

    fun getSettingNativeAd(): TGNativeAdBean? {
        return settingNativeAdHelper.getNativeAd()
    }

    fun loadHotScreenAdDirect(activity: Activity?, reLoadAd: Boolean) {
        // Preloading happens only when all four hold: the gate is on, activity is non-null, the
        // hot flag is present, and the switch is on. Otherwise the call does nothing. reLoadAd is
        // passed through unchanged.
        if (AdStartupGate.isEnabled()) {
            val showAppAd = showSplashAd()
            TGLog.i(
                TAG,
                "TGAdvertLog_HOT_OPEN_SCREEN_AD loadHotScreenAdDirect showAppAd = $showAppAd , reLoadAd = $reLoadAd"
            )
            if (activity != null && showAppAd && AdGlobalConfig.getInstance().isAdSwitch("b65d4c4d63f145")) {
                TGLog.i(TAG, "TGAdvertLog_HOT_OPEN_SCREEN_AD loadHotScreenAdDirect ")
                hotAdHelper.preLoadAdvert(activity, reLoadAd)
            }
        }
    }

    fun preLoadInterstitialAd(activity: Activity, from: String) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        // A finishing or destroyed activity is skipped, because the preload helper would keep a
        // dead activity.
        if (AppUtil.isActivityFinishingOrDestroyed(activity)) {
            return
        }
        try {
            preLoadInterstitialAd.preLoadAdvert(activity, from)
        } catch (e: Exception) {
            TGLog.i(TAG, "preLoadAdvert error" + e.message)
        }
    }
    fun closeBannerAdvert() {
        // Closes the ad before detaching, so closeAdvert still has the activity it may need.
        bannerAdHelper?.apply {
            closeAdvert()
            detachActivity()
        }
    }

    fun loadBannerAd(
        activity: Activity, adLayout: ViewGroup?, adLogo: ViewGroup?
    ) {
        val showAppAd = showAppBannerAd()
        TGLog.i(
            TAG,
            "loadAdvert BannerAdHelper showBannerAd = $showBannerAd showAppBannerAd = $showAppAd container = $adLayout containerParent = $adLogo"
        )
        // All three must hold. Otherwise only the logo group is hidden, and the container keeps
        // its current state.
        if (showBannerAd && showAppAd && AdGlobalConfig.getInstance()
                .isAdSwitch("b65f10c7c6a7aa")
        ) {
            bannerAdHelper?.loadAdvert(activity, adLayout, adLogo)
        } else {
            adLogo?.gone()
        }
    }

    fun showBannerAd(show: Boolean) {
        // Stored first so later loadBannerAd calls honour it, then forwarded so an already loaded
        // banner follows it too.
        showBannerAd = show
        bannerAdHelper?.showBannerAd(show)
    }

    fun isHomeBannerEnabled(): Boolean {
        if (!AdStartupGate.isEnabled()) {
            return false
        }
        // Also requires AdvertManager.advertEnable but ignores the showBannerAd field, so it can
        // be true while loadBannerAd would skip loading.
        return AdvertManager.advertEnable
                && showAppBannerAd()
                && AdGlobalConfig.getInstance().isAdSwitch("b65f10c7c6a7aa")
    }

    fun releaseHomeBanner(owner: Activity) {
        bannerAdHelper?.release(owner)
    }

    @Synchronized
    fun isInterstitialAdLoading(): Boolean {
        return interstitialAdLoading
    }

    @Synchronized
    fun resetInterstitialAdLoading() {
        resetInterstitialAdLoading("")
    }

    @Synchronized
    fun resetInterstitialAdLoading(reason: String) {
        if (interstitialAdLoading) {
            TGLog.i(
                TAG,
                "INTERSTITIAL_AD isInterstitialAdLoading = false, reason = $reason"
            )
        }
        // Cleared unconditionally; the log line appears only when the flag was actually true.
        interstitialAdLoading = false
    }

    fun loadInterstitialAd(
        activity: Activity, adLayout: ViewGroup?,
        adParent: ViewGroup?,
        adLogo: ViewGroup?
    ) {
        // Overload with no show listener.
        loadInterstitialAd(activity, adLayout, adParent, adLogo, null)
    }

    fun loadInterstitialAd(
        activity: Activity,
        adLayout: ViewGroup?,
        adParent: ViewGroup?,
        adLogo: ViewGroup?,
        listener: AdShowListener?
    ) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        // Claims the slot atomically. A call that arrives while a load is running returns here,
        // and its listener is not registered.
        if (!startInterstitialAdLoading("loadInterstitialAd")) {
            return
        }
        try {
            // The listener is registered before loading, so callbacks fired during loadAdvert
            // reach it.
            homeInterstitialAd.addShowListener(listener)
            TGLog.i(
                "isInterstitialAdLoadingTrack", "AdHelper.loadInterstitialAd, activity=$activity" +
                        ", containerParent=${adLayout}, container=${adParent}, adLogo=${adLogo}" +
                        ", listener=${listener}, isInterstitialAdLoading=${interstitialAdLoading}" +
                        ", helper=${homeInterstitialAd.hashCode()}"
            )
            // On success the flag stays set until resetInterstitialAdLoading or
            // closeInterstitialAdvert is called.
            homeInterstitialAd.loadAdvert(activity, adLayout, adParent, adLogo)
        } catch (e: Exception) {
            // A thrown load releases the slot, so the next load attempt is not blocked forever.
            resetInterstitialAdLoading("loadInterstitialAd error")
            TGLog.i(TAG, "preLoadAdvert error" + e.message)
        }
    }

    @Synchronized
    private fun startInterstitialAdLoading(reason: String): Boolean {
        // Test-and-set under the instance monitor, shared with the reset methods, so two callers
        // cannot both claim the slot.
        if (interstitialAdLoading) {
            TGLog.i(
                TAG,
                "INTERSTITIAL_AD isInterstitialAdLoading already true, reason = $reason"
            )
            return false
        }
        interstitialAdLoading = true
        TGLog.i(
            TAG,
            "INTERSTITIAL_AD isInterstitialAdLoading = true, reason = $reason"
        )
        return true
    }

    fun removeAdvertEventCallback(callback: TGAdvertEventCallback?) {
        deviceListNativeAdHelper?.removeAdvertEventCallback(callback)
    }

    fun onlyOneLeft(callback: TGAdvertEventCallback?) {
        deviceListNativeAdHelper?.onlyOneLeft(callback)
    }

    fun addShowListener(listener: AdShowListener?) {
        homeInterstitialAd.addShowListener(listener)
        // The home helper also receives null; the preload helper only receives real listeners.
        if (listener == null) return
        preLoadInterstitialAd?.addShowListener(listener)
    }

    fun loadDeviceListNativeAd(
        context: Activity,
        callback: TGAdvertEventCallback?,
        reloadCount: Int,
        changeAd: Boolean
    ) {
        // Skips loading until the close interval for the device list native slot has passed;
        // showDeviceListNativeAd is not consulted here.
        if (!NativeAdHelper.showAdItemFromInterval(context, "b67417670a1f9e")) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "skip loadDeviceListNativeAd because close interval has not elapsed")
            return
        }
        deviceListNativeAdHelper?.loadAdvert(context, callback, reloadCount, changeAd)
    }

    fun showDeviceListNativeAdvert(
        context: Context,
        nativeAd: TGNativeAdBean,
        atNativeView: TGNativeView,
        selfView: View
    ) {
        // Width is the screen width minus 40 dp, and height follows 16:9 with integer division.
        // Example: a 1080 px screen at density 3 gives 1080 − 120 = 960 wide and 960 × 9 / 16 =
        // 540 high.
        val adWidth = ScreenUtils.getScreenWidth() - DimenUtil.dp2px(
            TGApplicationBase.getApplication(),
            40f
        )
        val adHeight = adWidth * 9 / 16
        TGLog.d(
            "TGAdvertLog_NativeAdHelper",
            "showDeviceListNativeAdvert width = $adWidth, height = $adHeight"
        )
        // Express ads size themselves, so only their height becomes WRAP_CONTENT; the width stays
        // fixed.
        val height = if (nativeAd.isNativeExpress) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            adHeight
        }
        deviceListNativeAdHelper?.showNativeAd(
            context, nativeAd,
            atNativeView, selfView, adWidth, height,
            AdShowMode.AD_MODE_BIG, com.ixdevex.icam.feat.advert.AdType.DEVICE_LIST_NATIVE
        )
    }

    fun loadSettingNativeAd(
        context: Activity,
        callback: TGAdvertEventCallback?,
        reloadCount: Int,
        changeAd: Boolean
    ) {
        // Loads only when showSettingNativeAd allows it, which is the one gate that skips
        // AdStartupGate.
        if (!showSettingNativeAd()) {
            return
        }
        settingNativeAdHelper?.loadAdvert(context, callback, reloadCount, changeAd)
    }

    fun showSettingNativeAd(
        context: Context, tgNativeAdBean: TGNativeAdBean?,
        atNativeView: TGNativeView, selfView: View
    ) {
        // The setting slot uses a fixed 125 × 70 dp size in small mode, independent of screen
        // width.
        val adWidth = DimenUtil.dp2px(TGApplicationBase.getApplication(), 125f)
        val adHeight = DimenUtil.dp2px(TGApplicationBase.getApplication(), 70f)
        settingNativeAdHelper?.showNativeAd(
            context, tgNativeAdBean, atNativeView, selfView,
            adWidth, adHeight, AdShowMode.AD_MODE_SMALL, com.ixdevex.icam.feat.advert.AdType.SETTING_NATIVE
        )
    }

    fun loadMePageNativeAd(
        context: Activity,
        callback: TGAdvertEventCallback?,
        reloadCount: Int,
        changeAd: Boolean
    ) {
        // Gated by showMePageNativeAd, including the startup gate and the test preference.
        if (!showMePageNativeAd()) {
            return
        }
        mePageNativeAdHelper?.loadAdvert(context, callback, reloadCount, changeAd)
    }

    fun showMePageNativeAdvert(
        context: Context, tgNativeAdBean: TGNativeAdBean?,
        atNativeView: TGNativeView, selfView: View, adWidth: Int, adHeight: Int
    ) {
        // Unlike the device list slot, the caller supplies the me-page size.
        mePageNativeAdHelper?.showNativeAd(
            context, tgNativeAdBean, atNativeView, selfView,
            adWidth, adHeight, AdShowMode.AD_MODE_BIG, com.ixdevex.icam.feat.advert.AdType.MY_NATIVE
        )
    }

    /**
     * 关闭广告
     */
    fun closeSplashAdvert() {
        // Closes the splash through closeFinal with true.
        splashHelper.closeFinal(true)
    }

    fun closeInterstitialAdvert() {
        // The loading flag is cleared before closing, so a following loadInterstitialAd can claim
        // the slot again.
        resetInterstitialAdLoading("closeInterstitialAdvert")
        homeInterstitialAd?.closeAdvert()
    }

    /**
     *  显示广告
     *  @param container 广告容器界面
     */
    fun showAdvert(container: ViewGroup) {
        splashHelper.showAdvert(container)
    }

    fun hotAdShowing(showing : Boolean) {
        // Tells the hot ad helper whether its ad is currently on screen.
        hotAdHelper?.hotAdShowing(showing)
    }

    private fun handleNonColdLoad(
        isHotLoad: Boolean,
        current: Activity?,
        lastActivity: Activity?,
        clearTime: Long? = null
    ) : Boolean {
        TGLog.i(TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 是否热启动 = $isHotLoad ")
        var showNewUserAd = false
        // Hot starts take the once-per-flag path in handleHotLoadScenario; the rest of this method
        // handles returning to the list page.
        if (isHotLoad) {
            return handleHotLoadScenario(isHotLoad = true)
        } else {
            /**
             * 其他页面返回列表页是否显示插屏广告
             */
            AdGlobalConfig.getInstance().tgAdBean?.let {
                showNewUserAd =
                    it.anyShow(AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG)
            }

            // Coming from or going to CameraViewActivity counts as a reason to show, even when the
            // anyShow flag is off.
            val isFromLiveActivity =
                current is CameraViewActivity || lastActivity is CameraViewActivity
            TGLog.i(
                TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 其他页面返回列表页是否显示插屏广告 " +
                        "anyShow= $showNewUserAd ，isFromLiveActivity = $isFromLiveActivity"
            )
            // When neither reason holds, the result is false and the interval is not read.
            if (showNewUserAd || isFromLiveActivity) {
                val time = PreferenceUtil.getLong(
                    TGApplicationBase.getApplicationContext(),
                    AdHelper.INTERSTITIAL_AD_SHOW_TIME
                )
                val interval = AdGlobalConfig.getInstance()
                    .getShowInterval("b67a5d58579532")
                Log.i(
                    TAG,
                    "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 插屏广告时间间隔restrictedTime = $interval"
                )
                // A supplied clearTime replaces the real elapsed time. Example: interval 60000
                // with clearTime 0 gives false; a stored time 90000 ms ago gives diff 90000, which
                // passes.
                val diff = clearTime ?: (System.currentTimeMillis() - time)
                showNewUserAd = if (diff >= interval) {
                    if (showNewUserAd) {
                        Log.i(
                            TAG,
                            "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 插屏广告时间间隔interval已到，anyShow=true"
                        )
                        true
                    } else {
                        // When only the camera-view reason holds, the ad shows only if the
                        // preloaded interstitial is already ready.
                        val adReady = preLoadInterstitialAd.isAdReady()
                        Log.i(
                            TAG,
                            "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 插屏广告时间间隔interval已到 " +
                                    "是否显示广告 preLoadInterstitialAd.isAdReady() = $adReady"
                        )
                        adReady
                    }
                } else {
                    Log.i(
                        TAG,
                        "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 插屏广告时间间隔interval未到 不显示显示广告 "
                    )
                    false
                }
            }
        }
        return showNewUserAd
    }

    fun setAd(localTGAdBean: TGAdBean?) {
        // Sets the bean in memory only; nothing is written to storage, unlike clearAdBean.
        AdGlobalConfig.getInstance().tgAdBean = localTGAdBean
    }

    fun clearAdBean() {
        // Nulls the bean and persists that, so the next initAdConfig has nothing to restore from
        // this key.
        AdGlobalConfig.getInstance().tgAdBean = null
        saveAdObject("clearAdBean")
    }

    fun getAd(): TGAdBean? {
        return AdGlobalConfig.getInstance().tgAdBean
    }

    fun registerSplashAdListener(listener: OnSplashAdListener) {
        splashHelper.registerSplashAdListener(listener)
    }

    fun unRegisterSplashAdListener() {
        splashHelper.unRegisterSplashAdListener()
    }

    fun appAdConfigDevice(deviceId: String?, appConfigListener: TGGlobalConfigHelper.AppConfigListener?) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        // A blank id is rejected, because the cache key and the request both need a device.
        if (deviceId.isNullOrBlank()) {
            TGLog.i(TAG, "appAdConfigDevice skip, uuid is empty")
            return
        }

        TGLog.i(TAG, "Http stackTraceString")
        val context = TGApplicationBase.getApplicationContext()
        val params = HashMap<String, String>()
        params["uuid"] = deviceId
        params["country_code"] = LanguageUtils.getCountry(context)

        try {
            // post takes a callback, so the try catches only errors thrown while building or
            // sending the request, not failures reported later in the callback.
            Http.create()
                .path("/app/system/ad/device")
                .params(params)
                .post { response ->
                    if (response.isSuccess) {
                        val tgAdBean = response.parse(TGAdBean::class.java)
                        if (tgAdBean != null) {
                            TGLog.i(TAG, "TGAdBean parse token:$tgAdBean")
                            // A parsed bean is cached for the device before the listener runs.
                            // Parse failures and error responses only log, and the listener is not
                            // called.
                            saveDeviceAdObject(deviceId, tgAdBean)
                            appConfigListener?.onSuccess(tgAdBean)
                        } else {
                            TGLog.i(TAG, "TGAdBean parse error")
                        }
                    } else {
                        val code = response.code
                        val message = response.message
                        TGLog.i(TAG, "code:$code message = $message")
                    }
                }
        } catch (e: Exception) {
            TGLog.i(TAG, "Http stackTraceString:" + Log.getStackTraceString(e))
        }
    }

    fun appAdConfig(appConfigListener: TGGlobalConfigHelper.AppConfigListener?) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        val context = TGApplicationBase.getApplicationContext()
        val platformName = AdGlobalConfig.getInstance().platformName()
        val params = HashMap<String, String>()
        params["country_code"] = LanguageUtils.getCountry(context)

        try {
            // On success the global bean is replaced and persisted. A parse failure clears and
            // persists null. An error response is only reported, and the previous bean is kept.
            Http.create()
                .path("/app/system/ad")
                .params(params)
                .post {
                    AdDiagnosticReporter.requestAppAdConfig = true
                    if (it.isSuccess) {
                        val tgAdBean = it.parse(TGAdBean::class.java)
                        if (tgAdBean != null) {
                            TGLog.i(TAG, "TGAdBean parse token:$tgAdBean")
                            AdGlobalConfig.getInstance().tgAdBean = tgAdBean
                            saveAdObject("appAdConfig2")
                            val hasAdItem = tgAdBean.list?.isNotEmpty() == true
                            if (hasAdItem) {
                                AdDiagnosticReporter.report(context)
                            } else {
                                // getAdJson reads what saveAdObject just wrote, so the report
                                // carries the newly received config.
                                AdDiagnosticReporter.reportSystemAdEmpty(
                                    context,
                                    platformName,
                                    TGAdvertConfig.getAdJson(context, "iCam365_app_ad_config"),
                                    "ad config list empty"
                                )
                            }
                            if (appConfigListener != null) {
                                // The listener gets the global bean, which is the same object
                                // assigned a few lines above.
                                appConfigListener.onSuccess(AdGlobalConfig.getInstance().tgAdBean)
                            }
                        } else {
                            TGLog.i(TAG, "TGAdBean parse error")
                            AdDiagnosticReporter.reportSystemAdEmpty(
                                context,
                                platformName,
                                TGAdvertConfig.getAdJson(context, "iCam365_app_ad_config"),
                                "app ad config parse empty"
                            )
                            // Unlike an error response, an unreadable success wipes the stored
                            // config too.
                            clearAdBean()
                        }
                    } else {
                        TGLog.i(TAG, "code:" + it.code + " message = " + it.message)
                        AdDiagnosticReporter.reportSystemAdFailure(
                            context,
                            platformName,
                            it.code ?: -1,
                            it.message ?: ""
                        )
                    }
                    AdDiagnosticReporter.requestAppAdConfig = true
                    TGLog.i(TAG, "requestAppAdConfig=" + AdDiagnosticReporter.requestAppAdConfig)
                }
        } catch (e: Exception) {
            TGLog.i(TAG, "Http stackTraceString:" + Log.getStackTraceString(e))
            AdDiagnosticReporter.reportSystemAdFailure(
                context,
                platformName,
                -1,
                e.message ?: ""
            )
            // The flag is set on the exception path as well, so it ends true however the request
            // ends.
            AdDiagnosticReporter.requestAppAdConfig = true
            TGLog.i(TAG, "requestAppAdConfig=" + AdDiagnosticReporter.requestAppAdConfig)
        }

    }

    fun attachActivity(activity: Activity) {
        // Attaches every helper, including both interstitial helpers; attachCommonAdActivity skips
        // those two.
        splashHelper?.attachActivity(activity)
        hotAdHelper?.attachActivity(activity)
        preLoadInterstitialAd?.attachActivity(activity)
        homeInterstitialAd?.attachActivity(activity)
        bannerAdHelper?.attachActivity(activity)
    }

    fun deviceListInterstitialAdShowing(showing: Boolean) {
        preLoadInterstitialAd?.interstitialAdShowing(showing)
    }

    fun detachHomeInterstitialActivity(owner: Activity) {
        homeInterstitialAd?.detachActivity(owner)
        preLoadInterstitialAd?.detachActivity(owner)
        // The hot helper has no detach call here. Its activity field is cleared only when it holds
        // this exact owner, compared by identity.
        if (hotAdHelper.activity === owner) {
            hotAdHelper.activity = null
        }
    }

    fun isInterstitialAdClose(): Boolean =
        homeInterstitialAd.isAdClose

    /**
     * JvmOverloads also generates a Java overload without clearTime. Checks run in a fixed order,
     * and the first decisive one returns.
     */
    @JvmOverloads
    fun showInterstitialAdvert(
        isHotLoad: Boolean,
        isOnResume: Boolean,
        clearTime: Long? = null
    ) : Boolean {

        var current : Activity? = TGApplicationBase.getInstance().currentActivity
        var lastActivity : Activity? = TGApplicationBase.getInstance().lastActivity
        var isWebBaseShowing = (current is WebBaseActivity
                && !AppUtil.isActivityFinishingOrDestroyed(current))
        // An open WebBaseActivity blocks the ad unless the call comes from a resume.
        if (!isOnResume && isWebBaseShowing) {
            TGLog.i(TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 当前是WebBaseActivity页面，不显示插屏广告")
            return false
        }
        /**
         * 广告开关测试
         */
        val hasRewardAdEnabled = PreferenceUtil.getBoolean(
            TGApplicationBase.getApplication(),
            "com.tg.app.SP_PRE_AD_ENABLE_chapin"
        )
        TGLog.i(
            TAG,
            "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION isAdEnabled = $hasRewardAdEnabled preloadAd = $isOnResume"
        )
        // The test preference forces true after the web page check but before any config check.
        if (hasRewardAdEnabled) {
            return true
        }

        /**
         * AD里是否包含插屏广告
         */
        val containsAD = isContainInterstitialAdConfig()
        TGLog.i(TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION containsAD = $containsAD")
        // Without the device list interstitial flag in the bean, no later path can show an ad.
        if (!containsAD) {
            return false
        }

        /**
         * 是否是回显启动
         */
        if (isOnResume) {
            val liveLoadShow = AdGlobalConfig.getInstance().tgAdBean
                ?.liveLoadShow(AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG) ?: false
            TGLog.i(TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION liveLoadShow = $liveLoadShow")
            return liveLoadShow
        }
        if (clearTime != null) {
            // A negative clearTime is raised to 0. lastActivity is passed as null, so only the
            // current activity counts toward the camera-view reason, and the activity-name and
            // launcher checks are skipped.
            return handleNonColdLoad(false, current, null, clearTime.coerceAtLeast(0))
        }
        /**
         * 前一个是广告activity 或者登陆页 以及启动页 不跳转广告页
         */
        if (current != null && lastActivity != null) {
            TGLog.i(
                TAG,
                "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION onResume: currentActivity = " +
                        "${current.javaClass.simpleName}, lastActivity = ${lastActivity.javaClass.simpleName}"
            )
            // Substring match on the simple class name; for example, HotStartAdActivity contains
            // "AdActivity" and blocks the ad.
            if (lastActivity.javaClass.simpleName.contains("AdActivity")) {
                TGLog.i(TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 上个插屏广告被关闭，不显示插屏广告")
                return false
            }
            if (lastActivity.javaClass.simpleName.contains("LoginActivity")) {
                TGLog.i(TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 登陆页或者启动页，不显示插屏广告")
                return false
            }
        }
        // A launcher on either side counts as a cold start and uses coldLoadShow; a null bean
        // defaults to true.
        if ((lastActivity is ILauncher) || (current is ILauncher)) {
            val isColdLoadShow = AdGlobalConfig.getInstance().tgAdBean
                ?.coldLoadShow(AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG) ?: true
            TGLog.i(TAG, "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 当前是冷启动 是否显示插屏广告= $isColdLoadShow")
            return isColdLoadShow
        }

        return handleNonColdLoad(isHotLoad, current, lastActivity)
    }

    /**
     * With no stored show time (a value of 0 or less) the result is true. Otherwise the ad needs
     * the refresh time to have passed and a random draw to hit.
     */
    private fun handleHotMode() : Boolean {
        var newUsers = true
        val time = PreferenceUtil.getLong(
            TGApplicationBase.getApplicationContext(),
            AdHelper.INTERSTITIAL_AD_SHOW_TIME
        )
        if (time > 0) {
            val restrictedTime =
                AdGlobalConfig.getInstance().tgAdBean?.adRefreshTime(AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG)
                    ?: 0
            // A missing or zero refresh time falls back to 10000 ms, and a missing or zero rate
            // falls back to 100 percent.
            val restrictedTimeFinal = restrictedTime.takeIf { it != 0 } ?: 10000
            val adRefreshRate =
                AdGlobalConfig.getInstance().tgAdBean?.adRefreshRate(
                    AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG
                ) ?: 0
            val adRefreshRateFinal = adRefreshRate.takeIf { it != 0 } ?: 100
            val elapsed = System.currentTimeMillis() - time
            TGLog.i(
                TAG,
                "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION handleHotMode " +
                        "超时是否超过刷新时间 = ${elapsed >= restrictedTimeFinal}"
            )
            // Example: refresh time 10000 ms, rate 30, last show 15000 ms ago gives about a 30
            // percent chance of true; 5000 ms ago gives false.
            newUsers = if (elapsed >= restrictedTimeFinal) {
                val localValue = isEventLikely(adRefreshRateFinal)
                TGLog.i(
                    TAG,
                    "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION handleHotMode 超时是否命中概率 = $localValue"
                )
                localValue
            } else {
                false
            }
        }
        return newUsers
    }


    private fun handleLiveActivityScenario(): Boolean {
        var newUsers = false
        // A null bean makes the first-show case default to true.
        val liveLoadShow = AdGlobalConfig.getInstance().tgAdBean?.liveLoadShow(AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG)
            ?: true
        val time = PreferenceUtil.getLong(
            TGApplicationBase.getApplicationContext(),
            AdHelper.INTERSTITIAL_AD_SHOW_TIME
        )
        if (time > 0) {
            val restrictedTime =
                AdGlobalConfig.getInstance().tgAdBean?.adRefreshTime(AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG)
                    ?: 0
            val restrictedTimeFinal = restrictedTime.takeIf { it != 0 } ?: 10000
            // With a stored time, the result is only whether the refresh time, 10000 ms by
            // default, has passed.
            newUsers = (System.currentTimeMillis() - time) >= restrictedTimeFinal
            TGLog.i(
                TAG,
                "$INTERSTITIAL_AD  $INTERSTITIAL_AD_CONDITION handleLiveActivityScenario " +
                        "超时是否超过刷新时间 = $newUsers"
            )
            if (newUsers) {
                val localValue = true
                TGLog.i(
                    TAG,
                    "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION handleLiveActivityScenario " +
                            "超时是否命中概率 = $localValue"
                )
                newUsers = localValue
            }
        } else {
            TGLog.i(
                TAG,
                "$INTERSTITIAL_AD  $INTERSTITIAL_AD_CONDITION handleLiveActivityScenario 上次没有展示时间 " +
                        "showAd =$liveLoadShow"
            )
            // With no stored show time, the liveLoadShow flag decides.
            newUsers = liveLoadShow
        }
        return newUsers
    }

    private fun handleHotLoadScenario(isHotLoad: Boolean): Boolean {
        var showNewUserAd = false
        if (isHotLoad) {
            // Once this preference is true every later hot start returns false, and nothing in
            // this class sets it back to false.
            val hasLoaded = PreferenceUtil.getBoolean(
                TGApplicationBase.getApplicationContext(),
                "hot_start_interstitial_ad_show",
                false
            )
            showNewUserAd = if (!hasLoaded) {
                val showAdByConfig = AdGlobalConfig.getInstance().tgAdBean?.hotInterstitialShow(
                    AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG
                )
                // A null bean or flag defaults to showing.
                showAdByConfig ?: true
            } else {
                false
            }
            TGLog.i(
                TAG,
                "$INTERSTITIAL_AD $INTERSTITIAL_AD_CONDITION 热启动是否需要显示插屏广告 = $showNewUserAd ," +
                        "是否热启加载过 = $hasLoaded"
            )
            // Even with the config allowing it, handleHotMode's interval and random draw can still
            // veto.
            if (showNewUserAd) {
                val handledTime = handleHotMode()
                showNewUserAd = handledTime
            }
            if (showNewUserAd) {
                // Recorded only when the ad will actually be shown, so a vetoed hot start leaves a
                // later one eligible.
                PreferenceUtil.setBoolean(
                    TGApplicationBase.getApplicationContext(),
                    "hot_start_interstitial_ad_show",
                    true
                )
            }
        }
        return showNewUserAd
    }

    private fun isEventLikely(percent: Int): Boolean {
        val random = Random().nextDouble()  // Generate a random number between 0 and 1
        // Example: percent 0 is never true, percent 100 or more is always true, since nextDouble
        // is below 1.0.
        val probability = percent / 100.0  // Convert the percentage to a probability
        return random < probability  // Return true if the random number is less than the probability
    }

    private fun isContainInterstitialAdConfig(): Boolean {
        // A null bean counts as no interstitial config.
        return AdGlobalConfig.getInstance().tgAdBean?.isContainAd(AdHelper.APP_DEVICE_LIST_INTERSTITIAL_FLAG)
            ?: false
    }

    /**
     * Defaults to the device list bottom native flag; a null bean gives false.
     */
    fun isShowAdOnce(adType: String = DEVICE_LIST_BOTTOM_NATIVE) : Boolean =
        AdGlobalConfig.getInstance().tgAdBean?.showOnce(adType) ?: false


}
