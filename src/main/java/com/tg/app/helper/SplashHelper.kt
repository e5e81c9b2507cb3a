/*
 * Runs a hot-start splash advert. loadAdvert binds the activity and views and resets state, then
 * either shows an ad that is already ready or starts a load with a fallback timer. A lazily built
 * splash advert reports load, show and close events through its callback, which toggles container
 * visibility and forwards each event to the registered OnSplashAdListener. Two timeouts guard the
 * flow: the load timer shows a ready ad or closes, and delayCloseAdvert closes if no show is
 * reported within the callback timeout. Every close goes through closeAdvert, which bumps
 * closeCount so that delayed checks armed before it do nothing.
 */
package com.tg.app.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.welveto.custom.R
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.OnSplashAdListener
import com.ixdevex.icam.feat.advert.TGSplashAdvertEventCallback
import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.gone
import com.tg.appcommon.android.HandlerTimer
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdvertManager

/**
 * 广告加载逻辑 入口 对接 业务请求广告
 */
@SuppressLint("CustomSplashScreen")
class SplashHelper {
    /**
     * Set true only by onAdShown and cleared by loadAdvert (when given a container) and by
     * closeAdvert; delayCloseAdvert reads it to tell whether the ad appeared.
     */
    var showAd: Boolean = false
    /**
     * Set when the load timer fires, reported back to the advert through isLoadAdTimeOut, and
     * reset by loadAdvert.
     */
    var timeOut: Boolean = false
    /**
     * Generation counter raised on each close; delayCloseAdvert captures it so that a check
     * scheduled before a close is ignored after it.
     */
    private var closeCount = 0
    var containerParent: ViewGroup? = null
    lateinit var container: ViewGroup
    var adLogo: ViewGroup? = null

    //广告监听事件
    var mSplashAdListener: OnSplashAdListener? = null

    //广告加载是否完成
    // 0：未加载。2：加载完成
    var adLoaded = 0

    /**
     * Needed to build splashAdvert; lazy caches its first result, so if this is null on first
     * access the advert stays null for this instance.
     */
    private var activity: Activity? = null

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Started by loadAdvert only when no ad is ready yet, and stopped by loadAdvert and
     * closeAdvert.
     */
    private val mHandlerTimer: HandlerTimer =
        object : HandlerTimer(mHandler) {
            override fun onTimer() {
                // 广告加载超时
                timeOut = true
                mSplashAdListener?.onTimeout()
                TGLog.i(
                    TAG,
                    "launch SplashHelper onTimer isAdLoaded = " +
                        adLoaded +
                        ", splashAdvert = " +
                        splashAdvert +
                        ", container = " +
                        container +
                        " adLogo = " +
                        adLogo,
                )
                // A value other than 0 means onAdLoaded already arrived, so the advert's own
                // callbacks drive the rest of the flow.
                if (adLoaded == 0) {
                    // An ad that became ready by the timeout is still shown; otherwise the splash
                    // closes without the guide.
                    if (splashAdvert != null && splashAdvert!!.isAdReady()) {
                        TGLog.i(
                            TAG,
                            "mHandlerTimer isAdReady container = $container ,splashAdvert =$splashAdvert ",
                        )
                        containerParent?.visibility = View.VISIBLE
                        container.visibility = View.VISIBLE
                        showAdvert(container)
                    } else {
                        closeAdvert("timer_event", false)
                    }
                }
            }
        }

