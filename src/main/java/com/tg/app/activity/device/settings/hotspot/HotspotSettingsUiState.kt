/*
 * Hotspot screen state; this activity only watches isLoading for its loading view.
 */
package com.tg.app.activity.device.settings.hotspot

data class HotspotSettingsUiState(
    val password: String = "",
    val isLoading: Boolean = false,
    val loadingCount: Int = 0,
    val isSuccess: Boolean = false,
)
