/*
 * Native ad base: beyond the shared load and close calls, it exposes the loaded ad data through
 * getNativeAd, which may return null.
 */
package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.view.ViewGroup

abstract class TGNativeAdvert(
    override var activity: Activity? = null,
    override var container: ViewGroup? = null,
    override var adId: String = "",
    open var callBack: TGAdvertEventCallback? = null,
    override var adLoadTimeoutMs: Int? = 0
) : TGAdvert(activity, container, adId, adLoadTimeoutMs, false) {

    abstract fun getNativeAd(): TGNativeAdBean?
}
