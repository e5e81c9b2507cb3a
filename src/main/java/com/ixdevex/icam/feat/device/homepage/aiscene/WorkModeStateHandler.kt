/*
 * Turns the UI state's work mode into a localized label for display.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode

internal fun collectWorkModeState(state: AiSceneHomepageUiState): String {
    // Each of the six listed modes has its own string resource, and any other value falls back to
    // the battery string.
    return when (state.workMode) {
        WorkMode.PERFORMANCE_FIRST -> getResStr(R.string.work_mode_performance_first)
        WorkMode.POWER_SAVING -> getResStr(R.string.work_mode_power_saving)
        WorkMode.SUPER_POWER_SAVING -> getResStr(R.string.work_mode_super_power_saving)
        WorkMode.USER_DEFINED -> getResStr(R.string.work_mode_user_defined)
        WorkMode.MICRO_POWER -> getResStr(R.string.work_mode_micro_power)
        WorkMode.POWER_SUPPLY -> getResStr(R.string.work_mode_power_supply)
        else -> getResStr(R.string.battery)
    }
}
