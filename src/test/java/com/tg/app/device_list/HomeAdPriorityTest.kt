package com.tg.app.device_list

import com.tg.app.device_list.HomeAdPriority.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The device list's home popup request: a popup blocks the interstitial, and an upgrade voids a pending answer. */
class HomeAdPriorityTest {

    @Test
    fun popupAnswerDecidesTheInterstitial() {
        val ads = HomeAdPriority()
        val request = ads.beginRequest()
        assertFalse(ads.canRequestPopup)
        assertEquals(Action.POPUP, ads.complete(request, popupShowing = true, alreadyShown = false, inFeed = false))
        assertFalse(ads.canShowOnPage(false))
        // A repeated answer for the same request is ignored.
        assertEquals(Action.IGNORE, ads.complete(request, popupShowing = false, alreadyShown = false, inFeed = false))

        val next = ads.beginRequest()
        assertEquals(Action.NONE, ads.complete(next, popupShowing = false, alreadyShown = true, inFeed = false))
        assertTrue(ads.canShowOnPage(false))
        assertTrue(ads.canShowOnPage(true, HomeAdPriority.CHAT_DEVICE_LIST_PAGE))

        // An upgrade started while a request is out voids its answer and holds the interstitial back.
        val late = ads.beginRequest()
        ads.beginUpgrade()
        assertEquals(Action.IGNORE, ads.complete(late, popupShowing = false, alreadyShown = false, inFeed = true))
        assertFalse(ads.canRequestPopup)
        assertFalse(ads.canShowOnPage(false))
    }
}
