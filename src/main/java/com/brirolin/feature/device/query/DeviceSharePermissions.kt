/*
 * Models the six share permission flags that Gson maps from the keys listed below. When built in
 * Kotlin without arguments, every flag defaults to true.
 */
package com.brirolin.feature.device.query

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import kotlin.jvm.JvmField

/**
 * 设备分享权限点:
 * {
 * "alarmPush": true, "deviceSetting": true, "livePreview": true,
 * "playback": true, "ptzControl": true, "videoTalk": true
 * }
 */
@NotProguard
data class DeviceSharePermissions(
        // 实时预览
        @SerializedName("livePreview")
        val livePreview: Boolean = true,
        // 录像回放
        @SerializedName("playback")
        val playback: Boolean = true,
        // 视频对话
        @SerializedName("videoTalk")
        val videoTalk: Boolean = true,
        // 告警推送
        @SerializedName("alarmPush")
        val alarmPush: Boolean = true,
        @SerializedName("ptzControl")
        val ptzControl: Boolean = true,
        @SerializedName("deviceSetting")
        val deviceSetting: Boolean = true
) {

    companion object {

        @JvmField
        val FULL_ACCESS = DeviceSharePermissions()
    }
}
