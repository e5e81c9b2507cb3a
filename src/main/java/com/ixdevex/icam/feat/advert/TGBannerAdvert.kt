/*
 * Banner base that requires a non-null activity, adds an optional event callback and always starts
 * the base as not ready.
 */
package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.view.ViewGroup

abstract class TGBannerAdvert(
    override var activity: Activity,
    override var container: ViewGroup? = null,
    override var adId: String = "",
    open var callBack: TGAdvertEventCallback? = null,
    override var adLoadTimeoutMs: Int? = 0
) : TGAdvert(activity, container, adId, adLoadTimeoutMs, false) {

}
