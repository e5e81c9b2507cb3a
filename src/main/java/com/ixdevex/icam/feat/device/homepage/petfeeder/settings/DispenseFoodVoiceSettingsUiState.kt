/*
 * Immutable state for the dispense-food voice settings screen; every field has a default, so the
 * no-argument constructor gives the initial state.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

import com.tg.data.http.entity.DeviceBellBean

data class DispenseFoodVoiceSettingsUiState(
    val isOpen : Boolean = false,
    val currentVoiceId : String? =null,
    val systemVoices : List<DeviceBellBean> = emptyList(),
    val isLoading : Boolean = false,
    val loadingCount : Int = 0
)
