package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.model.device.TimeRange

data class WorkTaskUiState(
    val timeRange: TimeRange = TimeRange.ZERO,
    val dayOfWeekOptionList: List<DayOfWeekUiState> = mutableListOf(),
    val isSwitched: Boolean = false,
    val isMaintained: Boolean = false,
    val isChecked: Boolean = false,
) {
    val description: String
        get() {
            val list = dayOfWeekOptionList.filter { it.isChecked }
            // No checked day reads as a one-time task, seven or more as every day; otherwise
            // checked names join in list order.
            return when {
                list.isEmpty() -> getResStr(R.string.text_one_time)
                list.size >= 7 -> getResStr(R.string.area_alarm_mode_plan_every_day)
                else -> list.joinToString("、")
                    { it.name }
            }
        }
}
