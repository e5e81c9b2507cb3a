/*
 * Holds display data for a cloud service banner, and every field defaults to hidden or empty.
 */
package com.tg.app.activity.device.ui.cameraview

data class CloudServiceBanner(
    @JvmField val show: Boolean = false,
    @JvmField val title: String = "",
    @JvmField val buttonText: String = "",
    @JvmField val buttonLink: String = "",
    @JvmField val bannerImage: String = "",
)
