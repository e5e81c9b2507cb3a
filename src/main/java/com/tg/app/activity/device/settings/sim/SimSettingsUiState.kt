/*
 * Immutable state of the SIM settings screen: the device name, which card is selected, type and
 * details for both the internal and external cards, and loading flags.
 */
package com.tg.app.activity.device.settings.sim

import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimInfo

data class SimSettingsUiState(
    val deviceName: String = "",
    /** true=内置卡，false=外置卡 */
    val isInternalCardSelected: Boolean = true,
    val isSwitching: Boolean = false,
    val internalCardType: String = "",
    val internalCardInfo: DeviceSimInfo = DeviceSimInfo(),
    val externalCardType: String = "",
    val externalCardInfo: DeviceSimInfo = DeviceSimInfo(),
    val isLoading: Boolean = false,
    /** loading 计数 */
    val loadingCount: Int = 0,
)
