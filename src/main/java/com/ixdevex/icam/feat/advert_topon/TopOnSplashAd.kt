/*
 * Adds load-state tracking to TGSplashAd. loadAd does nothing while a load is pending; otherwise
 * it marks loading, clears loadTimeout, runs preLoadAd, stamps startLoadTime and calls the base
 * load. Within this class only closeAdvert clears isLoading, resetting all four fields and
 * detaching the listeners so another load can begin.
 */
package com.ixdevex.icam.feat.advert_topon

import android.content.Context

import com.anythink.splashad.api.ATSplashExListener

class TopOnSplashAd(context: Context, placementId: String, listener: ATSplashExListener, timeout: Int) : TGSplashAd(context, placementId, listener, timeout) {

    var isLoading = false
    var loadTimeout = false
    var startLoadTime : Long = 0
    var isAdShowing = false

    fun closeAdvert() {
        startLoadTime = 0
        isLoading = false
        loadTimeout = false
        isAdShowing = false
        setAdListener(null)
        setAdDownloadListener(null)
        setAdSourceStatusListener(null)
    }

    override fun loadAd() {
        if (!isLoading) {
            isLoading = true
            loadTimeout = false
            preLoadAd()
            startLoadTime = System.currentTimeMillis()
            super.loadAd()
        }
    }
}
