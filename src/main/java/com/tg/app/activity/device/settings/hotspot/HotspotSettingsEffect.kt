/*
 * One-shot events from the view model: two kinds of toast, and opening the password page.
 */
package com.tg.app.activity.device.settings.hotspot

sealed class HotspotSettingsEffect {

    data class Toast(val msg: String) : HotspotSettingsEffect()

    data class CenterToast(val msg: String) : HotspotSettingsEffect()

    object NavOpenChangePassword : HotspotSettingsEffect()
}
