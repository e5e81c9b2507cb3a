/*
 * Title-bar variant of the interstitial host activity; it appends a full-size FrameLayout over the
 * binding content in onCreate and asks the app module to fill it with an ad on every resume. The
 * ad listener's callbacks raise and clear two flags that keep a new request from starting while an
 * ad is up. onStop reports a backgrounded page as hidden, and onDestroy reports it destroyed
 * before the base teardown.
 */
package com.ixdevex.icam.feat.device.homepage.midpage

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewbinding.ViewBinding

import com.ixdevex.icam.core.mvi2.MviAppTitleActivity
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.AdShowListener
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness

abstract class MidPageTitleActivity<VB : ViewBinding, VM : MviViewModel<*, *, *>> : MviAppTitleActivity<VB, VM>() {

    private var frameLayout: FrameLayout? = null
    /**
     * Raised by onAdShowing, lowered by adClose or onAdLoadFail; it is checked together with
     * adShown before each load.
     */
    private var adShowing = false
    private var adShown = false

    val adShowListener = object : AdShowListener {
        override fun adShow(adInfo: AdInfo?) {
            adShown = true
            TGLog.i(TAG, "adShow adInfo = $adInfo")
        }

        override fun adClose() {
            TGLog.i(TAG, "adClose======")
            adShown = false
            adShowing = false
        }

        override fun onAdLoadFail() {
            TGLog.i(TAG, "onAdLoadFail======")
            adShown = false
            adShowing = false
        }

        override fun onAdShowing() {
            adShowing = true
            TGLog.i(TAG, "onAdShowing")
        }
    }

    /**
     * 获取 contentViewGroup
     * @return ViewGroup
     */
    fun getContentViewGroup(): ViewGroup {
        // The cast throws ClassCastException if the binding root is not a ViewGroup.
        return viewBindingRoot as ViewGroup
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        frameLayout = FrameLayout(this)
        frameLayout?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Adding at childCount places the frame last among the root's children, so it is drawn on
        // top of the page content.
        getContentViewGroup().addView(frameLayout, getContentViewGroup().childCount)
    }

    /**
     * 加载 移出 事件
     */
    override fun onDestroy() {
        TGBusiness.getAppModule().onMidPageInterstitialDestroyed(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "onResume")
        // 加载 插页广告
        loadInterstitialAd()
    }

    override fun onStop() {
        // A stop on a finishing activity is not reported as hidden; only the destroyed call in
        // onDestroy follows.
        if (!isFinishing) {
            TGBusiness.getAppModule().onMidPageInterstitialHidden(this)
        }
        super.onStop()
    }

    /**
     * 加载 插页广告
     */
    private fun loadInterstitialAd() {
        TGLog.i(TAG, "loadInterstitialAd adShown = $adShown adShowing= $adShowing")
        // For example, after onAdShowing sets adShowing to true, a resume skips the load until
        // adClose or onAdLoadFail clears it.
        if (!adShown && !adShowing) {
            TGBusiness.getAppModule().loadInterstitialAdByPackage(this, frameLayout, adShowListener)
        }
    }

    companion object {
        const val TAG = "TGAdvertLog_HOT_OPEN_SCREEN_AD"
    }
}
