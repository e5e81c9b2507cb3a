/*
 * Drives the launch screen: it decides whether a splash advert may be shown, then sends the user
 * to the login screen or the device list once the advert flow ends. onCreate drops a duplicate
 * launcher instance, starts a best-effort global config prefetch, and calls loadAdvert, which
 * either hands off to the subclass's startAdvert or asks to navigate. A navigation request made
 * while the activity is not resumed is parked in navMainWithResumed and replayed by onResume. The
 * timer callback forces navigation when the advert never shows. For a logged-in user,
 * refreshLoginState may auto-login through mLoginHelper or replay a result already stored in
 * navToActivity.
 */
package com.ixdevex.icam.feat.launch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.welveto.custom.app.AppStatusChangeListener
import com.ixdevex.icam.feat.advert.TGSplashAdvert
import com.ixdevex.icam.feat.launch.databinding.ActivityLaunchBinding
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.tg.ad.core.common.AdStartupGate
import com.tg.appcommon.android.FixAndroidMemoryLeakUtils
import com.tg.appcommon.android.HandlerTimer
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.app.AppStatusObserver
import com.tg.appcommon.business.ILauncher
import com.tg.appcommon.helper.LogoutDialogHelper
import com.tg.appcommon.helper.PrivacyConsentHelper
import com.tg.appcommon.router.TGBusiness
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.AdvertManager
import com.tg.icam.core.feat.advert.TGAdBean
import com.tg.icam.core.feat.advert.TGAdvertConfig
import com.tg.login.activity.LoginActivity
import com.tg.loginex.helper.LoginHelper
import com.tg.network.socket.http.TGHttp
import com.brirolin.core.backend.service.http.ClientObserver
import com.tg.data.bean.TGGlobalConfig
import com.tg.data.http.entity.LoginBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("CustomSplashScreen")
abstract class BaseLaunchActivity : AppCompatActivity(), ILauncher {

    companion object {
        /**
         * Grace period of 10,000 ms. After the advert is ready or loaded, the timer callback waits
         * this long and then forces navigation if isAdShowed is still false.
         */
        const val SHOW_AD_CALLBACK_TIMEOUT = 10 * 1000L
        /**
         * Only bounds when the prefetch stops waiting and writes a default. It never delays
         * onCreate.
         */
        private const val GLOBAL_CONFIG_PREFETCH_TIMEOUT = 1500L
        const val TAG = "TGAdvertLog_LaunchActivityTAG"

        protected const val APP_AD_KEY = "iCam365_app_ad_config"
        protected const val APP_SPLASH_AD_FLAG = "open_screen"
        /**
         * Preference written by getGlobalConfigInLaunch with "1" or "0". Every failure, timeout
         * and logged-out path writes "0".
         */
        private const val PRE_NOT_SHOW_EXCHANGE = "pre_not_show_exchange"
    }

    /**
     * Set in onResume and cleared in onPause. navToLoginOrRefreshStateWithResumed only navigates
     * while this is true.
     */
    var isActivityResumed = false
    var isAdLoaded = false
    var isAdShowed = false
    /**
     * Written by the login callbacks when refreshLoginState runs with toActivity false. A later
     * refreshLoginState(true) reads it to navigate without logging in again.
     */
    var navToActivity = 0 // 0:无需跳转,1:设备列表,2:登录界面
    /**
     * Pending-navigation flag. It is set when navigation is requested while not resumed, or when
     * the app goes to the background. onResume clears it and retries the navigation.
     */
    var navMainWithResumed = false
    var timeOut = false
    val binding: ActivityLaunchBinding by lazy {
        ActivityLaunchBinding.inflate(layoutInflater)
    }

