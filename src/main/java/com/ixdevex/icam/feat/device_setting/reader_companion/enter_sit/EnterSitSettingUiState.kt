/*
 * Immutable screen state holding two switch flags, an optional notification bean, a loading flag,
 * picker visibility and the picked hour and minute.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit

import com.tg.data.http.entity.NotifyDataBean

data class EnterSitSettingUiState(
    val enterSitSwitchOpened: Boolean = false,
    val longSitSwitchOpened: Boolean = false,
    val notifyDataBean: NotifyDataBean? = null,
    val isLoading: Boolean = false,
    val hour: Int = 0,
    val minute: Int = 0,
    val isPickerShowing: Boolean = false,
)
