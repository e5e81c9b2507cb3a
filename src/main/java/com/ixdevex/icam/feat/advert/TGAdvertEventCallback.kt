/*
 * Callback interface that ad implementations use to report load results, failures, clicks, display
 * and closing.
 */
package com.ixdevex.icam.feat.advert

interface TGAdvertEventCallback {

    fun onAdLoaded(loadSucc: Boolean? = false)

    fun onAdLoadFail(errorCode: String, errorMessage: String)

    fun adAdShowing()

    fun onAdClicked()

    fun onAdClosed(adCode: String? = null)

    fun onAdShown(adInfo: AdInfo?)

    /**
     * By default these report no timeout and allow showing; implementers override them as needed.
     */
    fun isLoadAdTimeOut(): Boolean {
        return false
    }

    fun canShowAd(): Boolean {
        return true
    }
}
