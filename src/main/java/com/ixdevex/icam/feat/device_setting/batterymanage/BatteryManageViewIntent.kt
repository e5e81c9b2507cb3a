/*
 * Closed set of user actions for the battery management logic: work mode choice and plan, battery
 * level navigation, PIR sensitivity, record duration and two switches.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig

sealed class BatteryManageViewIntent {
    data class WorkModeChecked(val position: Int) : BatteryManageViewIntent()
    data class WorkModeAlertUserAllow(val position: Int, val notPrompt: Boolean) : BatteryManageViewIntent()

    object WorkModePlanClick : BatteryManageViewIntent()
    /**
     * Brings back a WorkModeConfig, the same type NavWorkModePlan sends out, to the logic.
     */
    data class WorkTasksResult(val config: WorkModeConfig) : BatteryManageViewIntent()

    object BatteryLeftClick : BatteryManageViewIntent()

    data class PirSensitivityChanged(val sens: PirSensitivity) : BatteryManageViewIntent()

    object RecordDurationClick : BatteryManageViewIntent()
    /**
     * The record duration picker has three intents: the click that opens it, its dismissal, and
     * the picked duration as an Int.
     */
    object RecordDurationPickerDisappear : BatteryManageViewIntent()
    data class RecordDurationPickerResult(val duration: Int) : BatteryManageViewIntent()

    data class HumanoidDetectSwitchChanged(val isChecked: Boolean) : BatteryManageViewIntent()
    data class ScreenAlarmSwitchChanged(val isChecked: Boolean) : BatteryManageViewIntent()
}
