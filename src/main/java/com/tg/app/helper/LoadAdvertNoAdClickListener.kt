package com.tg.app.helper

import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView
import com.tg.message.helper.BadgeHelper

/**
 * The "no ads with a service" button of the splash ad: the tap is reported like the same button
 * on the other pages.
 */
class LoadAdvertNoAdClickListener : NoAdTextView.OnNoAdClickListener {
    override fun onNoAdClick() {
        BadgeHelper.getInstance().reportSpm("Splash_Ad_Free")
    }
}
