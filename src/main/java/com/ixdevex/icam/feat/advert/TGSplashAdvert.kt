/*
 * Splash base that requires a non-null activity, keeps a fixed cold-mode flag and passes a
 * caller-chosen initial readiness to the base.
 */
package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.view.ViewGroup

abstract class TGSplashAdvert(
    override var activity: Activity,
    override var container: ViewGroup? = null,
    val coldMode: Boolean = false,
    override var adId: String = "",
    open var callBack: TGSplashAdvertEventCallback? = null,
    override var adLoadTimeoutMs: Int? = 0,
    override var isReady: Boolean = false
) : TGAdvert(activity, container, adId, adLoadTimeoutMs, isReady) {

    abstract fun showAdvert(container: ViewGroup)

    /**
     * By default these say the ad is not a backup and the loaded ad may be shown.
     */
    open fun isBackupAd(): Boolean {
        return false
    }

    open fun canShowCurrentLoadedAd(): Boolean {
        return true
    }
}
