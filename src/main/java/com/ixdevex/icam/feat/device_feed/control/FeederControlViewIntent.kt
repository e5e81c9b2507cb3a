/*
 * Sealed set of intents that a view layer sends to its handler: setup and data updates, resume and
 * pause, Ptz commands and button clicks. Because the set is sealed, a when over it can cover every
 * case without an else branch.
 */
package com.ixdevex.icam.feat.device_feed.control

import com.tg.app.camera.Camera
import com.tg.data.bean.DeviceFeature

sealed class FeederControlViewIntent {
    /**
     * The camera and the feature are nullable here and in both update intents, so the receiver
     * must handle a missing value.
     */
    data class Init(val camera: Camera?, val feature: DeviceFeature?) : FeederControlViewIntent()
    data class UpdateCamera(val camera: Camera?) : FeederControlViewIntent()
    data class UpdateDeviceFeature(val feature: DeviceFeature?) : FeederControlViewIntent()

    object OnResume : FeederControlViewIntent()
    object OnPause : FeederControlViewIntent()

    /**
     * PtzLong and PtzShort carry the same Int code, and only the subtype tells them apart.
     */
    data class PtzLong(val code: Int) : FeederControlViewIntent()
    data class PtzShort(val code: Int) : FeederControlViewIntent()
    object PtzReset : FeederControlViewIntent()
    object PtzStop : FeederControlViewIntent()

    object CircleClick : FeederControlViewIntent()
    object ManualFeedingClick : FeederControlViewIntent()
    object TriggerFeedNowClick : FeederControlViewIntent()
    /**
     * The chosen amount arrives as a bare Int, and nothing here checks its range.
     */
    data class FeedAmountPickerAffirm(val amount: Int) : FeederControlViewIntent()
    object TeaseDialogDisappear : FeederControlViewIntent()
    object FeedAmountPickerDisappear : FeederControlViewIntent()
    object MicrophoneButtonClick : FeederControlViewIntent()
    object RecordsButtonClick : FeederControlViewIntent()
    object TimingButtonClick : FeederControlViewIntent()
    object LaserOnOffClick : FeederControlViewIntent()
    object ShakeClick : FeederControlViewIntent()
    object SettingButtonClick : FeederControlViewIntent()
}
