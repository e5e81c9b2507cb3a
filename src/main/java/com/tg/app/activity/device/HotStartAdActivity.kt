/*
 * Shows an advert in a transparent, animation-free activity placed over the screen that is current
 * when the app comes back. The static entry launches it from that screen unless that screen is
 * finishing, destroyed or already this class. onCreate picks one of two layouts by ad type and
 * channel, registers a splash listener with AdHelper, then starts the ad. Flags set by the
 * callbacks steer the timeout path between showing, waiting and closing. On close it unregisters,
 * hides the overlay, finishes itself and any live non-app activity beneath it, then preloads the
 * next ad.
 */
package com.tg.app.activity.device

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.welveto.custom.R
import com.base.BaseActivity
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.OnSplashAdListener
import com.ixdevex.icam.feat.launch.TGAdCustomBtnHelper
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.TGThreadPool
import com.tg.app.databinding.ActivityHotSplashAdBinding
import com.tg.app.databinding.ActivityHotStartAdBinding
import com.tg.app.helper.AdHelper
import com.tg.app.manager.OverlayManager
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.util.GoogleUtils
import com.tg.icam.appcommon.android.AppUtil
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.AdType
import com.tg.icam.core.feat.advert.TGAdBean

class HotStartAdActivity : AppCompatActivity() {

    /**
     * Both layouts are inflated lazily, but only the one chosen in onCreate becomes content;
     * showAd and loadAdTimeout must pick the same one by the same ad-type and channel test.
     */
    private val binding: ActivityHotStartAdBinding by lazy {
        ActivityHotStartAdBinding.inflate(layoutInflater)
    }
    private val splashBinding: ActivityHotSplashAdBinding by lazy {
        ActivityHotSplashAdBinding.inflate(layoutInflater)
    }

    /**
     * Set by listener callbacks: isAdLoaded on load and adShown on display. adShowing is set when
     * the ad starts showing or when the timeout path shows it; loadAdTimeout reads all three.
     */
    private var isAdLoaded = false
    private var adShown = false
    /**
     * Result of the last close, which chooses between hiding the overlay at once or after a delay.
     */
    private var isAdSuccess = false
    private var adShowing = false
    /**
     * Cleared on the first onResume and read only by its log line.
     */
    private var isFirstShow = true

    private var mTGAdCustomBtnHelper : TGAdCustomBtnHelper? = null

    /**
     * Milliseconds the overlay stays when the ad closed without success.
     */
    private val DELAY_HIDE_OVERLAY_MS = 2000L

    // 禁用所有Activity转场动画的辅助方法
    private fun disableActivityTransitions(activity: Activity) {
        // Zero window animations and a zero pending transition; any failure is swallowed so that
        // finishing still continues.
        try {
            activity.window?.setWindowAnimations(0)
            activity.overridePendingTransition(0, 0)
        } catch (_: Throwable) {
            // 忽略异常
        }
    }

    companion object {
        private const val TAG = "TGAdvertLog_HOT_OPEN_SCREEN_AD"
        const val HOT_OPEN_SCREEN_AD = "TGAdvertLog_HOT_OPEN_SCREEN_AD"

        /**
         * 判断是否是TG自己的Activity
         */
        @JvmStatic
        fun isTGActivity(activity: Activity?): Boolean {
            // True for this screen and for activities derived from the app's two base classes;
            // onSplashAdClose uses it to decide whether to also finish the screen beneath.
            return activity is HotStartAdActivity || activity is BaseActivity || activity is AppActivity<*>
        }

        /**
         * 热启动广告展示
         */
        @JvmStatic
        fun showHotStartAd() {
            TGLog.i(TAG, "HotStartAdActivity showHotStartAd")
            // The activity current when the app returned; it hosts the launch of the ad screen.
            val currentActivity = TGApplicationBase.getInstance().currentActivity
            TGLog.i(TAG, "HotStartAdActivity isActivityFinishingOrDestroyed = ${AppUtil.isActivityFinishingOrDestroyed(currentActivity)}" +
                    ",currentActivity = $currentActivity")
            // 当前Activity是HotStartAdActivity时不启动
            if (!AppUtil.isActivityFinishingOrDestroyed(currentActivity) && currentActivity !is HotStartAdActivity) {
                // Launch failures are caught and only logged, so the caller is not interrupted by
                // them.
                try {
                    TGLog.i(TAG, "HotStartAdActivity real showHotStartAd currentActivity =" +
                            "$currentActivity")
                    showHotStartAd(currentActivity!!)
                } catch (e: Exception) {
                    TGLog.i(TAG, "HotStartAdActivity showHotStartAd error")
                }
            } else {
                TGLog.i(TAG, "HotStartAdActivity not showHotStartAd currentActivity =" +
                        "$currentActivity")
            }
        }

        @JvmStatic
        private fun showHotStartAd(activity: Activity) {
            //当处于广告页面时，不启动
            if (activity is HotStartAdActivity) {
                return
            }
            // NO_ANIMATION on the intent plus overridePendingTransition(0, 0) after the start keep
            // the ad screen from animating in over the resumed screen.
            val intent = Intent(activity, HotStartAdActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)

        }
     }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 通过ActionBar隐藏actionToolBar
        supportActionBar?.hide()
        // 状态栏透明
        StatusBarUtil.setStatusBarTransparent(this)
        // 禁用窗口动画及Activity的转场动画
        try {
            // Clears window and scene transitions and the content layout transition so the
            // transparent window appears without motion; failures are ignored.
            window.setWindowAnimations(0)
            window.enterTransition = null
            window.exitTransition = null
            window.reenterTransition = null
            window.returnTransition = null
            // 禁用Content的布局过渡动画
            val viewGroup = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            viewGroup.layoutTransition = null
        } catch (_: Throwable) {
            // 忽略异常，继续执行
        }

