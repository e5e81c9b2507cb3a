/*
 * Common base for every ad format: it holds the host activity, target container, ad id, load
 * timeout and a readiness flag, and declares the load, close, scenario and readiness calls that
 * each format implements.
 */
package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.view.ViewGroup
import com.tg.icam.appcommon.android.TGLog

abstract class TGAdvert(
    open val activity: Activity? = null,
    open var container: ViewGroup? = null,
    open var adId: String = "",
    open var adLoadTimeoutMs :Int? = 0,
    open var isReady: Boolean = false
) {

    abstract fun loadAdvert(placeId: Int, timeout: Int, activity: Activity? = null, container: ViewGroup? = null, adLoadTimeoutMs :Int? = 0, showLoading: Boolean? = false)

    open fun adShowing(showing: Boolean) {
        // By default this only logs the showing state, and subclasses may override it.
        TGLog.i("TGAdvertLog", "showing = $showing")
    }
    abstract fun closeAdvert()

    abstract fun entryAdScenario(scenario: String)

    abstract fun isAdReady(): Boolean

    // 判断adError是否为无填充错误
    abstract fun isNoFillAdErrorCode(code: String): Boolean
}
