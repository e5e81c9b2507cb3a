/*
 * One-off effects of the pet feeder home page: a toast message, or navigation to the feed plan
 * with the device and its feed config.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.tg.data.bean.DeviceItem

sealed class PetFeederHomepageEffect {

    data class Toast(val msg: String) : PetFeederHomepageEffect()

    data class NavFeedPlan(
        val deviceItem: DeviceItem,
        val feedConfig: FeedConfig,
    ) : PetFeederHomepageEffect()
}
