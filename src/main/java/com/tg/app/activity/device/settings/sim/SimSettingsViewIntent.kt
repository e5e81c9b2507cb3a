/*
 * User actions sent from the SIM settings screen, such as choosing a card.
 */
package com.tg.app.activity.device.settings.sim

sealed class SimSettingsViewIntent {
    /** UI 切换内置卡 / 外置卡 */
    data class SwitchSimCard(val isInternal: Boolean) : SimSettingsViewIntent()
}