    private var noAdText: View? = null // 免广告文本
    /**
     * Created on first access, after loadAdvert has set activity and container; the container
     * given here is the one current at that moment.
     */
    private val splashAdvert by lazy {
        activity?.let {
            TGAdvertManager.createSplashAdvert(
                it,
                container,
                false,
                "YOUR_SPLASH_PLACEMENT_ID",
                object : TGSplashAdvertEventCallback {
                    override fun onAdLoaded(loaded: Boolean?) {
                        TGLog.i(TAG, "SplashHelper onAdLoaded $loaded")
                        // Marks the load as complete so the load timer skips its fallback.
                        adLoaded = 2
                        mSplashAdListener?.onSplashLoad()
                        container.visibility = View.VISIBLE
                        containerParent?.visibility = View.VISIBLE
                    }

                    override fun onAdLoadFail(code: String, msg: String) {
                        TGLog.i(TAG, "launch SplashHelper 广告加载失败:code = $code,msg = $msg")
                        // Failed and empty loads close with needShowGuide false.
                        closeFinal(false)
                    }

                    override fun canShowAd(): Boolean = super.canShowAd()

                    override fun onAdShown(info: AdInfo?) {
                        val currentTime = System.currentTimeMillis()
                        val mSplashAdListener = this@SplashHelper.mSplashAdListener
                        TGLog.i(TAG, "onAdShown p0 = $info mSplashAdListener = $mSplashAdListener")
                        // Stores the show time in epoch milliseconds under
                        // global_hot_ad_show_time.
                        PreferenceUtil.setLong(
                            TGApplicationBase.getApplicationContext(),
                            "global_hot_ad_show_time",
                            currentTime,
                        )
                        showAd = true
                        adLogo?.visibility = View.VISIBLE
                        // The parent's background becomes transparent 2000 ms after the show;
                        // closeAdvert restores the app background.
                        TGThreadPool.executeOnUiThreadDelayed({
                            containerParent?.setBackgroundResource(R.color.transparent)
                        }, 2000)
                        containerParent?.visibility = View.VISIBLE
                        this@SplashHelper.mSplashAdListener?.onSplashAdShow(info)
                    }

                    override fun adAdShowing() {
                        mSplashAdListener?.onAdShowing()
                    }

                    override fun onAdEmpty() {
                        TGLog.i(TAG, "SplashHelper 加载为空")
                        closeFinal(false)
                    }

                    override fun onAdClosed(reason: String?) {
                        TGLog.i(TAG, "SplashHelper 广告关闭")
                        // Normal endings (closed, countdown finished, skip) pass needShowGuide
                        // true; failures and timeouts pass false.
                        closeFinal(true)
                    }

                    // Lets the advert ask whether the load timer has already fired.
                    override fun isLoadAdTimeOut(): Boolean = timeOut

                    override fun onCountDownFinish() {
                        TGLog.i(TAG, "SplashHelper 倒计时完成")
                        closeFinal(true)
                    }

                    override fun onSkipClicked() {
                        TGLog.i(TAG, "SplashHelper 跳过广告")
                        closeFinal(true)
                    }

                    override fun onAdClicked() {
                        TGLog.i(TAG, "SplashHelper 进入广告")
                    }
                },
            )
        }
    }

    /**
     * 展示广告
     * 展示之后的超时处理
     */
    fun showAdvert(container: ViewGroup) {
        // Each show arms its own watchdog that closes the splash if onAdShown never arrives.
        splashAdvert?.showAdvert(container)
        delayCloseAdvert()
    }

    //延迟10秒
    fun delayCloseAdvert() {
        // Example: the token 3 is captured; if a close raises closeCount to 4 before the delay
        // ends, the check fails and nothing closes, even though showAd is false.
        val token = closeCount
        TGThreadPool.executeOnUiThreadDelayed({
            if (!showAd && token == closeCount) {
                TGLog.i(TAG, "调用showAdvert广告加载超时，" + SHOW_AD_CALLBACK_TIMEOUT + "ms后仍未显示广告，执行跳转")
                closeAdvert(TIMER_EVENT, false)
            }
        }, SHOW_AD_CALLBACK_TIMEOUT)
    }

    /**
     * Null when splashAdvert could not be built because no activity was set.
     */
    fun isAdReady(): Boolean? = splashAdvert?.isAdReady()

