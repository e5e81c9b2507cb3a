/*
 * Sealed set of one-off UI effects: a plain toast, a bottom toast, or a signal to restore the
 * switch.
 */
package com.tg.app.activity.device.settings.sim

sealed class SimSettingsEffect {
    data class Toast(val msg: String) : SimSettingsEffect()

    /** 底部 Toast */
    data class BottomToast(val msg: String) : SimSettingsEffect()

    /** 恢复 Switch 到旧状态 */
    object RestoreSwitchState : SimSettingsEffect()
}