    /**
     * Main-looper handler shared by the timer and the delayed fallbacks. onDestroy removes all of
     * its pending callbacks, so none run after the activity is gone.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())

    val mHandlerTimer: HandlerTimer = object : HandlerTimer(mHandler) {
        // Cases when the timer fires. If the advert is already shown, nothing happens. If it is
        // not loaded but reports ready, showAdvert is called, and navigation follows 10 s later
        // unless the advert is shown by then. If it is not ready, navigation happens at once. If
        // it is loaded but not shown, navigation follows after 10 s.
        override fun onTimer() {
            timeOut = true
            TGLog.i(TAG, "定时器到了 isAdLoaded = $isAdLoaded isAdShowed = $isAdShowed")
            if (isAdShowed) {
                TGLog.i(TAG, "广告已显示，定时器回调直接返回")
                return
            }
            if (!isAdLoaded) {
                val splashAdvert = this@BaseLaunchActivity.splashAdvert
                if (splashAdvert != null && splashAdvert.isAdReady()) {
                    showAdvert()
                    // 广告已就绪，启动兜底超时：10秒后广告仍未显示则执行跳转
                    val activity = this@BaseLaunchActivity
                    // The activity is captured explicitly because inside this object, this refers
                    // to the HandlerTimer.
                    mHandler.postDelayed({
                        if (!activity.isAdShowed) {
                            TGLog.i(TAG, "launch activity timerFuture showAdvert 广告加载超时，${SHOW_AD_CALLBACK_TIMEOUT}ms后仍未显示广告，执行跳转")
                            activity.navToLoginOrRefreshStateWithResumed()
                        }
                    }, SHOW_AD_CALLBACK_TIMEOUT)
                } else {
                    TGLog.i(TAG, "launch activity 广告加载超时 timerFuture isAdShowed =$isAdShowed")
                    if (!isAdShowed) {
                        TGLog.i(TAG, "launch activity 广告加载超时 timerFuture notAdReady")
                        // This branch calls navToLoginOrRefreshState directly, so it navigates
                        // even when the activity is not resumed. The delayed branches go through
                        // the resumed check instead.
                        navToLoginOrRefreshState(true)
                    }
                }
            } else {
                // 广告已加载但未显示，等待一段时间后仍未显示则跳转
                TGLog.i(TAG, "launch activity 广告加载超时，isAdShow = false  等待${SHOW_AD_CALLBACK_TIMEOUT}ms后跳转")
                val activity = this@BaseLaunchActivity
                mHandler.postDelayed({
                    if (!activity.isAdShowed) {
                        TGLog.i(TAG, "launch activity 广告加载超时，${SHOW_AD_CALLBACK_TIMEOUT}ms后仍未显示广告，执行跳转")
                        activity.navToLoginOrRefreshStateWithResumed()
                    }
                }, SHOW_AD_CALLBACK_TIMEOUT)
            }
        }
    }

    val mAppStatusChangeListener: AppStatusChangeListener =  AppStatusChangeListener { activity, activityNumber, status ->
        TGLog.d(TAG, "status = $status, activityNumber$activityNumber" + activity?.javaClass?.simpleName)
        // The code treats status 1 as the app going to the background. It marks navigation as
        // pending for the next onResume and lets onAppStatusBackground close the advert.
        if (status == 1) {
            navMainWithResumed = true
            onAppStatusBackground(activity)
        }
    }

    val mLoginHelper: LoginHelper by lazy {
        LoginHelper()
    }

    /**
     * A null value means loadAdvert skips startAdvert and navigates directly.
     */
    abstract val splashAdvert: TGSplashAdvert?
    open fun showAdvert() {
        // do nothing
    }
    abstract fun startAdvert()

    fun initTools() {
        FixAndroidMemoryLeakUtils.flushStackLocalLeaks(Looper.getMainLooper())
    }

    /**
     * 是否显示启动页广告
     * 显示规则：
     * 1.广告开关是否开启。
     * 2.广告配置数据中启动页开关是否开启
     */
    val showAppSplashAd: Boolean by lazy {
        // Evaluated once per activity instance. A consent or config change after the first read is
        // not seen until the activity is recreated.
        computeShowAppSplashAd()
    }

    // 隐私未同意时关闭启动广告，避免在初始化完成前触发广告请求
    private fun computeShowAppSplashAd(): Boolean {
        // Checks run in this order: the startup gate, privacy consent, a debug preference that
        // forces true, then the remote switch and the stored ad config. Example: the switch is on
        // and the config list is ["open_screen"], which gives true. A missing bean or a null list
        // gives false.
        if (!AdStartupGate.isEnabled()) {
            return false
        }
        // 隐私未同意时不展示
        if (!PrivacyConsentHelper.isPrivacyAgreed(this)) {
            TGLog.i(TAG, "showAppSplashAd disabled before privacy consent")
            return false
        }
        val isDebug = PreferenceUtil.getBoolean(
            TGApplicationBase.getApplication(),
            "com.tg.app.SP_PRE_AD_ENABLE_cold_open"
        )
        if (isDebug) {
            TGLog.i(TAG, "冷启动测试广告开关开启")
            return true
        }

        if (AdGlobalConfig.getInstance().isAdSwitch("YOUR_SPLASH_AD_PLACEMENT_ID")) {
            val applicationContext = TGApplicationBase.getApplicationContext()
            val tgAdBean = TGAdvertConfig.getAdObject(
                applicationContext,
                APP_AD_KEY,
                TGAdBean::class.java
            ) as TGAdBean?
            TGLog.i(TAG, "launch activity tgAdBean = $tgAdBean")
            if (tgAdBean != null) {
                val list = tgAdBean.list
                if (list != null) {
                    // The config list must contain APP_SPLASH_AD_FLAG exactly. Any other entry
                    // leaves the splash advert off.
                    return list.contains(APP_SPLASH_AD_FLAG)
                }
                return false
            }
            return false
        }
        return false
    }