    /**
     * 加载广告
     */
    fun loadAdvert(
        activity: Activity,
        containerParent: ViewGroup?,
        container: ViewGroup?,
        adLogo: ViewGroup?,
        noAdText: NoAdTextView?,
    ) {
        this.activity = activity
        // A null container keeps the previously bound views; only a non-null one replaces them and
        // clears old ad views.
        container?.let {
            this.container = it
            this.containerParent = containerParent
            this.adLogo = adLogo
            this.noAdText = noAdText
            container.removeAllViews()
            showAd = false
        }
        // Stops any earlier timer before the reset, so a stale timeout cannot act on the new load.
        mHandlerTimer.stop()
        timeOut = false
        adLoaded = 0
        // Per-placement load timeout; it is passed unpadded to the advert and padded for the
        // fallback timer.
        val hotStartAdLoadTimeout = AdGlobalConfig.getInstance().getAdLoadTimeoutMs("YOUR_SPLASH_PLACEMENT_ID")
        this.container.visibility = View.VISIBLE
        this.containerParent?.visibility = View.VISIBLE
        val timeoutForLogs = hotStartAdLoadTimeout.toLong()
        TGLog.i(
            TAG,
            "AdGlobalConfig.getInstance().hotStartAdLoadTimeout = $timeoutForLogs, splashAdvert = $splashAdvert, containerParent = $containerParent, container = $container adLogo = $adLogo,isAdReady = ${splashAdvert?.isAdReady()}",
        )
        // Only when showAdPassBuy returns a value does the no-ad text get its data and click
        // listener.
        if (TGBusiness.getAppModule().showAdPassBuy() != null) {
            if (noAdText != null) {
                noAdText.data = TGBusiness.getAppModule().showAdPassBuy()
            }
            noAdText?.onNoAdClickListener = LoadAdvertNoAdClickListener()
        }
        val isAdReady = splashAdvert?.isAdReady()
        val hasContainer: Any = container ?: "null"
        val splashAdvertDebug: Any? = splashAdvert
        TGLog.i(
            TAG,
            "isAdReady =$isAdReady,container = $hasContainer ,splashAdvert =$splashAdvertDebug",
        )
        // Fast path for an ad that is already ready: no load and no timer, only the show watchdog.
        if (splashAdvert != null && splashAdvert!!.isAdReady()) {
            adLoaded = 2
            mSplashAdListener?.onSplashLoad()
            // show the loaded ad
            this.adLogo?.visibility = View.GONE
            if (container != null) {
                splashAdvert?.showAdvert(container)
                delayCloseAdvert()
            }
        } else {
            // Example: a 3000 ms configured timeout starts the timer at 3200 ms, so it fires after
            // the advert's own load timeout.
            mHandlerTimer.start((timeoutForLogs + 200), false)
            val screenHeight = ScreenUtils.getScreenHeight()
            // Example: on a 2400 px screen with a visible logo at density 3, 120 dp is 360 px, so
            // the ad is requested 2040 px high.
            val showAdHeight =
                if (adLogo != null && adLogo.visibility == View.VISIBLE) {
                    screenHeight - DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 120f)
                } else {
                    screenHeight
                }
            splashAdvert?.loadAdvert(
                ScreenUtils.getScreenWidth(),
                showAdHeight,
                this.activity,
                container,
                hotStartAdLoadTimeout,
                false,
            )
            TGLog.i(TAG, "loadAdvert end")
        }
    }

    /**
     * 广告关闭
     */
    fun closeFinal(needShowGuide: Boolean) {
        // Uses an empty source tag; the timer paths pass timer_event instead.
        closeAdvert("", needShowGuide)
    }

    fun closeAdvert(
        from: String,
        needShowGuide: Boolean,
    ) {
        TGLog.i(TAG, "closeAdvert from = $from")
        showAd = false
        // Invalidates every pending delayCloseAdvert check.
        closeCount++
        TGApplicationBase
            .getInstance()
            .removeGlobalObject("hot_splash_ad")
        mHandlerTimer.stop()
        // Replaces the transparent background set after a show, before the parent is hidden.
        containerParent?.setBackgroundResource(R.mipmap.content_app_bg)
        containerParent?.let { it.gone() }
        container.gone()
        adLogo?.let { it.gone() }
        container.removeAllViews()
        // The listener is told last, after the views are hidden and emptied.
        mSplashAdListener?.onSplashAdClose(needShowGuide)
    }

    /**
     * 注册广告监听
     */
    fun registerSplashAdListener(listener: OnSplashAdListener) {
        mSplashAdListener = listener
    }

    /**
     * 取消注册广告监听
     */
    fun unRegisterSplashAdListener() {
        mSplashAdListener = null
    }

    /**
     * 绑定 activity
     */
    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    companion object {
        private const val TAG = "TGAdvertLog_HOT_OPEN_SCREEN_AD"
        /**
         * 10,000 ms between showAdvert and the forced close.
         */
        const val SHOW_AD_CALLBACK_TIMEOUT = 10L * 1000

        const val TIMER_EVENT = "timer_event"
    }
}
