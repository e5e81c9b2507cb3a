package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.norrator.icam365.LoopbackBackend
import com.tg.icam.core.feat.advert.AdvertInterstitialDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A TopOn interstitial: a load with a page to show on counts as a show in progress until it ends;
 * an unfilled load reports TopOn's no-fill code and ends it, so the next request is not held back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterstitialAdsJobTest {
    private val events = mutableListOf<String>()
    private val callback = object : TGAdvertEventCallback {
        override fun onAdLoaded(loadSucc: Boolean?) { events += "loaded" }
        override fun onAdLoadFail(errorCode: String, errorMessage: String) { events += "fail $errorCode" }
        override fun adAdShowing() { events += "showing" }
        override fun onAdClicked() {}
        override fun onAdClosed(adCode: String?) { events += "closed" }
        override fun onAdShown(adInfo: AdInfo?) {}
    }

    /** The QiMing ad server that the mediation's adapter asks, which has nothing to fill. */
    private val adServer = LoopbackBackend().answer("/adx/qiming/ad", "{\"code\":200,\"data\":{\"ads\":[]}}")

    @After
    fun reset() {
        adServer.close()
        TopOnInitParameters.initSdk = false
    }

    @Test
    fun anUnfilledShowEndsAndReportsNoFill() {
        TopOnInitParameters.initSdk = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = TopOnInterstitialAdvert(activity, null, "i-mid", 0)
        ad.callBack = callback

        ad.loadAdvert(0, 0, activity, FrameLayout(activity), 0, false)
        assertTrue(ad.isShowInProgress())
        LoopbackBackend.awaitMain { events.isNotEmpty() }
        assertEquals(listOf("fail 4001"), events)
        assertFalse(ad.isShowInProgress())
        assertFalse(ad.canShowCurrentLoadedAd())
        assertTrue(ad.isNoFillAdErrorCode("4001"))
    }

    @Test
    fun anUnfilledFirstSourceFallsBackToTheNextOne() {
        TopOnInitParameters.initSdk = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dispatcher = AdvertInterstitialDispatcher(activity, null, "i-mid", callback)
        dispatcher.executors += TopOnInterstitialAdvert(activity, null, "i-mid", 0)
        dispatcher.executors += TopOnInterstitialAdvert(activity, null, "i-mid-backup", 0)

        dispatcher.loadAdvert(0, 0, activity, FrameLayout(activity), 0, false)
        LoopbackBackend.awaitMain { events.isNotEmpty() }
        assertEquals(listOf("fail 4001"), events)
        assertEquals(2, adServer.paths.count { it.endsWith("/adx/qiming/ad") })
    }
}
