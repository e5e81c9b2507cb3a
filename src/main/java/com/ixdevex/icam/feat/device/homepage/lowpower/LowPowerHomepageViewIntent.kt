/*
 * Lists the user actions the low-power homepage sends for handling: clicks, dialog changes, list
 * item taps by position, and resume events.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

sealed class LowPowerHomepageViewIntent {
    /**
     * Actions without data are singleton objects, so one instance serves every send.
     */
    object LiveClick : LowPowerHomepageViewIntent()
    object FullDynamicClick : LowPowerHomepageViewIntent()
    object DeviceDialogClick : LowPowerHomepageViewIntent()
    object DeviceDialogDismiss : LowPowerHomepageViewIntent()
    object BatteryClick : LowPowerHomepageViewIntent()
    object ChangeBufang : LowPowerHomepageViewIntent()
    /**
     * position is an index into the shown service list, and nothing here checks its range.
     */
    data class ServiceItemClick(val position: Int) : LowPowerHomepageViewIntent()
    data class MessageItemClick(val position: Int) : LowPowerHomepageViewIntent()
    /**
     * Carries the signal level reported when the camera view activity resumes.
     */
    data class CameraViewActivityResume(
        val signalLevel: Int
    ) : LowPowerHomepageViewIntent()
    object PageResume : LowPowerHomepageViewIntent()

}
