/*
 * Decides whether the "device_list_interstitial" slot may show an interstitial ad and hands
 * loading and preloading to two helper objects. Ad config is fetched from the server (or built
 * from inline JSON), stored in the global AdGlobalConfig bean and persisted. Pages record when
 * they were hidden in PageReturnState objects: one for the device list and a weak map keyed by
 * activity for mid pages. On return, showInterstitialAdvertInternal routes to the cold-start,
 * hot-start, page-return or Flutter checks, which read the slot's switches, refresh time and
 * refresh rate. A single loading flag allows one load at a time until it is reset or the ad is
 * closed.
 */
package com.tg.app.helper

import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.google.gson.Gson
import com.ixdevex.icam.feat.advert.AdShowListener
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.request.Http
import com.tg.ad.core.common.AdStartupGate
import com.tg.app.activity.base.WebBaseActivity
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.business.ILauncher
import com.tg.icam.appcommon.android.AppUtil
import com.tg.icam.appcommon.android.LanguageUtils
import com.tg.icam.appcommon.android.TGLog
import com.tg.icam.core.feat.advert.AdDiagnosticReporter
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdBean
import com.tg.icam.core.feat.advert.TGAdvertConfig
import java.util.Random
import java.util.WeakHashMap

/**
 * Singleton: the private constructor leaves the companion's instance as the only object, so all
 * state below is app-wide.
 */
class OtherAppAdHelper private constructor() {
    /**
     * The last dialog opened by showDebugAdErrorDialog, kept so it can be dismissed before a new
     * one is shown.
     */
    private var debugAdReasonDialog: AlertDialog? = null

    /**
     * Set by markColdStartPending and cleared only in the cold-start branch of
     * showInterstitialAdvertInternal; while true, the Flutter, ad-page, login and page-return
     * checks are all bypassed.
     */
    @Volatile
    private var coldStartPending: Boolean = false

    /**
     * When false, onDeviceListPageHidden ignores device-list hides, so no return timer starts.
     */
    @Volatile
    private var deviceListPageVisible: Boolean = false

    private val interstitialAdHelper = OtherAppInterstitialAdHelper()

    private val preLoadInterstitialAdHelper = OtherAppPreLoadInterstitialAdHelper()

    /**
     * Weak keys let a destroyed activity's timer be collected; every access locks the map itself,
     * and nested state locks are always taken after it.
     */
    private val midPageReturnStates = WeakHashMap<Activity, PageReturnState>()

    /**
     * Timer used for the device list page, which calls the show path with a null activity.
     */
    private val deviceListReturnState = PageReturnState()

    /**
     * Reads and writes the shared AdGlobalConfig bean; setting it does not persist anything, so
     * callers follow with saveAdObject.
     */
    var ad: TGAdBean?
        get() {
            return AdGlobalConfig.getInstance().tgAdBean
        }
        set(value) {
            AdGlobalConfig.getInstance().tgAdBean = value
        }

    val isColdStartPending: Boolean
        get() = coldStartPending

    val isDeviceListPageVisible: Boolean
        get() = deviceListPageVisible

    /**
     * Changed only by startInterstitialAdLoading and resetInterstitialAdLoading, which both lock
     * this object.
     */
    @Volatile
    private var interstitialAdLoading: Boolean = false

    val isInterstitialAdLoading: Boolean
        @Synchronized get() = interstitialAdLoading