    open fun setupStatusBar() {
        // do nothing
    }

    open fun onCreateAfterSetup() {
        // do nothing
    }

    open fun handleIntentExtras() {
        // do nothing
    }

    open fun onResumeBeforeNav() {
        // do nothing
    }

    @Suppress("EmptyFunctionBlock")
    fun printIntentData() {
    }

    @Suppress("EmptyFunctionBlock")
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(null)
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        val intent = getIntent()
        val isAdShowed = isAdShowed
        TGLog.i(
            TAG,
            "LaunchActivity onCreate intent =.$intent ,isAdShowed =$isAdShowed"
        )
        handleIntentExtras()
        /**
         * 如果本Activity启动时传入了FLAG_ACTIVITY_NEW_TASK标志，
         * 并且已经有一个与本Activity的taskAffinity相同的任务正在运行，
         * 那么新启动的Activity实例将不会被创建，而是直接将现有的任务启动到前台，
         * 这种情况下，新的Activity会直接调用onNewIntent()方法，
         * 并且不会重新经历生命周期回调流程。因此，onCreate()、onStart()和onResume()等生命周期回调方法不会被调用。
         * onNewIntent()方法可以让开发者更新被启动的Activity处理的Intent数据。
         */
        if (!isTaskRoot) {
            // When the activity is not the task root and was started by the launcher's MAIN
            // intent, it finishes at once, so an existing task does not get a second launch
            // screen. Nothing below runs in that case, including the listener registration.
            val intent = getIntent()
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    TGLog.i(
                        TAG,
                        "LaunchActivity is not the root."
                    )
                    finish()
                    return
                }
            }
        }

        // The prefetch starts before the layout is set and runs asynchronously. Its only effect is
        // the stored PRE_NOT_SHOW_EXCHANGE value.
        getGlobalConfigInLaunch()

        setupStatusBar()

        setContentView(binding.root)

        // The status listener registered here is removed in onDestroy, so the two calls must stay
        // paired.
        this.isAdShowed = false
        // The "destroy_lanuch" global stays false while this activity lives. onDestroy sets it to
        // true.
        TGApplicationBase.getInstance().putGlobalObject("destroy_lanuch", false)
        AppStatusObserver.getInstance().registerListener(mAppStatusChangeListener)
        onCreateAfterSetup()
        // loadAdvert runs last so that subclass setup in onCreateAfterSetup is finished before
        // startAdvert or navigation.
        loadAdvert()
    }

    fun loadAdvert() {
        val showAppSplashAd = showAppSplashAd
        TGLog.i(TAG, "loadAdvert showAppSplashAd = $showAppSplashAd")
        // Both no-advert branches use the resumed-aware path. During onCreate, isActivityResumed
        // is still false, so the call only sets navMainWithResumed, and the real navigation
        // happens in the first onResume.
        if (showAppSplashAd) {
            if (splashAdvert != null) {
                startAdvert()
            } else {
                TGLog.i(TAG, "loadAdvert 不显示广告，直接跳转")
                navToLoginOrRefreshStateWithResumed()
            }
        } else {
            TGLog.i(TAG, "loadAdvert 不显示广告，直接跳转")
            navToLoginOrRefreshStateWithResumed()
        }
    }

    private fun getGlobalConfigInLaunch() {
        val userId = PreferenceUtil.getInt(this, "pre_user_id")
        // The prefetch runs only for a positive stored user id. A zero or negative id writes the
        // default "0" instead.
        if (userId > 0) {
            // 仅在已登录下尝试预拉，超时不阻塞后续流程
            var finished = false
            TGLog.i(TAG, "getGlobalConfigInLaunch start")
            val map = HashMap<String, Any>()
            TGHttp.getInstance().getGlobalConfig(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // finished is a captured local. doFinally sets it on the main thread, and the
                    // timeout closure reads it there too.
                    finished = true
                    TGLog.i(TAG, "getGlobalConfigInLaunch finished")
                }
                .subscribe(object : ClientObserver<TGGlobalConfig>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // 预拉配置失败默认不隐藏
                        PreferenceUtil.setString(
                            TGApplicationBase.getApplicationContext(),
                            PRE_NOT_SHOW_EXCHANGE,
                            "0"
                        )
                    }

                    override fun onOtherError(message: String?) {
                        super.onOtherError(message)
                        PreferenceUtil.setString(
                            TGApplicationBase.getApplicationContext(),
                            PRE_NOT_SHOW_EXCHANGE,
                            "0"
                        )
                    }

                    override fun onSuccess(config: TGGlobalConfig?) {
                        TGLog.i(TAG, "getGlobalConfigInLaunch onSuccess")
                        // A null config, or a config with isNotShowExchange false, stores "0".
                        // Only an explicit true stores "1".
                        val value = if (config != null && config.isNotShowExchange) "1" else "0"
                        PreferenceUtil.setString(
                            TGApplicationBase.getApplicationContext(),
                            PRE_NOT_SHOW_EXCHANGE,
                            value
                        )
                    }
                })

            // 超时兜底：1500ms 后不阻塞继续
            mHandler.postDelayed({
                // After 1500 ms without completion, "0" is written. A late onSuccess still
                // overwrites it, so the stored value comes from whichever write happens last.
                if (!finished) {
                    PreferenceUtil.setString(
                        TGApplicationBase.getApplicationContext(),
                        PRE_NOT_SHOW_EXCHANGE,
                        "0"
                    )
                    TGLog.i(TAG, "getGlobalConfigInLaunch timeout ${GLOBAL_CONFIG_PREFETCH_TIMEOUT}ms, continue normal flow")
                }
            }, GLOBAL_CONFIG_PREFETCH_TIMEOUT)
        } else {
            // 未登录或用户ID<=0，默认显示
            PreferenceUtil.setString(
                TGApplicationBase.getApplicationContext(),
                PRE_NOT_SHOW_EXCHANGE,
                "0"
            )
            TGLog.i(TAG, "getGlobalConfigInLaunch skip, user not login")
        }
    }

    open fun onAppStatusBackground(activity: Activity?) {
        // Closes the advert when the app goes to the background. The pending navigation flag is
        // set by the listener before this call.
        splashAdvert?.closeAdvert()
    }

    open fun onDestroyCloseAdvert() {
        splashAdvert?.closeAdvert()
    }

    open fun onNavToDeviceListCloseAdvert() {
        // Stops the timer so onTimer cannot fire after the screen is left. An override should keep
        // this stop.
        mHandlerTimer.stop()
    }

    fun onNavToLoginCloseAdvert() {
        mHandlerTimer.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandlerTimer.stop()
        // Passing null removes every pending callback and message, including both 10 s fallbacks
        // and the prefetch timeout.
        mHandler.removeCallbacksAndMessages(null)
        TGLog.i(TAG, "onDestroy: 停止定时器")
        AppStatusObserver.getInstance().unregisterListener(mAppStatusChangeListener)
        TGApplicationBase.getInstance().putGlobalObject("destroy_lanuch", true)
        onDestroyCloseAdvert()
    }

    /**
     * Only logs. The new intent is not stored, so getIntent() in navToLogin and refreshLoginState
     * still returns the launching intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        TGLog.i(TAG, "LaunchActivity onNewIntent intent =.$intent")
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
    }

    open fun navToLoginOrRefreshStateWithResumed() {
        TGLog.i(TAG, "isResumed:$isActivityResumed")
        // Example: the advert closes while the screen is paused, so this call only sets the flag.
        // onResume then clears the flag and calls this method again, and the resumed activity
        // navigates.
        if (!isActivityResumed) {
            navMainWithResumed = true
            return
        }
        navToLoginOrRefreshState(true)
    }

    fun navToLoginOrRefreshState(toActivity: Boolean) {
        val token = PreferenceUtil.getString(this, "pre_token")
        // Logged in requires both a positive pre_user_id and a non-empty pre_token. A user id
        // without a token counts as logged out and, when toActivity is true, leads to login.
        val loggedIn =
            PreferenceUtil.getInt(this, "pre_user_id") > 0 && !StringUtils.isEmpty(token)
        TGLog.i(TAG, "用户登录状态:$loggedIn toActivity = $toActivity")
        if (loggedIn) {
            // The ad config is reloaded only for logged-in users, before refreshLoginState runs.
            AdvertManager.loadConfig(this, true)
            refreshLoginState(toActivity)
        } else if (toActivity) {
            navToLogin()
        }
    }

    override fun onResume() {
        super.onResume()

        TGLog.i(TAG, "LaunchActivity onResume")
        isActivityResumed = true

        val lastActivity = TGApplicationBase.getAppLifecycleCallbacks().lastActivity
        TGLog.i(TAG,
            "LaunchActivity onResume ,navMainWithResumed =${navMainWithResumed},lastActivity =${lastActivity}"
        )
        // The subclass hook runs before the pending navigation is replayed, so it can adjust state
        // first.
        onResumeBeforeNav()
        if (navMainWithResumed) {
            navMainWithResumed = false
            navToLoginOrRefreshStateWithResumed()
        }
    }

    open fun refreshLoginState(toActivity: Boolean) {
        TGLog.i(TAG, "toActivity:$toActivity"+"navToActivity:$navToActivity")
        // Replay branch. A previous call with toActivity false stored the login result, and now
        // navigation happens without a second login attempt.
        if (toActivity && navToActivity > 0) {
            TGApplicationBase.getInstance()
                .setAppLoginStatusChangeListener(LogoutDialogHelper.getInstance())
            initTools()
            if (navToActivity == 1) {
                navToDeviceList()
            }else if (navToActivity == 2) {
                navToLogin()
            } else {
                //do nothing
            }
            return
        }
        // The auto_login_clear extra sets isMustClearAutoLoginFlag. initParam and decryptPassword
        // are called before the account, password and flags below are read.
        mLoginHelper.isMustClearAutoLoginFlag =
            getIntent().getBooleanExtra("auto_login_clear", false)
        mLoginHelper.initParam()
        mLoginHelper.decryptPassword()
        // Outcomes: isAutoLoginByWchar together with the clear flag leads to login. A stored
        // account and password with isAutoLogin and the clear flag, but not isAutoLoginByWchar,
        // starts an automatic login. Every other case leads to login.
        if (mLoginHelper.isAutoLoginByWchar && mLoginHelper.isMustClearAutoLoginFlag) {
            if (toActivity) {
                navToLogin()
            }
        } else if (!TextUtils.isEmpty(mLoginHelper.account) &&
            !TextUtils.isEmpty(mLoginHelper.password) &&
            mLoginHelper.isAutoLogin && mLoginHelper.isMustClearAutoLoginFlag &&
            !mLoginHelper.isAutoLoginByWchar
        ) {
            // The login runs asynchronously. With toActivity false, its outcome is kept in
            // navToActivity (1 on success, 2 on error) for a later replay. The lines after this
            // block run right away, not after the callback.
            mLoginHelper.login(mLoginHelper.account, mLoginHelper.password,
                object : LoginHelper.LoginListener<LoginBean?> {
                    override fun onFinish() {
                    }

                    override fun onSuccess(bean: LoginBean?) {
                        if (toActivity) {
                            navToDeviceList()
                        } else {
                            navToActivity = 1
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        if (toActivity) {
                            navToLogin()
                        } else {
                            navToActivity = 2
                        }
                    }
                })
        } else {
            if (toActivity) {
                navToLogin()
            }
        }
        TGApplicationBase.getInstance()
            .setAppLoginStatusChangeListener(LogoutDialogHelper.getInstance())
        initTools()
    }

    fun navToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // wifi_uuid is set before the launch extras are copied, so a launch intent that carries
        // wifi_uuid replaces this empty value.
        intent.putExtra("wifi_uuid", "")
        // 将启动参数转交给登录界面
        val bundle = getIntent().extras
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        printIntentData()
        startActivity(intent)
        TGLog.i(TAG, "进入登录界面")
        onNavToLoginCloseAdvert()
        finish()
    }

    open fun navToDeviceList() {
        val appModule = TGBusiness.getAppModule()
        // Reads the activity's launching intent and forwards its extras to the device list when
        // present.
        if (intent.extras != null) {
            appModule.goToDeviceListPage(this, intent.extras)
        } else {
            appModule.goToDeviceListPage(this)
        }
        TGLog.i(TAG, "进入设备列表界面")
        onNavToDeviceListCloseAdvert()
        // Finishing removes the launch screen, so back navigation does not return to it. onDestroy
        // then stops the timer and the handler callbacks.
        finish()
    }
}
