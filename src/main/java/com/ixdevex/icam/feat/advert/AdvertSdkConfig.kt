/*
 * Holds the settings passed to AdvertInitializer.init; only isCanUseOaid has no default.
 */
package com.ixdevex.icam.feat.advert

data class AdvertSdkConfig(
    val isCanUseOaid: Boolean,
    val testMode: Boolean? = false,
    val personalizedAdEnabled: Boolean = true,
    val shakeAdEnabled: Boolean = true,
    val hasPersonalizedAdSetting: Boolean = true,
    val hasShakeAdSetting: Boolean = true
)