    /**
     * Returns true when a page return should show an ad. In the normal path it consumes the
     * pending flag under the state's lock, so one hide yields at most one evaluation. Example:
     * hidden at 100000, now 125000, refresh time 20000 gives 25000 elapsed, so the interval is
     * reached; refresh rate 50 then gives a 50% chance. A null state becomes a fresh one whose
     * pending flag is false, so without an override it returns false.
     */
    private fun canShowByPageReturn(
        state: PageReturnState?,
        page: String,
        lastActivity: String,
        elapsedOverrideMs: Long? = null
    ): Boolean {
        val targetState = state ?: PageReturnState()
        // With an override, the caller-supplied elapsed time is used directly and no state is read
        // or consumed.
        val hiddenAt = if (elapsedOverrideMs != null) {
            0L
        } else {
            synchronized(targetState) {
                if (!targetState.pendingEvaluation || targetState.hiddenAtElapsedMs <= 0L) {
                    // This returns from canShowByPageReturn itself, not just from the synchronized
                    // block.
                    return false
                }
                targetState.pendingEvaluation = false
                targetState.hiddenAtElapsedMs
            }
        }
        val adBean = ad
        val spaceAdBean = adBean?.hashMap?.get(APP_DEVICE_LIST_INTERSTITIAL_FLAG)
        val anyShow = adBean?.anyShow(APP_DEVICE_LIST_INTERSTITIAL_FLAG) ?: false
        // A missing refresh time becomes 0 and a negative one is clamped to 0, so any elapsed time
        // reaches the interval.
        val refreshTime = adBean?.adRefreshTime(APP_DEVICE_LIST_INTERSTITIAL_FLAG)
            ?.coerceAtLeast(0) ?: 0
        val refreshRate =
            (spaceAdBean?.refreshRate ?: 100).coerceIn(0, 100)
        val elapsedMs = elapsedOverrideMs ?: (SystemClock.elapsedRealtime() - hiddenAt)
        val intervalReached = elapsedMs >= refreshTime
        TGLog.i(
            TAG,
            "页面返回插屏判断 page=$page, lastActivity=$lastActivity, anyShow=$anyShow, elapsedMs=$elapsedMs, refreshTimeMs=$refreshTime, intervalReached=$intervalReached, refreshRate=$refreshRate"
        )
        if (!anyShow) {
            showDebugAdBlockReason("anyShow关闭")
            return false
        }
        if (!intervalReached) {
            synchronized(targetState) {
                // Zeroing the start lets the next hide record a fresh start time, so the interval
                // restarts from that hide.
                targetState.hiddenAtElapsedMs = 0L
                targetState.pendingEvaluation = false
            }
            TGLog.i(
                TAG,
                "页面返回间隔未到，重置本轮计时，page=$page, elapsedMs=$elapsedMs, refreshTimeMs=$refreshTime"
            )
            showDebugAdBlockReason("间隔未到 ${elapsedMs}ms/${refreshTime}ms，计时已重置")
            return false
        }
        val hitRate = isEventLikely(refreshRate)
        TGLog.i(TAG, "页面返回插屏概率判断 page=$page, hitRate=$hitRate")
        // On a hit the start time is kept; markInterstitialAdShown clears it once the ad is really
        // shown.
        if (!hitRate) {
            synchronized(targetState) {
                targetState.hiddenAtElapsedMs = 0L
                targetState.pendingEvaluation = false
            }
            TGLog.i(TAG, "页面返回概率未命中，重置本轮计时，page=$page")
            showDebugAdBlockReason("页面返回概率未命中($refreshRate%)，计时已重置")
        }
        return hitRate
    }

    /**
     * Persists the null so the saved config is cleared as well.
     */
    private fun clearAdBean() {
        ad = null
        saveAdObject("clearAdBean")
    }

    /**
     * For the device list, both the timer and the flag are cleared. For a mid page only the
     * pending flag drops, so a later hide keeps the original start time.
     */
    private fun discardPendingPageReturn(activity: Activity?, reason: String) {
        if (activity == null) {
            clearDeviceListPageReturnState(reason)
            return
        }
        synchronized(midPageReturnStates) {
            midPageReturnStates[activity]?.let { state ->
                synchronized(state) {
                    state.pendingEvaluation = false
                }
            }
        }
    }

    /**
     * The stored flag is set by markInterstitialAdShown; once it is true, hot start returns false
     * without checking the interval. A missing bean defaults the switch to true.
     */
    private fun handleHotLoadScenario(): Boolean {
        val hasLoad = PreferenceUtil.getBoolean(
            TGApplicationBase.getApplicationContext(),
            "hot_start_interstitial_ad_show",
            false
        )
        val hotInterstitialShow = if (hasLoad) {
            false
        } else {
            ad?.hotInterstitialShow(APP_DEVICE_LIST_INTERSTITIAL_FLAG) ?: true
        }

        TGLog.i(
            TAG,
            "热启动是否需要显示插屏 hotInterstitialShow=$hotInterstitialShow, hasLoad=$hasLoad"
        )
        if (!hotInterstitialShow) {
            showDebugAdBlockReason(if (hasLoad) "本次热启动已处理过插屏" else "热启动插屏开关关闭")
        }

        return if (hotInterstitialShow) {
            handleHotMode()
        } else {
            hotInterstitialShow
        }
    }

