/*
 * Runs the splash-advert stage of app launch on top of BaseLaunchActivity. startAdvert resets the
 * ad flags, arms mHandlerTimer and asks the lazily built TGSplashAdvert to load into
 * splashAdContainer. The callback object then drives what follows. Failure, an empty result, the
 * countdown ending and a skip each stop the timer and call navToLoginOrRefreshStateWithResumed. A
 * shown ad reveals the bottom logo and calls navToLoginOrRefreshState(false), and a closed ad
 * calls it with true. The inherited flags isAdLoaded, isAdShowed, timeOut and navMainWithResumed
 * are the state these callbacks and startAdvert write.
 */
package com.ixdevex.icam.feat.launch

import android.app.Activity
import android.os.Build
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGSplashAdvert
import com.ixdevex.icam.feat.advert.TGSplashAdvertEventCallback
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.event.MessagePushEvent
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdvertManager
import org.greenrobot.eventbus.EventBus

class LaunchActivity : BaseLaunchActivity() {

    init {
        // Runs at construction, so the inherited navToActivity already holds 1 before any
        // lifecycle callback of the base class runs.
        navToActivity = 1
    }

    /**
     * Built on the first read of splashAdvert. When showAppSplashAd is false the result is null,
     * and because lazy caches it, the activity keeps no advert for its whole life even if the flag
     * changes later. The same ad unit string is passed to getAdLoadTimeoutMs in startAdvert, so
     * the two must stay in step.
     */
    private val splashAdvertDelegate = kotlin.lazy {
        if (showAppSplashAd) {
            TGAdvertManager.createSplashAdvert(
                this@LaunchActivity,
                binding.splashAdContainer,
                true,
                "b65d4c4c46b807",
                object : TGSplashAdvertEventCallback {
                    override fun onAdClicked() {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "用户点击广告"
                        )
                        // Only sets the flag and does no navigation here, unlike the other outcome
                        // callbacks.
                        navMainWithResumed = true
                    }

                    override fun isLoadAdTimeOut(): Boolean {
                        // Reports the inherited timeOut flag, which startAdvert resets to false
                        // before each load.
                        return timeOut
                    }

                    override fun onAdLoadFail(code: String, msg: String) {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告加载失败: code=$code, msg=$msg"
                        )
                        // Stopped here, as in the empty, countdown and skip paths, so the timer
                        // armed in startAdvert ends once the advert has reached an outcome.
                        mHandlerTimer.stop()
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告加载失败，停止定时器"
                        )

                        // Keeps the logo hidden, matching the GONE state set in startAdvert; only
                        // onAdShown makes it visible.
                        binding.splashAdLogo.visibility = View.GONE
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告加载失败，保持底部logo区域隐藏"
                        )

                        navToLoginOrRefreshStateWithResumed()
                    }

