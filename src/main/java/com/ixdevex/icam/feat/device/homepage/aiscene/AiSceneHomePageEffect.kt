/*
 * Each event carries only what its handler needs: the device for AI search, or the toast text.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import com.tg.data.bean.DeviceItem

/**
 * 副作用：导航、Toast 等，以及UI通知信息
 */
sealed class AiSceneHomePageEffect {
    data class NavAISearch(val deviceItem: DeviceItem) : AiSceneHomePageEffect()
    data class Toast(val msg: String) : AiSceneHomePageEffect()
}
