/*
 * Holds the title and hint text of one activation hint banner.
 */
package com.tg.app.activity.device.add.activate4g

data class HintBannerItem(
    val title: String,
    val hint: String
)
