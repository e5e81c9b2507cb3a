/*
 * User actions: submitting a new password, or asking to open the change-password page.
 */
package com.tg.app.activity.device.settings.hotspot

sealed class HotspotSettingsViewIntent {

    data class SubmitPassword(val newPassword: String) : HotspotSettingsViewIntent()

    object OpenChangePassword : HotspotSettingsViewIntent()
}