        // 设置为启动广告界面
        if (AdGlobalConfig.getInstance().getAdType("YOUR_AD_PLACEMENT_ID") == AdType.INTERSTITIAL || GoogleUtils.isGoogleChannel()) {
            // Interstitial placements and the Google channel use the plain layout; every other
            // case uses the splash layout with its logo and no-ad text.
            setContentView(binding.root)
        } else {
            setContentView(splashBinding.root)
        }
        // 设置窗口背景为透明
        window.setBackgroundDrawableResource(R.color.transparent)
        // 窗口布局铺满整个屏幕
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        // Registered before showAd so that load, show and timeout callbacks from AdHelper reach
        // this screen.
        setupAdListener()
        // 确保Activity转场动画被禁用
        overridePendingTransition(0, 0)

        // 展示广告
        showAd()
    }

    /**
     * Runs in three stages. If nothing is loaded and AdHelper has no ready ad and none was shown,
     * the screen closes. If the ad is not yet showing but one is ready, it is shown in the active
     * layout's container. If it is still not shown, adShown is checked again after 10000 ms.
     * Example: loaded, ready, adShowing false and adShown false leads to showAdvert and an early
     * return.
     */
    private fun loadAdTimeout() {
        TGLog.i(
            TAG,
            "loadAdTimeout isAdLoaded:$isAdLoaded" +
                    " adShown =$adShown adShowing = $adShowing"
        )
        // 广告未加载且未就绪、未展示时，直接关闭广告界面
        if (!isAdLoaded) {
            TGLog.i(
                TAG,
                "广告加载超时，" +
                        " isAdLoaded = $isAdLoaded" +
                        ",isAdready = ${AdHelper.getInstance().isAdReady()}" +
                        "，adShown = $adShown"
            )
            if (!AdHelper.getInstance().isAdReady() && !adShown) {
                TGLog.i(TAG, "热启开屏广告超时，自动关闭")
                finish()
                return
            }
        }
        // 广告已就绪但尚未展示时，主动展示广告
        if (!adShowing) {
            TGLog.i(
                TAG,
                "广告加载超时，" +
                        " isAdLoaded = $isAdLoaded" +
                        ",isAdready = ${AdHelper.getInstance().isAdReady()}" +
                        "，adShown = $adShown"
            )
            if (AdHelper.getInstance().isAdReady() && !adShown) {
                if (AdGlobalConfig.getInstance().getAdType("YOUR_AD_PLACEMENT_ID") === AdType.INTERSTITIAL || GoogleUtils.isGoogleChannel()) {
                    AdHelper.getInstance().showAdvert(
                        binding.splashAdContainer
                    )
                } else {
                    AdHelper.getInstance().showAdvert(
                        splashBinding.splashAdContainer
                    )
                }
                // Marking it as showing makes a repeated timeout skip the second showAdvert call.
                adShowing = true
                return
            }
        }
        // 仍未展示时，延迟后再检查，未展示则关闭广告界面
        if (!adShown) {
            TGLog.i(TAG, " 广告加载超时，isAdShow = false  等待7s后跳转")
            // The delayed check rereads adShown, so an ad that appears during the wait keeps the
            // screen open.
            TGThreadPool.executeOnUiThreadDelayed({
                if (!adShown) {
                    TGLog.i(TAG, "广告加载超时，7S后仍未显示广告，执行跳转")
                    mTGAdCustomBtnHelper?.adClose()
                    finish()
                    return@executeOnUiThreadDelayed
                }
            }, 10000L)
        }
    }

    private fun setupAdListener() {
        // The anonymous listener refers to this activity; it is unregistered on close and again in
        // onDestroy.
        AdHelper.getInstance().registerSplashAdListener(object : OnSplashAdListener {

            override fun onSplashLoad() {
                isAdLoaded = true
            }

            override fun onSplashAdShow(adInfo: AdInfo?) {
                TGLog.i(TAG, "热启开屏广告显示 adInfo = $adInfo")
                adShown = true
                // For interstitials, the feedback button is shown only when the ad bean enables it
                // for the hot_interstitial key.
                if (AdGlobalConfig.getInstance()
                        .getAdType("YOUR_AD_PLACEMENT_ID") === AdType.INTERSTITIAL
                ) {
                    TGLog.i(TAG, "海外热启插屏广告显示 adInfo = $adInfo")
                    val tgAdBean: TGAdBean? = AdGlobalConfig.getInstance().tgAdBean

                    if (tgAdBean?.feedbackBtnShow("hot_interstitial") == true){
                        mTGAdCustomBtnHelper?.adShowFeedbackButton(adInfo,"HotStartAdActivity")
                    }
                } else {
                    TGLog.i(TAG, "热启开屏广告显示 adInfo = $adInfo")
                }
                try {
                    // The overlay is hidden as soon as the ad appears; exceptions are ignored.
                    OverlayManager.getInstance(this@HotStartAdActivity).hideOverlay(0)
                } catch (_: Exception) {
                    // ignore
                }
            }

            override fun onSplashAdClose(isSuccess: Boolean) {
                isAdSuccess = isSuccess

                // A successful close hides the overlay at once; otherwise it stays for
                // DELAY_HIDE_OVERLAY_MS, which is 2000 ms.
                OverlayManager.getInstance(this@HotStartAdActivity)
                    .hideOverlay(if (isAdSuccess) 0 else DELAY_HIDE_OVERLAY_MS)


                // 先获取当前Activity，以便在广告关闭后自动关闭它
                val currentActivity = TGApplicationBase.getInstance().currentActivity

                TGLog.i(TAG, "热启开屏广告关闭 isSuccess = $isSuccess currentActivity = $currentActivity")

                // Unregistering here stops further callbacks into this finishing activity.
                AdHelper.getInstance().unRegisterSplashAdListener()

                // 关闭广告Activity，并关闭非TG自己的当前Activity
                finish()
                overridePendingTransition(0, 0)
                // The screen beneath is finished only when it is not one of the app's own
                // activities and is still alive.
                if (!isTGActivity(currentActivity) && !AppUtil.isActivityFinishingOrDestroyed(
                        currentActivity
                    ) && currentActivity != null
                ) {
                        currentActivity.finish()
                }


                // 热启广告关闭后，开始主动加载广告，预加载一条广告到缓存中，重新拉去
                val deviceListActivity = TGApplicationBase.getInstance().getActivity("DeviceListActivity")
                TGLog.i(TAG, "热启广告关闭后，开始缓存！【重新拉去】")
                // Preloading needs the device list activity to exist; if it does not, no next ad
                // is cached here.
                if (deviceListActivity != null) {
                    AdHelper.getInstance()
                        .loadHotScreenAdDirect(deviceListActivity, true)
                }

            }

            override fun onAdShowing() {
                // Set here as well as in loadAdTimeout, so the timeout path will not start a
                // second show.
                adShowing = true
                TGLog.i(TAG, "onAdShowing")
                if (AdGlobalConfig.getInstance()
                        .getAdType("YOUR_AD_PLACEMENT_ID") === AdType.INTERSTITIAL
                ) {
                    val tgAdBean: TGAdBean? = AdGlobalConfig.getInstance().tgAdBean
                    if (tgAdBean?.feedbackBtnShow("hot_interstitial") == true) {
                        // The delay comes from the ad bean for hot_interstitial and falls back to
                        // 5000 ms when the bean or its value is null.
                        val delayTime: Long = AdGlobalConfig.getInstance().tgAdBean?.showFeedbackBtnDelayTime("hot_interstitial")?.toLong() ?: 5000L
                        TGLog.i(TAG, "onAdShowing showBtn delayTime = $delayTime")
                        TGThreadPool.executeOnUiThreadDelayed({
                            mTGAdCustomBtnHelper?.adShowFeedbackButton(null,"HotStartAdActivity")
                        }, delayTime)
                    }
                }
            }

            override fun onTimeout() {
                loadAdTimeout()
            }

        })

        mTGAdCustomBtnHelper = TGAdCustomBtnHelper(this)
        mTGAdCustomBtnHelper?.setAdFeedbackViewListener(object : TGAdCustomBtnHelper.AdFeedbackViewListener{
            // A feedback click closes the custom button and asks AdHelper to close the splash
            // advert.
            override fun onAdFeedbackClick() {
                mTGAdCustomBtnHelper?.adClose()
                AdHelper.getInstance().closeSplashAdvert()
            }

            override fun onAdSelfAdd(adInfo: AdInfo?) {

            }

        })

    }

    /**
     * 展示广告
     */
    private fun showAd() {
        TGLog.i(TAG, "HotStartAdActivity showSplashAd")
        // Reset before each start so that loadAdTimeout treats the ad as not yet showing.
        adShowing = false
        // 如果是开屏广告，则展示logo
        if (AdGlobalConfig.getInstance().getAdType("YOUR_AD_PLACEMENT_ID") === AdType.SPLASH && !GoogleUtils.isGoogleChannel()) {
            // The logo is shown only for splash placements outside the Google channel, which
            // matches the splash layout chosen in onCreate.
            splashBinding.splashAdLogo?.visibility = View.VISIBLE
        }

        try {
            if (AdGlobalConfig.getInstance()
                    .getAdType("YOUR_AD_PLACEMENT_ID") === AdType.INTERSTITIAL || GoogleUtils.isGoogleChannel()
            ) {
                // Both branches use the containers of the layout set in onCreate, chosen by the
                // same test; the plain layout passes no logo or no-ad text view.
                AdHelper.getInstance().startAd(
                    this,
                    null,
                    binding.llSplash,
                    binding.splashAdContainer,
                    null,
                    null
                )
            } else {
                AdHelper.getInstance().startAd(
                    this, null, splashBinding.llSplash, splashBinding.splashAdContainer,
                    splashBinding.splashAdLogo, splashBinding.noAdText
                )
            }
        } catch (e: Exception) {
            // Any failure to start the ad closes the screen without animation.
            TGLog.e(TAG, "HotStartAdActivity showSplashAd error: ${e.message}")
            finish()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Back is swallowed, so pressing Back alone never closes the ad screen.
     */
    override fun onBackPressed() {
        // 禁用返回键关闭广告窗体
        TGLog.i(TAG, "onBackPressed:禁止返回键关闭广告")
    }

    override fun onPause() {
        super.onPause()
        // 确保每次onPause时都禁用转场动画
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "onResume:禁止返回键关闭广告 isLoaded = $isAdLoaded adShow = $adShown isFirstShow =  $isFirstShow")
        // 确保Activity可见时转场动画已禁用
        overridePendingTransition(0, 0)
        isFirstShow = false
    }

    override fun onStop() {
        super.onStop()
        // 确保每次onStop时都禁用转场动画
        overridePendingTransition(0, 0)
    }

    override fun finish() {
        val caller =  ""
        TGLog.i(TAG, "HotStartAdActivity finish() called, adShown=$adShown, isAdLoaded=$isAdLoaded, isAdSuccess=$isAdSuccess, caller=$caller")

        TGLog.trace("finish")
        // 在finish之前，禁用自己的转场动画
        try {
            disableActivityTransitions(this)
            // 禁用即将显示的Activity的转场动画
            val currentActivity: Activity? = TGApplicationBase.getAppLifecycleCallbacks().lastActivity
            if (currentActivity != null && currentActivity != this && !currentActivity.isFinishing) {
                disableActivityTransitions(currentActivity)
            }
        } catch (_: Throwable) {
            // 忽略异常
        }
        // The pending transition is overridden again after super.finish so the exit runs without
        // animation.
        super.finish()
        // 覆盖退出动画，禁用转场动画效果
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters again in case the screen is destroyed without a close callback, then hides
        // the overlay with the same delay that depends on success.
        AdHelper.getInstance().unRegisterSplashAdListener()
        try {
            OverlayManager.getInstance(this@HotStartAdActivity)
                .hideOverlay(if (isAdSuccess) 0 else DELAY_HIDE_OVERLAY_MS)
        } catch (_: Exception) {
            // ignore
        }
    }
}
