/*
 * Lists the user actions the AI-scene homepage can send, as a closed set a when can match
 * exhaustively.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

sealed class AiSceneHomepageViewIntent {
    /**
     * Only the two item clicks carry data, the tapped position; every other action is a singleton
     * object with no fields.
     */
    data class MessageItemClick(val position: Int) : AiSceneHomepageViewIntent()
    data class ServiceItemClick(val position: Int) : AiSceneHomepageViewIntent()
    object BatteryClick : AiSceneHomepageViewIntent()
    object LiveClick : AiSceneHomepageViewIntent()
    object FullDynamicClick : AiSceneHomepageViewIntent()
    object DeviceDialogClick : AiSceneHomepageViewIntent()
    object DeviceDialogDismiss: AiSceneHomepageViewIntent()
}
