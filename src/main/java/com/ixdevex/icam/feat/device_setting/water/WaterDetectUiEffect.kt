/*
 * One-off screen events; the single case carries a message to show as a toast.
 */
package com.ixdevex.icam.feat.device_setting.water

sealed class WaterDetectUiEffect {
    data class Toast(val message: String) : WaterDetectUiEffect()
}
