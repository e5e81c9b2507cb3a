/*
 * Screen state made of the hint banner items, the text content and the current banner position.
 */
package com.tg.app.activity.device.add.activate4g

data class Activate4gDeviceUiState(
    val banner: List<HintBannerItem> = emptyList(),
    val content: String = "",
    val bannerPosition: Int = 0
)
