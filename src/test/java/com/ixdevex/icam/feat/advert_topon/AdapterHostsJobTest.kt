package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGSplashAdvertEventCallback
import com.ja.adx.qiming.QiMingADXSDK
import com.ja.adx.qiming.internal.CacheManager
import com.nordatra.ad.qiming.adapter.QiMingSDk
import com.norrator.icam365.LoopbackBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The app's placements load through their hosts: TopOn loads the custom adapters of the placement's
 * format by class name, the Evvitra SDK loads the QiMing adapter, which asks the
 * QiMing SDK; each network answers no fill, which reaches the app's listener as TopOn's
 * no-fill code, unless the QiMing SDK holds a cached material, which then fills the app's splash.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdapterHostsJobTest {
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity
    /** The QiMing ad server, which has nothing to fill. */
    private lateinit var adServer: LoopbackBackend

    private val splashCallback = object : TGSplashAdvertEventCallback {
        override fun onAdLoaded(loadSucc: Boolean?) { events += "loaded" }
        override fun onAdLoadFail(errorCode: String, errorMessage: String) { events += "fail $errorCode" }
        override fun adAdShowing() { events += "showing" }
        override fun onAdClicked() {}
        override fun onAdClosed(adCode: String?) {}
        override fun onAdShown(adInfo: AdInfo?) { events += "shown" }
        override fun onCountDownFinish() {}
        override fun onSkipClicked() {}
        override fun onAdEmpty() {}
    }

    @Before
    fun start() {
        TopOnInitParameters.initSdk = true
        QiMingSDk.instance = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        adServer = LoopbackBackend().answer("/adx/qiming/ad", "{\"code\":200,\"data\":{\"ads\":[]}}")
    }

    @After
    fun reset() {
        TopOnInitParameters.initSdk = false
        adServer.close()
    }

    private fun log(tag: String, part: String) = ShadowLog.getLogsForTag(tag).map { it.msg }.filter { part in it }

    private fun loadSplash(): TopOnSplashAdvert {
        val container = FrameLayout(activity)
        val splash = TopOnSplashAdvert(activity, container, true, "s-cold", 0)
        splash.callBack = splashCallback
        splash.loadAdvert(1080, 1920, activity, container, 0, false)
        LoopbackBackend.awaitMain { "showing" in events || events.any { it.startsWith("fail") } }
        return splash
    }

    @Test
    fun topOnLoadsEachCustomSplashAdapterAndEachAnswersNoFill() {
        loadSplash()
        assertEquals(listOf("fail 4001"), events)
        assertEquals(1, log("anythink", "adapter not exist: com.octopus.ad.topon.OctopusATSplashAdapter").size)
        assertEquals(
            listOf(
                "placement s-cold: cn.evvitra.ad.topon.adapter.EvvitraTopOnSplashAdapter no fill, code[20001], msg[no ad to fill]",
                "placement s-cold: com.pribefen.android.taku.adapter.YFSplashAdapter no fill, code[3], msg[no ad to fill]",
                "placement s-cold: com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion.LyCustomSplashAdapter no fill, code[20001], msg[no ad to fill]",
            ),
            log("anythink", "no fill")
        )
    }

    @Test
    fun evvitraLoadsTheQiMingAdapterForAnInterstitialWhichAnswersNoFill() {
        val ad = TopOnInterstitialAdvert(activity, null, "i-mid", 0)
        ad.callBack = object : TGAdvertEventCallback {
            override fun onAdLoaded(loadSucc: Boolean?) { events += "loaded" }
            override fun onAdLoadFail(errorCode: String, errorMessage: String) { events += "fail $errorCode" }
            override fun adAdShowing() {}
            override fun onAdClicked() {}
            override fun onAdClosed(adCode: String?) {}
            override fun onAdShown(adInfo: AdInfo?) {}
        }
        ad.loadAdvert(0, 0, activity, FrameLayout(activity), 0, false)
        LoopbackBackend.awaitMain { events.isNotEmpty() }
        assertEquals(listOf("fail 4001"), events)
        assertTrue(QiMingSDk.getInstance().initialized)
        assertEquals(
            listOf("slot evvitra-interstitial: com.nordatra.ad.qiming.adapter.QiMingAdapter no fill, code=-1 msg=返回的广告数据为空"),
            log("Evvitra", "no fill, code=-1")
        )
        assertEquals(1, log("Evvitra", "EvvitraTopOnInterstitialAdapter  onAdLoadFailure20001").size)
    }

    @Test
    fun theQiMingSdkFillsTheAppsSplashOnlyFromACachedMaterial() {
        QiMingADXSDK.getInstance().init(RuntimeEnvironment.getApplication(), null)
        CacheManager.getInstance().saveMaterial(
            "qiming-splash",
            "{\"code\":200,\"data\":{\"bidPrice\":70,\"sdkCacheExpireTime\":600,\"ads\":[{\"adId\":\"s1\",\"title\":\"Splash\"}]}}",
            70, 600
        )
        val splash = loadSplash()
        assertEquals(listOf("loaded", "shown", "showing"), events)
        assertEquals(1, log("Evvitra", "slot evvitra-splash: filled by com.nordatra.ad.qiming.adapter.QiMingAdapter price=70").size)

        events.clear()
        splash.closeAdvert()
        loadSplash()
        assertEquals(listOf("fail 4001"), events)
    }
}
