/*
 * Base for interstitial ads that adds a show call and overridable checks for whether the loaded ad
 * may show or a show is underway. It also keeps an optional page-check hook behind a getter and
 * setter.
 */
package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.view.ViewGroup

abstract class TGInterstitialAdvert(
    override var activity: Activity? = null,
    override var container: ViewGroup? = null,
    override var adId: String = "",
    open var callBack: TGAdvertEventCallback? = null,
    override var adLoadTimeoutMs: Int? = 0
) : TGAdvert(activity, container, adId, adLoadTimeoutMs, false) {

    /**
     * The default of 30 * 60 * 1000 ms is 30 minutes.
     */
    open var adCacheGuardTimeoutMs: Long = 30 * 60 * 1000
    /**
     * The hook takes a callback that receives a Boolean result, and it stays null until it is set.
     */
    private var checkShowPage: ((onCheckResult: (Boolean) -> Unit) -> Unit)? = null

    abstract fun showAdvert(activity: Activity, container: ViewGroup? = null)

    open fun canShowCurrentLoadedAd(): Boolean {
        return true
    }

    open fun isShowInProgress(): Boolean {
        return false
    }

    fun getCheckShowPage(): ((onCheckResult: (Boolean) -> Unit) -> Unit)? {
        return checkShowPage
    }


    fun setCheckShowPage(checkShowPage: ((onCheckResult: (Boolean) -> Unit) -> Unit)?) {
        this.checkShowPage = checkShowPage
    }
}
