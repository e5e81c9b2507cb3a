/*
 * Wraps one lazily created native advert for a fixed id, fans its events out to a list of
 * registered callbacks, and renders the loaded ad into a TGNativeView. A caller registers
 * callbacks and calls loadAdvert, which stores the activity and preLoad flag, resets isAdLoaded
 * and asks the advert to load at a pixel size. The advert's onAdLoaded sets isAdLoaded, and that
 * flag gates showNativeAd. showNativeAd renders either an express container or a self-rendered
 * view, then records the ad in mImpressionAdMap so that onResume and onPause reach it. The
 * companion object stores and checks per-id show times in preferences.
 */
package com.tg.message.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import com.anythink.nativead.api.ATNativePrepareExInfo
import com.blankj.utilcode.util.ScreenUtils
import com.ixdevex.icam.feat.advert.AdShowMode
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.AdShowedMsg
import com.ixdevex.icam.feat.advert.AdType
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.ixdevex.icam.feat.advert_topon.MediationNativeAdUtil
import com.ixdevex.icam.feat.advert_topon.TGNativeView
import com.ixdevex.icam.feat.advert_topon.TopOnNative
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.visible
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdvertManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus

@SuppressLint("CustomSplashScreen")
class NativeAdHelper(private val nativeId: String = "b67a5d56474fcb", private val supportMulAdvertEventCallbacks: Boolean = false
) {

    /**
     * Set to true only from the advert's onAdLoaded callback and reset to false at the start of
     * each loadAdvert; showNativeAd does nothing while it is false.
     */
    private var isAdLoaded = false
    /**
     * Holds the last preLoad value given to loadAdvert; this stored value, not the advert's own
     * argument, is what every callback's onAdLoaded receives.
     */
    private var preLoad = false
    /**
     * The list is copy-on-write, so callbacks may be added or removed while
     * forEachAdvertEventCallback iterates; each loop works over a snapshot.
     */
    private val advertEventCallbacks = CopyOnWriteArrayList<TGAdvertEventCallback>()

    private fun forEachAdvertEventCallback(function: (TGAdvertEventCallback) -> Unit) {
        for (tgAdvertEventCallback in advertEventCallbacks) {
            function.invoke(tgAdvertEventCallback)
        }
    }

    fun addAdvertEventCallback(advertEventCallback: TGAdvertEventCallback?) {
        // Null and duplicate callbacks are ignored, so each instance gets an event at most once.
        if (advertEventCallback != null && !advertEventCallbacks.contains(advertEventCallback)) {
            advertEventCallbacks.add(advertEventCallback)
        }
    }

    /**
     * This is read only when nativeAdvert is first created; because the advert is lazy, changing
     * the activity after that first access does not change the one the advert was built with.
     */
    private var activity: Activity? = null

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * The advert is built on first access with whichever activity is stored at that moment; the
     * anonymous callback forwards each advert event to all registered callbacks.
     */
    private val nativeAdvert by lazy {
        TGAdvertManager.createNativeAdvert(
            activity,
            nativeId,
            object : TGAdvertEventCallback {

                override fun onAdClicked() {
                    TGLog.i(TAG, "NativeAdHelper 进入广告")
                    forEachAdvertEventCallback { it.onAdClicked() }
                }

                override fun onAdClosed(placementId: String?) {
                    TGLog.i(
                        TAG,
                        "NativeAdHelper 广告关闭 " + System.currentTimeMillis()
                    )
                    forEachAdvertEventCallback { it.onAdClosed() }
                }

                override fun onAdLoadFail(code: String, msg: String) {
                    TGLog.i(
                        TAG,
                        "NativeAdHelper onAdLoadFail 广告加载失败:code = $code,msg = $msg"
                    )
                    forEachAdvertEventCallback {
                        it.onAdLoadFail(code, msg)
                    }
                }

                override fun onAdLoaded(info: Boolean?) {
                    TGLog.i(TAG, "onAdLoaded preLoad:$info")
                    isAdLoaded = true
                    forEachAdvertEventCallback { it.onAdLoaded(preLoad) }
                }

                override fun onAdShown(bean: AdInfo?) {
                    TGLog.i(TAG, "NativeAdHelper onAdShown")
                    // Only for this one hard-coded id is an AdShowedMsg for the device-list native
                    // posted on the EventBus, and it is posted before the registered callbacks
                    // run.
                    if (StringUtils.equalsIgnoreCase(
                            nativeId, "b67417670a1f9e"
                        ))
                    {
                        EventBus.getDefault().post(AdShowedMsg(AdType.DEVICE_LIST_NATIVE))
                    }
                    forEachAdvertEventCallback { it.onAdShown(bean) }
                }

                override fun canShowAd(): Boolean =
                    super.canShowAd()

                // Reports a timeout if any registered callback reports one; with no callbacks it
                // returns false.
                override fun isLoadAdTimeOut(): Boolean =
                    if (advertEventCallbacks.isEmpty()) false else advertEventCallbacks.any { it.isLoadAdTimeOut() }

                override fun adAdShowing() {
                }
            }
        )
    }

    /**
     * 清除观察者,只保留当前的观察者
     */
    fun onlyOneLeft(advertEventCallback: TGAdvertEventCallback?) {
        // A null callback, or one not already registered, empties the list; a registered callback
        // ends up as the sole entry.
        if (advertEventCallback == null) {
            advertEventCallbacks.clear()
        } else {
            if (advertEventCallbacks.contains(advertEventCallback)) {
                advertEventCallbacks.clear()
                advertEventCallbacks.add(advertEventCallback)
            } else {
                advertEventCallbacks.clear()
            }
        }
    }

    /**
     * 移除观察者
     */
    fun removeAdvertEventCallback(advertEventCallback: TGAdvertEventCallback?) {
        if (advertEventCallback == null) {
            return
        }
        advertEventCallbacks.remove(advertEventCallback)
    }


    /**
     * 设置原生广告监听
     */
    fun setAdvertEventCallback(advertEventCallback: TGAdvertEventCallback?) {
        // In single-subscriber mode the list is cleared first, so passing null leaves no callbacks
        // at all.
        if (!supportMulAdvertEventCallbacks) {
            //如果只支持单订阅,先清除所有订阅者,并且只关注最新的订阅者
            advertEventCallbacks.clear()
        }
        addAdvertEventCallback(advertEventCallback)
    }


    /**
     * 获取 Native 广告
     */
    fun getNativeAd(): TGNativeAdBean? {
        return nativeAdvert?.getNativeAd()
    }


    fun loadAdvert(
        activity: Activity?,
        advertEventCallback: TGAdvertEventCallback?,
        adHeightDp: Int,
        preLoad: Boolean,
        widthDp: Int? = 0
    ) {
        // The activity must be stored before nativeAdvert is first touched below, since the lazy
        // advert captures it on creation.
        this.activity = activity
        setAdvertEventCallback(advertEventCallback)
        TGLog.i(
            TAG,
            "loadAdvert NativeAdHelper start activity = $activity, nativeId = $nativeId ,advertEventCallback = $advertEventCallback"
        )
        this.preLoad = preLoad
        TGLog.i(TAG, "nativeAdvert = $nativeAdvert")
        // Cleared before the new load so that showNativeAd refuses to render until this load
        // reports onAdLoaded.
        isAdLoaded = false
        // A width of 0 (the default) means the screen width in pixels minus 20dp converted to
        // pixels; for example, a 1080px screen at density 3 gives 1080 - 60 = 1020. Any other
        // width is passed on unchanged, and null becomes 0.
        val w = if (widthDp != null) {
            if (widthDp.equals(0)) {
                val screenWidth =
                    ScreenUtils.getScreenWidth() - DimenUtil.dp2px(
                        TGApplicationBase.getApplication(), 20.0f
                    )
                screenWidth
            } else {
                widthDp
            }
        } else {
            widthDp ?: 0
        }
        // Positive heights are converted from dp to pixels, so 100dp at density 3 gives 300; zero
        // or negative values go through as they are.
        val h = if (adHeightDp > 0) {
            DimenUtil.dp2px(TGApplicationBase.getApplication(), adHeightDp.toFloat())
        } else {
            adHeightDp
        }
        nativeAdvert?.loadAdvert(w, h, activity, null, 0)
        TGLog.i(TAG, "loadAdvert nativeAdvert end")
    }

    fun closeAdvert() {
        TGLog.i(TAG, "closeAdvert NativeAdHelper")
        //关闭广告
        nativeAdvert?.closeAdvert()
    }

    /**
     * 生命周期管理
     */
    private var mImpressionAdMap = ConcurrentHashMap<String, TGNativeAdBean>()

    /**
     * Lifecycle calls reach only the ad shown last, because the map is keyed by this helper's
     * nativeId and so holds at most one entry.
     */
    fun onResume() {
        for (info in mImpressionAdMap.values) {
            info.onResume()
            TGLog.i(TAG, "Ad View onResume:$info")
        }
    }

    fun onPause() {
        for (info in mImpressionAdMap.values) {
            info.onPause()
            TGLog.i(TAG, "Ad View onPause:$info")
        }
    }

    fun showNativeAd(
        context: Context,
        nativeAd: TGNativeAdBean?,
        atNativeView: TGNativeView,
        selfView: View,
        adWidth: Int,
        adHeight:Int,
        adShowMode: AdShowMode,
        type: AdType
    ) {
        // Returns before touching the view when no load has completed since the last loadAdvert.
        if (!isAdLoaded) {
            return
        }
        atNativeView.removeAllViews()
        val topOnNativePrepareInfo = ATNativePrepareExInfo()
        // An explicit nativeAd takes priority, otherwise the advert's current ad is used; with
        // neither, the method returns and leaves the view it has just emptied.
        val nativeAd = nativeAd ?: nativeAdvert?.getNativeAd() ?: run {
            TGLog.i(TAG, "showNativeAd nativeAdvert is null")
            return
        }

        //忽略不传title的广告
        if (!nativeAd.isNativeExpress && nativeAd.title.isNullOrEmpty()) {
            TGLog.i(TAG, "setting native ad title is null return")
            return
        }

        // Rendering failures are printed and the ad is not shown.
        try {
            // Express ads render into the container themselves. Self-rendered ads are first bound
            // to selfView, with topOnNativePrepareInfo passed in, and selfView is then placed in
            // the container.
            if (nativeAd.isNativeExpress) {
                TGLog.i(TAG, "showNativeAd isNativeExpress")
                nativeAd.renderAdContainer(atNativeView, null)
            } else {
                TGLog.i(TAG, "showNativeAd isNativeExpress false")
                MediationNativeAdUtil.nativeAdBindSelfRenderView(
                    context,
                    nativeAd,
                    selfView,
                    adWidth,
                    adHeight,
                    adShowMode,
                    topOnNativePrepareInfo
                )
                nativeAd.renderAdContainer(atNativeView, selfView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // Only TopOn ads receive the prepare info object; for express ads it stays as it was
        // constructed.
        if (nativeAd is TopOnNative) {
            //设置 TopOn 自渲染配置信息
            nativeAd.setATNativePrepareInfo(topOnNativePrepareInfo)
        }

        TGLog.i(
            TAG,
            "entryAdScenario placementId = ${AdGlobalConfig.getInstance().getThirdId(nativeId)} ${""}"
        )
        nativeAdvert?.entryAdScenario("")
        nativeAd.prepare(atNativeView)

        // The ad is resumed and stored under nativeId, replacing any earlier ad, and the view is
        // made visible last, only after rendering succeeded.
        nativeAd.onResume()
        mImpressionAdMap[nativeId] = nativeAd
        atNativeView.visible()
    }

    companion object {
        const val TAG = "TGAdvertLog_NativeAdHelper"

        private const val NATIVE_AD_SHOW_TIME = "global_native_ad_show_time"
        /**
         * 存储原生广告的当前时间，作为下次弹出广告时间的开始
         * @param context
         * @param nativeId 广告具体的代码位
         */
        @JvmStatic
        fun saveRemoveItemTime(context: Context, nativeId: String) {
            // The key is the prefix followed by nativeId, so each id keeps its own timestamp in
            // milliseconds.
            val d = System.currentTimeMillis()
            PreferenceUtil.setLong(context, NATIVE_AD_SHOW_TIME + nativeId, d)
        }


        /**
         * 传入的广告 ID 是否符合弹出的间隔的逻辑
         *
         * @param context Context
         * @param nativeId 广告具体的代码位
         */
        @JvmStatic
        fun showAdItemFromInterval(context: Context, nativeId: String):Boolean {
            var isIntervalShow = false
            val lastRemoveItemTime = PreferenceUtil.getLong(context, NATIVE_AD_SHOW_TIME + nativeId)
            // A stored value of 0 returns true at once, with no interval check.
            if (lastRemoveItemTime == 0L) {
                return true
            }
            val showInterval = AdGlobalConfig.getInstance().getShowInterval(nativeId)
            // Elapsed milliseconds are compared with the configured interval; for example, a time
            // saved at 1,000,000 with an interval of 60,000 returns true from 1,060,000 on.
            if (System.currentTimeMillis() - lastRemoveItemTime >= showInterval) {
                isIntervalShow = true
            }
            return isIntervalShow
        }
    }


}
