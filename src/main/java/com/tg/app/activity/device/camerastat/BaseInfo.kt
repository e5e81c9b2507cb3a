package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

/**
 * Who watched which device with which app and phone: the common part of a camera view report.
 * Absent keys keep these defaults.
 */
@JsonClass(generateAdapter = true)
data class BaseInfo(
    val userInfo: UserInfo = UserInfo(),
    val deviceInfo: DeviceInfo = DeviceInfo(),
    val appInfo: AppInfo = AppInfo(),
    val phoneInfo: PhoneInfo = PhoneInfo(),
    val locationInfo: LocationInfo = LocationInfo(),
    val sessionInfo: SessionInfo = SessionInfo(),
) {
    @JsonClass(generateAdapter = true)
    data class UserInfo(val userId: String = "")

    @JsonClass(generateAdapter = true)
    data class DeviceInfo(
        val uuid: String = "",
        val p2pId: String = "",
        val iccid: String = "",
        val category: String = "",
        val connectionType: String = "",
        val deviceType: String = "",
    )

    @JsonClass(generateAdapter = true)
    data class AppInfo(
        val packageName: String = "",
        val appVersion: String = "",
        val sdkVersion: Int = -1,
    )

    @JsonClass(generateAdapter = true)
    data class PhoneInfo(
        val platform: String = "android",
        val model: String = "",
        val osVersion: String = "",
    )

    @JsonClass(generateAdapter = true)
    data class LocationInfo(
        val language: String = "",
        val country: String = "",
        val timezone: String = "",
    )

    @JsonClass(generateAdapter = true)
    data class SessionInfo(val sessionId: String = "")
}
