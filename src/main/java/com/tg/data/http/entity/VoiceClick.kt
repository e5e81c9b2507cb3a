package com.tg.data.http.entity

/**
 * Equality and hashing compare all four fields, including timeStamp.
 */
data class VoiceClick(val timeStamp: Long,
                      val position: Int,
                      val source: VoiceClickSource,
                      val deviceBellBean: DeviceBellBean)

/**
 * The key of the last voice click in the application's global objects.
 */
val CLICK_TAG: String = "voice_click"
