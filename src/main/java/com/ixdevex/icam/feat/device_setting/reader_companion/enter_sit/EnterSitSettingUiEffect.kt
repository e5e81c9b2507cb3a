/*
 * Sealed set of one-off UI effects; its only case carries a toast message.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit

sealed class EnterSitSettingUiEffect {
    data class Toast(val message: String) : EnterSitSettingUiEffect()
}
