/*
 * Immutable snapshot of the courtyard light screen: switch flags, brightness, schedule list and
 * loading markers, all defaulting to off, zero or empty.
 */
package com.tg.app.activity.device.settings.courtyardlight

import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightSchedule

data class CourtyardLightUiState(
    val isOpen: Boolean = false,
    val isClose: Boolean = false,
    val isAutoOpen: Boolean = false,
    val brightness: Int = 0,
    val timeRanges: List<CourtyardLightSchedule> = emptyList(),
    val isLoading: Boolean = false,
    val loadingCount: Int = 0
)
