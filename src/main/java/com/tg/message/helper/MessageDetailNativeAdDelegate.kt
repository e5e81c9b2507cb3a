/*
 * Manages one native ad on the message detail screen, from loading through rendering, sizing,
 * closing and timed reloads. `loadInitialAd` asks `MessageAdHelper` for an ad. The listener's
 * `onAdLoaded` calls `renderMessageDetailNativeAd`, and `onAdShown` posts an `AdShowedMsg`. Once
 * `register` has subscribed the delegate, that event comes back to `onAdShowed` and arms a refresh
 * timer that calls `loadMessageDetailNativeAd(true)`. Closing the ad hides it and schedules a
 * reload after the configured show interval. A set of flags records whether a request is in
 * flight, whether the current request has already rendered, and whether an ad is visible.
 */
package com.tg.message.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.AdShowedMsg
import com.ixdevex.icam.feat.advert.AdType
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.ixdevex.icam.feat.advert.TGNativeAdDislikeListener
import com.ixdevex.icam.feat.advert_topon.TGNativeView
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.TGThreadPool
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.message.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息详情页原生广告辅助类。
 *
 * 负责管理消息详情页原生广告的生命周期、定时刷新和展示逻辑。
 */
class MessageDetailNativeAdDelegate @JvmOverloads constructor(
    private val activity: Activity,
    rootView: View,
    private val deviceItemProvider: () -> DeviceItem?,
    private val onAdVisibilityChanged: ((Boolean) -> Unit)? = null,
) {

    /**
     * These views are looked up once, and if any of them is missing, `available` turns the whole
     * delegate into a no-op.
     */
    private val adContainer: RelativeLayout? = rootView.findViewById(R.id.rl_adview_container)
    private val nativeView: TGNativeView? = rootView.findViewById(R.id.native_ad_view)
    private val selfRenderView: View? = rootView.findViewById(R.id.self_render_view)

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only `register`, `loadInitialAd` and `onDestroy` check this. The other entry points use the
     * null-safe view references instead.
     */
    private val available = adContainer != null && nativeView != null && selfRenderView != null

    /**
     * Set while a request is in flight so that a second request, for example from a timer, is
     * dropped rather than overlapping it.
     */
    private var isMessageDetailAdLoading = false
    /**
     * Cleared when each request starts and set on the first `onAdLoaded`, so repeated loaded
     * callbacks for one request render only once.
     */
    private var messageDetailShowed = false
    /**
     * True while an ad is rendered and visible. `onResume` and `onPause` forward only in that
     * case, and a non-timer load is skipped when it is true.
     */
    private var showMessageDetailAd = false
    private var messageDetailNativeAd: TGNativeAdBean? = null
    /**
     * The last bean handed to `showMessageDetailNativeAd`. It is compared by identity so the same
     * bean is not rendered twice.
     */
    private var renderedMessageDetailNativeAd: TGNativeAdBean? = null
    /**
     * At most one reload is pending, because every timer start first cancels the previous one.
     */
    private var refreshMessageDetailAdRunnable: Runnable? = null
    private var registered = false

    /**
     * 注册 EventBus 事件总线，监听广告展示消息。
     */
    fun register() {
        // The flag makes repeated calls harmless, since EventBus rejects registering the same
        // subscriber twice.
        if (!available || registered) {
            return
        }
        EventBus.getDefault().register(this)
        registered = true
    }

    /**
     * 加载消息详情页原生广告。
     *
     * 检查是否需要展示广告并开始加载。
     */
    fun loadInitialAd() {
        if (!available) {
            return
        }
        loadMessageDetailNativeAd(false)
    }

    /**
     * 响应广告展示事件。
     *
     * @param msg 广告展示消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdShowed(msg: AdShowedMsg) {
        // The matching event is posted by this delegate's own `onAdShown`, so a successful show
        // arms the refresh timer. Any other poster of the same type arms it too.
        if (msg.type == AdType.DEVICE_DETAIL_NATIVE) {
            logi("[开启消息详情广告定时请求] msg = $msg")
            startRefreshMessageDetailAdTimer()
        }
    }

    /**
     * 恢复广告展示。
     */
    fun onResume() {
        if (showMessageDetailAd) {
            messageDetailNativeAd?.onResume()
        }
    }

    /**
     * 暂停广告展示。
     */
    fun onPause() {
        if (showMessageDetailAd) {
            messageDetailNativeAd?.onPause()
        }
    }

    /**
     * 销毁广告资源。
     *
     * 释放广告资源、取消定时器并注销 EventBus。
     */
    fun onDestroy() {
        if (!available) {
            return
        }
        // The pending reload is cancelled first so a queued runnable cannot start a load after
        // destroy.
        removeRefreshTimer()
        messageDetailNativeAd?.destroy()
        messageDetailNativeAd = null
        renderedMessageDetailNativeAd = null
        if (registered) {
            EventBus.getDefault().unregister(this)
            registered = false
        }
    }

    /**
     * 加载消息详情页原生广告。
     *
     * 请求广告数据，在加载完成后渲染广告。
     *
     * @param isTimer 是否为定时加载触发
     */
    private fun loadMessageDetailNativeAd(isTimer: Boolean) {
        val deviceItem = deviceItemProvider.invoke()
        // The provider is queried on every load, timer loads included. A null device, or one that
        // does not qualify, hides the ad and cancels any timer.
        if (deviceItem == null || !MessageAdHelper.getInstance().isShowMessageDetailNativeAd(deviceItem)) {
            hideMessageDetailNativeAd()
            return
        }
        // A manual load while an ad is visible and `nativeView` has children does nothing. Timer
        // loads skip this check so they can replace the ad.
        if (!isTimer && showMessageDetailAd && (nativeView?.childCount ?: 0) > 0) {
            logi("skip load message detail native ad, ad already rendered")
            return
        }
        // A load starts when it is timer-driven or nothing is shown, and no request is in flight.
        if ((isTimer || !showMessageDetailAd) && !isMessageDetailAdLoading) {
            try {
                isMessageDetailAdLoading = true
                messageDetailShowed = false
                // For example, a 1080 px screen with a 40 dp to 120 px conversion gives 960 px,
                // leaving a 20 dp margin on each side.
                val adWidth = UIUtil.getScreenWidth(activity) - DimenUtil.dp2px(TGApplicationBase.getApplication(), 40f)
                MessageAdHelper.getInstance().loadMessageDetailNativeAd(
                    activity,
                    object : TGAdDeviceListNative() {
                        override fun onAdLoadFail(code: String, msg: String) {
                            logd("message detail native ad onAdLoadFail code = $code, msg = $msg")
                            isMessageDetailAdLoading = false
                            // After the activity is gone, no views are touched and no retry is
                            // scheduled.
                            if (activity.isDestroyed || activity.isFinishing) {
                                return
                            }
                            // An ad that is already showing stays visible after a failed refresh.
                            // In both cases a retry is scheduled on the refresh interval.
                            if (!showMessageDetailAd) {
                                hideMessageDetailNativeAd()
                            }
                            startRefreshMessageDetailAdTimer()
                        }

                        override fun onAdLoaded(isRefresh: Boolean?) {
                            // See `messageDetailShowed`.
                            if (messageDetailShowed) {
                                logi("skip duplicate message detail ad loaded callback")
                                return
                            }
                            messageDetailShowed = true
                            isMessageDetailAdLoading = false
                            logi("message detail native ad loaded")
                            renderMessageDetailNativeAd()
                        }

                        override fun onAdShown(adInfo: AdInfo?) {
                            logd("message detail native ad onAdShown")
                            // This event is what arms the refresh timer through `onAdShowed`.
                            EventBus.getDefault().post(AdShowedMsg(AdType.DEVICE_DETAIL_NATIVE))
                        }

                        override fun adAdShowing() {
                            logd("message detail native ad showing")
                        }
                    },
                    0,
                    false,
                    adWidth
                )
            } catch (e: Exception) {
                // A synchronous failure hides the ad without scheduling a retry, unlike
                // `onAdLoadFail`.
                isMessageDetailAdLoading = false
                hideMessageDetailNativeAd()
                loge("加载消息详情广告失败 失败原因 =" + e.message)
            }
        }
    }

    /**
     * 渲染消息详情页原生广告。
     */
    private fun renderMessageDetailNativeAd() {
        if (activity.isDestroyed || activity.isFinishing || adContainer == null || nativeView == null || selfRenderView == null) {
            return
        }
        // This check passes `nativeId`, the same key under which `closeMessageDetailNativeAd`
        // records its removal time.
        if (!NativeAdHelper.showAdItemFromInterval(activity, nativeId)) {
            hideMessageDetailNativeAd()
            return
        }
        val nativeAdBean = MessageAdHelper.getInstance().getMessageDetailNativeAd()
        // Express ads are accepted without a title, while self-rendered ads need a non-empty
        // title.
        if (nativeAdBean == null || (!nativeAdBean.isNativeExpress && nativeAdBean.title.isEmpty())) {
            TGLog.i(
                "TGAdvertLog_NativeAdHelper",
                if (nativeAdBean == null) "message detail native ad nativeAd is null" else "message detail native ad title is empty"
            )
            hideMessageDetailNativeAd()
            return
        }
        // If the same bean is already in the view, only the layout and visibility are restored,
        // and no new listener or show call is made.
        if (renderedMessageDetailNativeAd === nativeAdBean && nativeView.childCount > 0) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "skip duplicate message detail native ad render")
            resetAdContainerLayout(nativeAdBean)
            showMessageDetailAd = true
            adContainer.visibility = View.VISIBLE
            nativeView.visibility = View.VISIBLE
            onAdVisibilityChanged?.invoke(true)
            return
        }

        resetAdContainerLayout(nativeAdBean)
        messageDetailNativeAd = nativeAdBean
        // Both branches close the ad. When `adInfo` is present, the feedback dialog is shown as
        // well.
        nativeAdBean.setAdDislikeListener(object :
            TGNativeAdDislikeListener("message_detail_native_ad") {
            override fun onAdCloseButtonClick(uuid: String, adInfo: AdInfo?) {
                logi("message detail native ad close uuid = $uuid")
                if (adInfo == null) {
                    closeMessageDetailNativeAd()
                } else {
                    closeMessageDetailNativeAd()
                    AdCloseHelper.getInstance().showAdCloseFeedbackDialog(activity, adInfo) {}
                }
            }
        })
        adContainer.visibility = View.VISIBLE
        showMessageDetailAd = true
        // The timer is cancelled while this ad renders. It is armed again when `onAdShown` posts
        // `AdShowedMsg`.
        removeRefreshTimer()
        onAdVisibilityChanged?.invoke(true)
        MessageAdHelper.getInstance().showMessageDetailNativeAd(activity, nativeAdBean, nativeView, selfRenderView)
        renderedMessageDetailNativeAd = nativeAdBean
        // After 500 ms the container is shrunk to fit the view's measured size.
        TGThreadPool.executeOnUiThreadDelayed({
            resetAdContainerLayoutFromShowAd()
        }, 500)
    }

    /**
     * 设置广告容器布局。
     *
     * @param nativeAdBean 原生广告数据
     */
    private fun resetAdContainerLayout(nativeAdBean: TGNativeAdBean) {
        val width = UIUtil.getScreenWidth(activity) - DimenUtil.dp2px(TGApplicationBase.getApplication(), 40f)
        // The height is a 16:9 area plus extra space. For example, width 960 gives 540, plus 110
        // dp at density 3 (330 px), for 870 px.
        val height = (9 * width / 16) + DimenUtil.dp2px(TGApplicationBase.getApplication(), NATIVE_EXPRESS_AD_EXTRA_HEIGHT_DP)
        adContainer?.let {
            val params = it.layoutParams
            params?.apply {
                this.width = width
                this.height = height
            }
            it.layoutParams = params
        }
    }

    /**
     * 根据广告展示的视图大小重新设置广告容器布局。
     */
    private fun resetAdContainerLayoutFromShowAd() {
        val maxWidth = UIUtil.getScreenWidth(activity) - DimenUtil.dp2px(TGApplicationBase.getApplication(), 40f)
        val maxHeight = (9 * maxWidth / 16) + DimenUtil.dp2px(TGApplicationBase.getApplication(), NATIVE_EXPRESS_AD_EXTRA_HEIGHT_DP)
        val measuredWidth = nativeView?.measuredWidth ?: 0
        val measuredHeight = nativeView?.measuredHeight ?: 0
        adContainer?.let {
            val params = it.layoutParams
            params?.apply {
                // The measured size is used only when it is positive and smaller than the default.
                // For example, a measured height of 700 replaces 870, while 0 or 900 keeps 870.
                if (measuredWidth in 1 until maxWidth) {
                    width = measuredWidth
                }
                if (measuredHeight in 1 until maxHeight) {
                    height = measuredHeight
                }
            }
            it.layoutParams = params
        }
    }

    /**
     * 关闭消息详情页原生广告。
     */
    private fun closeMessageDetailNativeAd() {
        // The close time is saved before hiding so the interval check in
        // `renderMessageDetailNativeAd` can use it. The reload timer is started after hiding
        // because `hideMessageDetailNativeAd` cancels any timer.
        NativeAdHelper.saveRemoveItemTime(activity, nativeId)
        hideMessageDetailNativeAd()
        startCloseMessageDetailAdTimer()
    }

    /**
     * 隐藏消息详情页原生广告。
     */
    private fun hideMessageDetailNativeAd() {
        // This resets every flag, so the next load starts from scratch. Callers that need a timer
        // must start it afterwards.
        removeRefreshTimer()
        isMessageDetailAdLoading = false
        messageDetailShowed = false
        showMessageDetailAd = false
        renderedMessageDetailNativeAd = null
        adContainer?.visibility = View.GONE
        nativeView?.visibility = View.GONE
        onAdVisibilityChanged?.invoke(false)
    }

    /**
     * 开启消息详情页原生广告关闭后的定时器。
     *
     * 在广告关闭后，根据配置的间隔时间开启定时器，定时重新加载广告。
     */
    private fun startCloseMessageDetailAdTimer() {
        val interval = AdGlobalConfig.getInstance().getShowInterval(nativeId)
        logi("start message detail native ad close timer, interval = $interval")
        // The configured interval is used directly as the delay in milliseconds.
        startMessageDetailNativeAdTimer(interval.toLong())
    }

    /**
     * 开启消息详情页原生广告定时器。
     *
     * @param delay 定时器延迟时间（毫秒）
     */
    private fun startMessageDetailNativeAdTimer(delay: Long) {
        removeRefreshTimer()
        // A zero or negative delay, for example from missing config, leaves no timer running.
        if (delay <= 0) {
            return
        }
        refreshMessageDetailAdRunnable = Runnable {
            loadMessageDetailNativeAd(true)
        }
        // Posting to the main looper means timer loads run on the main thread, like the callers of
        // the other methods.
        mainHandler.postDelayed(refreshMessageDetailAdRunnable!!, delay)
    }

    /**
     * 开启消息详情页原生广告刷新定时器。
     *
     * 根据配置的刷新间隔时间，定时重新加载广告。
     */
    private fun startRefreshMessageDetailAdTimer() {
        // A missing ad object or refresh setting gives 0, which disables refresh.
        val interval = MessageAdHelper.getInstance().getAd()?.adRefreshTime("message_detail_native") ?: 0
        startMessageDetailNativeAdTimer(interval.toLong())
    }

    /**
     * 取消消息详情页原生广告定时器。
     */
    private fun removeRefreshTimer() {
        refreshMessageDetailAdRunnable?.let { mainHandler.removeCallbacks(it) }
        refreshMessageDetailAdRunnable = null
    }

    private fun logd(msg: String) = TGLog.d(TAG, msg)

    private fun loge(msg: String) = TGLog.e(TAG, msg)

    private fun logi(msg: String) = TGLog.i(TAG, msg)

    companion object {
        private const val TAG = "TGAdvertLogMessageDetailNativeAdDelegate"

        /**
         * 消息详情页原生广告位ID
         */
        private const val nativeId = "YOUR_NATIVE_PLACEMENT_ID"

        // Extra height in dp added below the 16:9 area in both sizing methods.
        const val NATIVE_EXPRESS_AD_EXTRA_HEIGHT_DP = 110f
    }
}
