/*
 * Reward video base with a reward-specific callback and a show call that takes only an activity.
 */
package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.view.ViewGroup

abstract class TGRewardVideoAdvert(
    override var activity: Activity? = null,
    override var container: ViewGroup? = null,
    override var adId: String = "",
    open var callBack: TGRewardVideoAdvertEventCallback? = null,
    override var adLoadTimeoutMs: Int? = 0,
) : TGAdvert(activity, container, adId, adLoadTimeoutMs, false) {

    /**
     * This is empty by default, so the extra info and session id are ignored unless a subclass
     * overrides it.
     */
    open fun setRewardExtra(rewardAdExtraInfo: String?, sessionId: String?) {

    }

    abstract fun showAdvert(activity: Activity)

    open fun canShowCurrentLoadedAd(): Boolean {
        return true
    }
}