    /**
     * Uses wall-clock time since the stored show time. Example: stored 1000000, now 1015000,
     * refresh time 20000 gives an interval of 15000, so it returns false. No stored time, or one
     * at or below zero, allows the show.
     */
    private fun handleHotMode(): Boolean {
        val showTime = PreferenceUtil.getLong(
            TGApplicationBase.getApplicationContext(),
            INTERSTITIAL_AD_SHOW_TIME
        )
        if (showTime <= 0L) return true

        // A missing or zero refresh time falls back to one second
        val refreshTime = ad?.adRefreshTime(APP_DEVICE_LIST_INTERSTITIAL_FLAG)
            ?.takeIf { it != 0 } ?: 1000

        // Unlike the page-return path, a negative refresh time is not clamped here.
        val spaceAdBean = ad?.hashMap?.get(APP_DEVICE_LIST_INTERSTITIAL_FLAG)
        val refreshRate =
            (spaceAdBean?.refreshRate ?: 100).coerceIn(0, 100)

        val interval = System.currentTimeMillis() - showTime
        val refreshMet = interval >= refreshTime
        TGLog.i(
            TAG,
            "热启动刷新条件 interval=$interval, refreshTime=$refreshTime, intervalReached=$refreshMet, refreshRate=$refreshRate"
        )
        if (!refreshMet) {
            showDebugAdBlockReason("热启间隔未到 ${interval}ms/${refreshTime}ms")
            return false
        }

        val likely = isEventLikely(refreshRate)
        TGLog.i(TAG, "热启动是否命中展示概率 hitRate=$likely")
        if (!likely) {
            showDebugAdBlockReason("热启概率未命中(${refreshRate}%)")
            return false
        }
        return true
    }

    /**
     * Draws a uniform value in [0, 1) and compares it with percent/100. Example: 50 gives 0.5, so
     * about half the calls pass; 0 never passes and 100 always does.
     */
    private fun isEventLikely(percentInput: Int): Boolean {
        return Random().nextDouble() < percentInput / 100.0
    }

    /**
     * Saves the current bean, possibly null, under a fixed preference key; it is called after each
     * change to ad in this class.
     */
    private fun saveAdObject(from: String) {
        TGLog.i(TAG, "saveAdObject from=$from, tgAdBean=$ad")
        TGAdvertConfig.saveAdObject(
            TGApplicationBase.getApplicationContext(),
            "iCam365_app_ad_config",
            ad
        )
    }

    private fun showDebugAdBlockReason(reason: String) {
        showDebugAdError("未发起加载", DEBUG_BLOCK_CODE, reason)
    }

    /**
     * Test-and-set under the object lock: the first caller gets true and later callers get false
     * until resetInterstitialAdLoading runs.
     */
    @Synchronized
    private fun startInterstitialAdLoading(reason: String): Boolean {
        if (interstitialAdLoading) {
            TGLog.i(TAG, "插屏正在加载，忽略重复请求，reason=$reason")
            return false
        }
        interstitialAdLoading = true
        TGLog.i(TAG, "插屏开始加载，reason=$reason")
        return true
    }

