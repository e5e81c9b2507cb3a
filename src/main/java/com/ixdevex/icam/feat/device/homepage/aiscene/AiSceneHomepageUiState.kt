/*
 * Holds, as one immutable value, what the AI-scene device homepage shows: device and card details,
 * connectivity and power, work mode, service icons, events, scene tag counts and display flags.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.tg.data.http.entity.AiSceneCountBean
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.MessageDataBean

/**
 * Every property has a default, so a no-argument instance is online, not loading, not shared, with
 * blank strings, empty lists and WorkMode.UNKNOWN.
 */
data class AiSceneHomepageUiState(
    val deviceName: String = "",
    val deviceType: String = "",
    val cardProvider: String? = null,
    val cardNumber: String? = null,
    val online: Boolean = true,
    val signal: Int = 0,
    val batteryLevel: Int = 0,
    val workMode: WorkMode = WorkMode.UNKNOWN,
    val deviceServices: List<IconEntranceBean> = emptyList(),
    val events: List<MessageDataBean.ItemsBean> = emptyList(),
    val isShare: Boolean = false,
    val isLoading: Boolean = false,
    val cover: String? = null,
    val deviceInfoDialogShowing: Boolean = false,
    val currentScene: String = "",
    val aiSceneCountTime: String = "",
    val aiSceneCount: List<AiSceneCountBean.TagCountItem> = emptyList(),
    val isAiSceneExpired: Boolean = false
)
