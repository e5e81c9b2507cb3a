/*
 * Closed set of user actions the highlight homepage can send; actions without data are singleton
 * objects, while the two item clicks carry a list position.
 */
package com.ixdevex.icam.feat.device.homepage.highlight

sealed class HighlightHomepageViewIntent {

    object LiveClick: HighlightHomepageViewIntent()

    object BatteryClick : HighlightHomepageViewIntent()

    object DeviceDialogDismiss : HighlightHomepageViewIntent()

    object FullDynamicClick : HighlightHomepageViewIntent()

    object DeviceDialogClick : HighlightHomepageViewIntent()

    /**
     * Position is the tapped item's index; nothing here checks that it is in range.
     */
    data class MessageItemClick(val position : Int) : HighlightHomepageViewIntent()

    data class  ServiceItemClick(val position: Int) : HighlightHomepageViewIntent()

    object HideDownload : HighlightHomepageViewIntent()

    object showDownload : HighlightHomepageViewIntent()

    object DownloadVideo : HighlightHomepageViewIntent()
}
