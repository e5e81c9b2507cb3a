package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGSplashAdvertEventCallback
import com.norrator.icam365.LoopbackBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A TopOn splash (cold start): before the SDK is started it fails at once with -7; once started, an
 * unfilled placement reports TopOn's no-fill code once and leaves nothing to show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashAdsJobTest {
    private val events = mutableListOf<String>()
    private val callback = object : TGSplashAdvertEventCallback {
        override fun onAdLoaded(loadSucc: Boolean?) { events += "loaded" }
        override fun onAdLoadFail(errorCode: String, errorMessage: String) { events += "fail $errorCode" }
        override fun adAdShowing() { events += "showing" }
        override fun onAdClicked() {}
        override fun onAdClosed(adCode: String?) { events += "closed" }
        override fun onAdShown(adInfo: AdInfo?) {}
        override fun onCountDownFinish() {}
        override fun onSkipClicked() {}
        override fun onAdEmpty() {}
    }

    /** The QiMing ad server that the mediation's adapter asks, which has nothing to fill. */
    private val adServer = LoopbackBackend().answer("/adx/qiming/ad", "{\"code\":200,\"data\":{\"ads\":[]}}")

    @After
    fun reset() {
        adServer.close()
        TopOnInitParameters.initSdk = false
    }

    @Test
    fun coldSplashFailsBeforeInitAndReportsNoFillOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val splash = TopOnSplashAdvert(activity, container, true, "s-cold", 0)
        splash.callBack = callback

        splash.loadAdvert(1080, 1920, activity, container, 0, false)
        assertEquals(listOf("fail -7"), events)

        TopOnInitParameters.initSdk = true
        splash.loadAdvert(1080, 1920, activity, container, 0, false)
        LoopbackBackend.awaitMain { events.size == 2 }
        assertEquals(listOf("fail -7", "fail 4001"), events)
        assertFalse(splash.isAdReady())
        assertFalse(splash.canShowCurrentLoadedAd())
    }
}
