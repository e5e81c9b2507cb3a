/*
 * Install guide screen state: the pages to show and the index of the visible page.
 */
package com.ixdevex.icam.feat.device_setting.guide

data class InstallGuideUiState(
    val currentPosition: Int = 0,
    val guidePages: List<GuidePage> = emptyList()
)