                    override fun adAdShowing() {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "=== 广告正在展示 ==="
                        )
                    }

                    override fun onAdLoaded(preLoad: Boolean?) {
                        isAdLoaded = true
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告加载完成: preLoad=$preLoad"
                        )
                        // Only an explicit false makes the container visible; true and null leave
                        // its visibility unchanged.
                        if (preLoad == false) {
                            binding.splashAdContainer.visibility = View.VISIBLE
                        }
                    }

                    override fun onAdEmpty() {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告加载为空"
                        )
                        mHandlerTimer.stop()
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告为空，停止定时器"
                        )
                        
                        binding.splashAdLogo.visibility = View.GONE
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告为空，保持底部logo区域隐藏"
                        )
                        
                        navToLoginOrRefreshStateWithResumed()
                    }

                    override fun onAdClosed(adInfo: String?) {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告关闭"
                        )
                        // Unlike the other exit paths, this one does not stop the timer and calls
                        // navToLoginOrRefreshState directly with true.
                        navToLoginOrRefreshState(true)
                    }

                    override fun onCountDownFinish() {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告倒计时完成"
                        )
                        mHandlerTimer.stop()
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告倒计时完成，停止定时器"
                        )
                        navToLoginOrRefreshStateWithResumed()
                    }

                    override fun onAdShown(adInfo: AdInfo?) {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "=== 广告成功展示 ==="
                        )
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "adInfo: ${adInfo}"
                        )
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "当前状态 - splashAdLogo.visibility: ${binding.splashAdLogo.visibility}"
                        )
                        
                        // Marks the ad as shown before any UI change, then stops the timer because
                        // the load has succeeded.
                        isAdShowed = true
                        mHandlerTimer.stop()
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "广告成功展示，停止定时器"
                        )
                        
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "=== 广告展示后处理UI ==="
                        )
                        // The root becomes visible with a transparent background, and the logo is
                        // brought in front of its siblings so it draws over the ad. The layout
                        // requests on the logo, container and root apply the visibility change in
                        // the next layout pass.
                        binding.root.visibility = View.VISIBLE
                        binding.root.setBackgroundResource(com.welveto.custom.R.color.transparent)
                        binding.splashAdLogo.visibility = View.VISIBLE
                        binding.splashAdLogo.bringToFront()
                        binding.splashAdLogo.requestLayout()
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "显示底部logo区域，visibility: ${binding.splashAdLogo.visibility}"
                        )
                        
                        binding.splashAdContainer.requestLayout()
                        binding.root.requestLayout()
                        
                        // Called with false here, whereas onAdClosed passes true.
                        navToLoginOrRefreshState(false)
                    }

                    override fun onSkipClicked() {
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "用户跳过广告"
                        )
                        mHandlerTimer.stop()
                        TGLog.i(
                            "TGAdvertLog_LaunchActivityTAG",
                            "用户跳过广告，停止定时器"
                        )
                        navToLoginOrRefreshStateWithResumed()
                    }
                }
            )
        } else null
    }

    private fun closeAdvert() {
        splashAdvert?.closeAdvert()
    }

    override fun onAppStatusBackground(activity: Activity?) {
        // Going to the background sets the same flag an ad click sets and closes any ad. Reading
        // splashAdvert here builds the advert if the lazy value was not yet created.
        navMainWithResumed = true
        splashAdvert?.closeAdvert()
    }

    /**
     * Every read goes through the lazy delegate, so the first read from any method creates the
     * advert, and later reads return that same instance or null.
     */
    override val splashAdvert: TGSplashAdvert?
        get() = splashAdvertDelegate.value

    override fun setupStatusBar() {
        StatusBarUtil.setStatusBarTransparent(this)
    }

    override fun startAdvert() {
        // Resets the views to the pre-ad layout: the root and container are visible, and the logo
        // stays gone until onAdShown.
        binding.root.visibility = View.VISIBLE
        binding.splashAdContainer.visibility = View.VISIBLE
        binding.splashAdLogo.visibility = View.GONE
        TGLog.i(
            "TGAdvertLog_LaunchActivityTAG",
            "=== 初始化时完全隐藏底部logo区域 ==="
        )
        TGLog.i(
            "TGAdvertLog_LaunchActivityTAG",
            "splashAdLogo.visibility: ${binding.splashAdLogo.visibility}"
        )
        // The flags are cleared before the null check, so a launch without an advert also starts
        // from false values.
        isAdLoaded = false
        isAdShowed = false
        timeOut = false
        
        // With splash ads off, the lazy value is null and launch moves straight on without arming
        // the timer.
        if (splashAdvert == null) {
            navToLoginOrRefreshStateWithResumed()
            return
        }

        val timeoutMs = AdGlobalConfig.getInstance().getAdLoadTimeoutMs("b65d4c4c46b807")
        
        TGLog.i(
            "TGAdvertLog_LaunchActivityTAG",
            "开始加载广告，超时时间: ${timeoutMs}ms"
        )
        
        mHandlerTimer.stop()
        // The timer gets 500 ms beyond the load timeout given to loadAdvert; for example, 3000 ms
        // from the config arms it for 3500 ms. Calling stop() first cancels any earlier run before
        // restarting.
        mHandlerTimer.start(timeoutMs + 500L, false)

        TGLog.i(
            "TGAdvertLog_LaunchActivityTAG",
            "广告未准备就绪，开始加载"
        )
        // The !! holds because splashAdvert returns the cached lazy value checked above. The
        // requested height leaves out 120 dp of the screen; for example, a 2400 px screen at
        // density 3 asks for 2400 - 360 = 2040 px.
        splashAdvert!!.loadAdvert(
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight() - DimenUtil.dp2px(this, 120f),
            this,
            binding.splashAdContainer,
            timeoutMs
        )
    }

    override fun showAdvert() {
        // Does nothing when splash ads are off, since splashAdvert is then null.
        splashAdvert?.showAdvert(binding.splashAdContainer)
    }

    override fun handleIntentExtras() {
        if (intent.extras != null) {
            TGLog.i(
                "TGAdvertLog_LaunchActivityTAG",
                "LaunchActivity onCreate intent.extras  =" + intent.extras
            )
            // Posted only when there are extras and Build.BRAND equals exactly "vivo". The
            // comparison is case-sensitive, so any other spelling skips the event.
            if (Build.BRAND == "vivo") {
                EventBus.getDefault().post(MessagePushEvent(intent))
            }
        }
    }
}