    /**
     * The checks run in a fixed order: web page, slot configured, preload, Flutter override,
     * just-closed ad page, ordinary return (login, hot start, page timers), and finally cold
     * start.
     */
    private fun showInterstitialAdvertInternal(
        hotStart: Boolean,
        preloadAd: Boolean,
        activity: Activity?,
        elapsedOverrideMs: Long? = null
    ): Boolean {
        val currentActivity = TGApplicationBase.getInstance().currentActivity
        val lastActivity = TGApplicationBase.getInstance().lastActivity
        // Preloading is allowed over a live WebBaseActivity; a finishing or destroyed one does not
        // block.
        if (!preloadAd && currentActivity is WebBaseActivity &&
            !AppUtil.isActivityFinishingOrDestroyed(currentActivity)
        ) {
            TGLog.i(TAG, "当前为 WebBaseActivity，不显示插屏")
            showDebugAdBlockReason("当前为 WebBaseActivity")
            return false
        }
        // When this preference is true, the slot-configured check is skipped.
        val testEnabled = PreferenceUtil.getBoolean(
            TGApplicationBase.getApplication(),
            "com.tg.app.SP_PRE_AD_ENABLE_chapin"
        )
        TGLog.i(TAG, "插屏显示条件 testEnabled=$testEnabled, preloadAd=$preloadAd")
        if (!testEnabled && ad?.isContainAd(APP_DEVICE_LIST_INTERSTITIAL_FLAG) != true) {
            TGLog.i(TAG, "未配置设备列表插屏")
            if (!preloadAd) {
                showDebugAdBlockReason("未配置设备列表插屏")
            }
            return false
        }
        if (preloadAd) {
            // Preload decisions depend only on the live-load switch; they never consume page
            // timers or the cold-start flag.
            val liveLoadShow = ad?.liveLoadShow(APP_DEVICE_LIST_INTERSTITIAL_FLAG) ?: false
            TGLog.i(TAG, "预加载插屏 liveLoadShow=$liveLoadShow")
            return liveLoadShow
        }
        if (elapsedOverrideMs != null && !coldStartPending) {
            // The Flutter path passes no state, so only the given elapsed time matters.
            return canShowByPageReturn(null, "Flutter", "", elapsedOverrideMs)
        }
        val lastActivityName = lastActivity?.javaClass?.simpleName ?: ""
        // The last activity's simple name containing "AdActivity" means an ad page just closed;
        // showing again would chain ads back to back.
        if (!coldStartPending && lastActivityName.contains("AdActivity")) {
            discardPendingPageReturn(activity, "刚关闭广告页")
            TGLog.i(TAG, "刚关闭广告页，不重复显示插屏，lastActivity=$lastActivityName")
            showDebugAdBlockReason("刚关闭广告页，避免循环展示")
            return false
        }
        // This branch is for ordinary returns only: no pending cold start and neither activity is
        // an ILauncher. Otherwise control falls through to the cold-start decision.
        if (!coldStartPending && lastActivity !is ILauncher && currentActivity !is ILauncher) {
            if (lastActivityName.contains("LoginActivity")) {
                TGLog.i(TAG, "登录页返回且不是待处理冷启动，不显示插屏，lastActivity=$lastActivityName")
                showDebugAdBlockReason("登录页返回")
                return false
            }
            if (hotStart) {
                discardPendingPageReturn(activity, "热启动独立判断")
                return handleHotLoadScenario()
            }
            if (activity == null) {
                return canShowByPageReturn(deviceListReturnState, "DeviceList", lastActivityName)
            }
            // The lookup is null if this activity never recorded a hide, which makes
            // canShowByPageReturn return false.
            val state = synchronized(midPageReturnStates) {
                midPageReturnStates[activity]
            }
            return canShowByPageReturn(state, activity.javaClass.simpleName, lastActivityName)
        }
        // The flag is cleared before deciding, so a pending cold start is evaluated only once
        // whatever the outcome.
        coldStartPending = false
        discardPendingPageReturn(activity, "冷启动独立判断")
        val coldLoadShow = ad?.coldLoadShow(APP_DEVICE_LIST_INTERSTITIAL_FLAG) ?: true
        TGLog.i(TAG, "冷启动是否显示插屏 coldLoadShow=$coldLoadShow")
        if (!coldLoadShow) {
            showDebugAdBlockReason("冷启动开关关闭")
        }
        return coldLoadShow
    }

    /**
     * The interstitial helper also receives null listeners; the preload helper gets only non-null
     * ones.
     */
    fun addShowListener(adsShowListener: AdShowListener?) {
        interstitialAdHelper.addShowListener(adsShowListener)
        adsShowListener?.let { preLoadInterstitialAdHelper.addShowListener(it) }
    }

