/*
 * One-shot events from the install guide; the only one opens signal detection for a device.
 */
package com.ixdevex.icam.feat.device_setting.guide

import com.tg.data.bean.DeviceItem

sealed class InstallGuideUiEffect {

    data class NavSignalDetection(val deviceItem: DeviceItem) : InstallGuideUiEffect()

}
