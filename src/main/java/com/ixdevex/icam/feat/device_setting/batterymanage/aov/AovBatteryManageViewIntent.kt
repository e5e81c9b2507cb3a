/*
 * Defines the closed set of user events that the AOV battery management screen can emit. Picker
 * results and switch changes carry an Int, Boolean or PirSensitivity value, and work-mode events
 * carry a position or a WorkModeConfig. Clicks and picker dismissals carry nothing and are
 * singleton objects. Because the parent is sealed, a consumer can match every event in an
 * exhaustive when without an else branch.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig

/**
 * Adding a subclass forces every exhaustive when over this type to handle it or fail to compile.
 */
sealed class AovBatteryManageViewIntent {
     /**
      * As a data class, two results with the same duration compare equal, so a consumer can spot
      * repeats.
      */
     data class AovCaptureInterValPickerResult(
         val duration:Int
     ):AovBatteryManageViewIntent()
    data class AutoToLowPowerRatioPickerResult(
        val ratio:Int
    ):AovBatteryManageViewIntent()

    data class AutoToLowPowerSwitchChanged(
        val isChecked:Boolean
    ):AovBatteryManageViewIntent()

    data class PirSensitivityChanged(
        val sens: PirSensitivity
    ): AovBatteryManageViewIntent()

    data class MaximumRecordingDurationPickerResult(
        val duration:Int
    ):AovBatteryManageViewIntent()

    data class EventFiringIntervalPickerResult(
        val duration:Int
    ):AovBatteryManageViewIntent()

    data class HumanoidDetectSwitchChanged(
        val isChecked:Boolean
    ): AovBatteryManageViewIntent()

    data class VehicleDetectSwitchChanged(
        val isChecked:Boolean
    ): AovBatteryManageViewIntent()

    /**
     * Payload-free events are objects, so each has one shared instance that is matched by
     * identity.
     */
    object AutoToLowPowerSettingClick:AovBatteryManageViewIntent()
    object BatteryLeftClick:AovBatteryManageViewIntent()
    object AovCaptureIntervalClick:AovBatteryManageViewIntent()

    object AutoToLowPowerRatioPickerDisappear : AovBatteryManageViewIntent()

    object AovCaptureIntervalPickerDisappear : AovBatteryManageViewIntent()

    object EventFiringIntervalClick: AovBatteryManageViewIntent()

    object MaximumRecordingDurationClick: AovBatteryManageViewIntent()
    object EventFiringIntervalPickerDisappear : AovBatteryManageViewIntent()
    object MaximumRecordingDurationPickerDisappear : AovBatteryManageViewIntent()


    data class WorkModeChecked(val position:Int):AovBatteryManageViewIntent()

    data class WorkTasksResult(
        val config: WorkModeConfig,
    ):AovBatteryManageViewIntent()

    /**
     * Carries the position together with the user's choice not to be prompted again.
     */
    data class WorkModeAlertUserAllow(
        val position:Int,
        val notPrompt:Boolean
    ):AovBatteryManageViewIntent()

    object WorkModePlanClick:AovBatteryManageViewIntent()

}