    /**
     * The callback is called only when a bean is obtained. On a failed response the current bean
     * is kept; on an empty parse it is cleared. The diagnostic flag is set on every response and
     * on a thrown exception.
     */
    fun appAdConfig(callback: TGGlobalConfigHelper.AppConfigListener?) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        if (!MOCK_APP_AD_CONFIG) {
            val context = TGApplicationBase.getApplicationContext()
            val params = hashMapOf<String, Any>()
            params["country_code"] = LanguageUtils.getCountry(context)
            try {
                Http.create().path("/app/system/ad")
                    .params(params)
                    .post { response ->
                        AdDiagnosticReporter.requestAppAdConfig = true
                        if (response.isSuccess) {
                            val tgAdBean = response.parse(TGAdBean::class.java)
                            if (tgAdBean != null) {
                                ad = tgAdBean
                                saveAdObject("appAdConfig server")
                                callback?.onSuccess(tgAdBean)
                                return@post
                            }
                            TGLog.i(TAG, "appAdConfig parse empty")
                            clearAdBean()
                        } else {
                            val code = response.code
                            val message = response.message
                            TGLog.i(TAG, "appAdConfig failed code=$code, message=$message")
                        }
                    }
            } catch (e: Exception) {
                AdDiagnosticReporter.requestAppAdConfig = true
                TGLog.i(TAG, "appAdConfig error=${Log.getStackTraceString(e)}")
            }
        } else {
            try {
                // With this config, a page return after at least 20000 ms shows an ad about half
                // the time, and a cold start shows one.
                val json = """
                    {
                      "space": [
                        "open_screen",
                        "device_list_native",
                        "message_list_native",
                        "my_settings_native",
                        "device_settings_native",
                        "device_list_interstitial"
                      ],
                      "space_config": {
                        "device_list_interstitial": {
                          "cold_load_show": true,
                          "hot_list_foreground_interstitial_show": false,
                          "live_load_show": false,
                          "any_show": true,
                          "refresh_rate": 50,
                          "refresh_time": 20000,
                          "show_once": true
                        },
                        "device_list_native": { "refresh_time": 30000 },
                        "device_settings_native": { "refresh_time": 30000 },
                        "message_list_native": {
                          "refresh_time": 30000,
                          "show_once": true
                        },
                        "my_settings_native": { "refresh_time": 30000 }
                      }
                    }
                """.trimIndent()
                val tgAdBean = Gson().fromJson(json, TGAdBean::class.java)
                ad = tgAdBean
                saveAdObject("appAdConfig mock")
                callback?.onSuccess(tgAdBean)
            } catch (e: Exception) {
                TGLog.i(TAG, "mock appAdConfig error=${Log.getStackTraceString(e)}")
                clearAdBean()
            }
        }
    }

    fun attachActivity(activity: Activity) {
        interstitialAdHelper.attachActivity(activity)
        preLoadInterstitialAdHelper.attachActivity(activity)
    }

    /**
     * Clears the device-list timer and drops every mid-page timer.
     */
    fun clearAllPageReturnStates(reason: String) {
        clearDeviceListPageReturnState(reason)
        synchronized(midPageReturnStates) {
            midPageReturnStates.clear()
        }
        TGLog.i(TAG, "清除全部页面返回插屏计时，reason=$reason")
    }

    /**
     * Takes this object's lock and then the state's lock, the same order onDeviceListPageHidden
     * uses.
     */
    @Synchronized
    fun clearDeviceListPageReturnState(reason: String) {
        synchronized(deviceListReturnState) {
            deviceListReturnState.hiddenAtElapsedMs = 0L
            deviceListReturnState.pendingEvaluation = false
        }
        TGLog.i(TAG, "清除DeviceList普通返回插屏计时，reason=$reason")
    }

    /**
     * The loading flag is reset before the close, so a new load can start at once.
     */
    fun closeInterstitialAdvert() {
        resetInterstitialAdLoading("closeInterstitialAdvert")
        interstitialAdHelper.closeAdvert()
    }

    fun detachHomeInterstitialActivity(owner: Activity) {
        interstitialAdHelper.detachActivity(owner)
        preLoadInterstitialAdHelper.detachActivity(owner)
    }

    fun deviceListInterstitialAdShowing(isAdShowing: Boolean) {
        preLoadInterstitialAdHelper.interstitialAdShowing(isAdShowing)
    }

    val isInterstitialAdClose: Boolean
        get() = interstitialAdHelper.isAdClose

    /**
     * JvmOverloads gives Java callers a version without the listener. On success the loading flag
     * stays set until resetInterstitialAdLoading or closeInterstitialAdvert is called; a thrown
     * exception resets it here.
     */
    @JvmOverloads
    fun loadInterstitialAd(
        activity: Activity,
        appOpenExpressContainer: ViewGroup?,
        appNativeExpressContainer: ViewGroup?,
        appOtherExpressContainer: ViewGroup?,
        adsShowListener: AdShowListener? = null
    ) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        if (!startInterstitialAdLoading("loadInterstitialAd")) {
            return
        }
        try {
            interstitialAdHelper.addShowListener(adsShowListener)
            interstitialAdHelper.loadAdvert(
                activity,
                appOpenExpressContainer,
                appNativeExpressContainer,
                appOtherExpressContainer
            )
        } catch (e: Exception) {
            resetInterstitialAdLoading("loadInterstitialAd error")
            TGLog.i(TAG, "loadInterstitialAd error=${e.message}")
        }
    }

    fun markColdStartPending() {
        coldStartPending = true
        TGLog.i(TAG, "记录OtherApp冷启动插屏待处理")
    }

    /**
     * Sets the hot-start flag and removes the mid-page timer for the activity. When there is no
     * activity or no timer for it, the device-list timer is cleared instead.
     */
    fun markInterstitialAdShown(activity: Activity?, reason: String) {
        PreferenceUtil.setBoolean(
            TGApplicationBase.getApplicationContext(),
            "hot_start_interstitial_ad_show",
            true
        )
        val cleared = activity?.let { ownerActivity ->
            synchronized(midPageReturnStates) {
                midPageReturnStates.remove(ownerActivity) != null
            }
        } ?: false
        if (!cleared) clearDeviceListPageReturnState("广告真正展示")
        TGLog.i(
            TAG, "插屏已真正展示，重置页面计时并标记热启动已处理，page=${activity?.javaClass?.simpleName}, reason=$reason"
        )
    }

    /**
     * Starts the device-list timer only for a hide where deviceListAd is true and activityHome is
     * false while the page is visible. An existing start time is kept, so repeated hides measure
     * from the first. Every other hide clears the timer.
     */
    @Synchronized
    fun onDeviceListPageHidden(deviceListAd: Boolean, activityHome: Boolean) {
        if (deviceListAd && !activityHome) {
            if (!deviceListPageVisible) {
                TGLog.i(TAG, "当前不是DeviceListFragment设备页，忽略页面离开计时")
                return
            }
            synchronized(deviceListReturnState) {
                if (deviceListReturnState.hiddenAtElapsedMs <= 0L) {
                    deviceListReturnState.hiddenAtElapsedMs = SystemClock.elapsedRealtime()
                }
                deviceListReturnState.pendingEvaluation = true
                TGLog.i(
                    TAG,
                    "DeviceList离开，普通返回插屏计时起点=${deviceListReturnState.hiddenAtElapsedMs}"
                )
            }
            return
        }
        clearDeviceListPageReturnState("首页非业务离开，native=$deviceListAd, interstitial=$activityHome")
    }

    /**
     * Removes the entry at once rather than waiting for the weak key to be collected.
     */
    fun onMidPageDestroyed(activity: Activity) {
        synchronized(midPageReturnStates) {
            midPageReturnStates.remove(activity)
        }
        TGLog.i(TAG, "二级主页销毁，清除插屏计时，page=${activity.javaClass.simpleName}")
    }

    /**
     * Creates the state on first hide and keeps an earlier start time, so the interval counts from
     * the first unanswered hide.
     */
    fun onMidPageHidden(activity: Activity) {
        synchronized(midPageReturnStates) {
            val state = midPageReturnStates.getOrPut(activity) { PageReturnState() }
            synchronized(state) {
                if (state.hiddenAtElapsedMs <= 0L) {
                    state.hiddenAtElapsedMs = SystemClock.elapsedRealtime()
                }
                state.pendingEvaluation = true
                TGLog.i(
                    TAG,
                    "二级主页隐藏，插屏计时起点=${state.hiddenAtElapsedMs}, page=${activity.javaClass.simpleName}"
                )
            }
        }
    }

    /**
     * Skips preloading while a load is in progress, but never sets the loading flag itself.
     */
    fun preLoadInterstitialAd(activity: Activity, from: String) {
        if (!AdStartupGate.isEnabled()) {
            return
        }
        if (AppUtil.isActivityFinishingOrDestroyed(activity)) return
        if (isInterstitialAdLoading) {
            TGLog.i(TAG, "插屏正在加载展示，跳过预加载 from=$from")
            return
        }
        try {
            preLoadInterstitialAdHelper.preLoadAdvert(activity, from)
        } catch (e: Exception) {
            TGLog.i(TAG, "preLoadInterstitialAd error=${e.message}")
        }
    }

    @Synchronized
    fun resetInterstitialAdLoading(reason: String = "") {
        interstitialAdLoading = false
        TGLog.i(TAG, "插屏加载状态已重置，reason=$reason")
    }

    fun setDeviceListPageVisible(deviceListPageVisible: Boolean, reason: String) {
        this.deviceListPageVisible = deviceListPageVisible
        TGLog.i(TAG, "DeviceListFragment设备页可见状态=$deviceListPageVisible, reason=$reason")
    }

    /**
     * A negative elapsed time is clamped to 0, which reaches the interval only when the refresh
     * time is 0.
     */
    fun showFlutterPageReturnInterstitial(elapsedMs: Long): Boolean {
        return showInterstitialAdvertInternal(
            hotStart = false,
            preloadAd = false,
            activity = null,
            elapsedOverrideMs = elapsedMs.coerceAtLeast(0L)
        )
    }

    fun showInterstitialAdvert(hotStart: Boolean, preloadAd: Boolean): Boolean {
        return showInterstitialAdvertInternal(hotStart, preloadAd, null)
    }

    /**
     * Uses this activity's own timer from midPageReturnStates.
     */
    fun showMidPageInterstitialAdvert(activity: Activity): Boolean {
        return showInterstitialAdvertInternal(false, false, activity)
    }

    fun showDebugAdError(source: String, code: String, msg: String) {
    }

    /**
     * A start time of 0 means no hide is recorded; pendingEvaluation means a hide awaits one
     * check. Each instance also serves as its own lock.
     */
    data class PageReturnState(
        var hiddenAtElapsedMs: Long = 0L,
        var pendingEvaluation: Boolean = false
    )

    companion object {
        private const val TAG = "TGAdvertLog_OtherAppAdHelper"

        private const val APP_DEVICE_LIST_INTERSTITIAL_FLAG = "device_list_interstitial"

        /**
         * Read by handleHotMode as wall-clock milliseconds of the last show.
         */
        const val INTERSTITIAL_AD_SHOW_TIME = "other_app_interstitial_ad_show_time"

        private const val DEBUG_BLOCK_CODE = "BUSINESS_BLOCK"
        private const val QMSY_PACKAGE_NAME = "com.norrator.qmsy"
        private const val WOSEE_PACKAGE_NAME = "com.norrator.wosee"

        private const val SHOW_DEBUG_AD_REASON_DIALOG: Boolean = false

        /**
         * When true, appAdConfig uses the inline JSON instead of the server request.
         */
        private var MOCK_APP_AD_CONFIG: Boolean = false

        private val instance = OtherAppAdHelper()

        @JvmStatic
        fun getInstance(): OtherAppAdHelper {
            return instance
        }

        /**
         * True only when the package name equals one of the two constants.
         */
        @JvmStatic
        val isOtherApp: Boolean
            get() {
                val packageName = TGApplicationBase.getApplicationContext().packageName
                return packageName == QMSY_PACKAGE_NAME ||
                    packageName == WOSEE_PACKAGE_NAME
            }

        // Debug dialog showing why an interstitial ad was not requested
        private fun showDebugAdErrorDialog(
            helper: OtherAppAdHelper,
            title: String,
            message: String
        ) {
            // Returns without a dialog when no activity is current or it is finishing.
            val activity = TGApplicationBase.getInstance().currentActivity ?: return
            if (AppUtil.isActivityFinishingOrDestroyed(activity)) return
            helper.debugAdReasonDialog?.dismiss()
            // 20 dp converted to pixels; at a density of 3 this is 60 px.
            val padding = (activity.resources.displayMetrics.density * 20).toInt()
            val textView = TextView(activity).apply {
                text = message
                textSize = 15f
                setTextIsSelectable(true)
                setPadding(padding, padding, padding, padding)
            }
            val scrollView = ScrollView(activity).apply {
                addView(textView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            val dialog = AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scrollView)
                .setPositiveButton("知道了", null)
                .create()
            dialog.setOnDismissListener {
                // A newer dialog may already be stored, so the field is cleared only if it still
                // refers to this one.
                if (helper.debugAdReasonDialog === dialog) {
                    helper.debugAdReasonDialog = null
                }
            }
            dialog.show()
            helper.debugAdReasonDialog = dialog
        }
    }
}
