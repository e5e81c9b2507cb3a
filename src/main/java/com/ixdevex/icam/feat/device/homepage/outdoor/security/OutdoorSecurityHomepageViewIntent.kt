/*
 * Models user actions for the outdoor security homepage as a closed set of intents.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security

/**
 * Sealed, so a when over these intents can cover every case without an else branch.
 */
sealed class OutdoorSecurityHomepageViewIntent {
    data class MessageTagItemClick(val position: Int)
        : OutdoorSecurityHomepageViewIntent()
    object DeviceDialogClick : OutdoorSecurityHomepageViewIntent()
    object DeviceDialogDismiss : OutdoorSecurityHomepageViewIntent()
}
