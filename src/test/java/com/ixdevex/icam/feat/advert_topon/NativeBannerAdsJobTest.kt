package com.ixdevex.icam.feat.advert_topon

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.FrameLayout
import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.norrator.icam365.LoopbackBackend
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
 * A TopOn banner: before the SDK is started a load fails at once with -7; once started, a placement
 * that nothing fills reports TopOn's no-fill code and hides its container.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeBannerAdsJobTest {
    private val events = mutableListOf<String>()
    private val callback = object : TGAdvertEventCallback {
        override fun onAdLoaded(loadSucc: Boolean?) { events += "loaded" }
        override fun onAdLoadFail(errorCode: String, errorMessage: String) { events += "fail $errorCode" }
        override fun adAdShowing() {}
        override fun onAdClicked() {}
        override fun onAdClosed(adCode: String?) {}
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
    fun bannerFailsBeforeInitAndHidesOnNoFill() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val banner = TopOnBannerAdvert(activity, container, "b-home", 0)
        banner.callBack = callback

        banner.loadAdvert(320, 100, activity, container, 0, false)
        assertEquals(listOf("fail -7"), events)
        assertEquals(0, container.childCount)

        TopOnInitParameters.initSdk = true
        banner.loadAdvert(320, 100, activity, container, 0, false)
        assertEquals(1, container.childCount)
        LoopbackBackend.awaitMain { events.size == 2 }
        assertEquals(listOf("fail -7", "fail 4001"), events)
        assertEquals(View.GONE, container.visibility)
        assertFalse(banner.isAdReady())
        assertTrue(banner.isNoFillAdErrorCode("4001"))
    }
}
