/*
 * Holds one device's basic record as Gson decodes it from a JSON object, with each property bound
 * to its JSON key through @SerializedName. Keys and property names often differ: for example,
 * image_path fills cover and device_type fills productType. Every property is nullable and has a
 * default, so Kotlin also generates a no-argument constructor, and Gson builds the object through
 * it. A key that is missing therefore keeps its default, but an explicit JSON null still
 * overwrites that default with null. Readers need null checks even on fields that default to an
 * empty string, false or zero.
 */
package com.brirolin.feature.data.structure

import com.welveto.custom.base.RtcIceServer
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceBasicResp(
    // 设备关联的用户信息
    @SerializedName("bind")
    val bind: DeviceShareTarget? = null,
    @SerializedName("abilities")
    val abilities: String? = "",
    @SerializedName("active_time")
    val activeTime: String? = "",
    @SerializedName("actived")
    val actived: String? = "",
    @SerializedName("ai_abilities")
    val aiAbilities: String? = "",
    @SerializedName("attrs")
    val attributes: String? = "",
    @SerializedName("bind_type")
    val bindType: String? = "",
    @SerializedName("bind_pre")
    val bindPre: DeviceShareTarget? = null,
    @SerializedName("city")
    val city: String? = "",
    @SerializedName("connect_way")
    val connectWay: String? = "",
    @SerializedName("country")
    val country: String? = "",
    // 当前版本
    @SerializedName("current_version")
    val versionName: String? = "",
    // 当前版本code
    @SerializedName("current_version_code")
    val versionCode: String? = "",
    // 设备mcu当前版本
    @SerializedName("current_versions")
    val versionsName: String? = "",
    // 设备mcu当前版本code
    @SerializedName("current_versions_code")
    val versionsCode: String? = "",

    @SerializedName("des_key")
    val decryptKey: String? = "",
    @SerializedName("device_type")
    val productType: String? = "",
    @SerializedName("ext_attrs")
    val extraAttributes: String? = "",
    @SerializedName("feature")
    val feature: String? = "",
    @SerializedName("firmware_id")
    val firmwareId: String? = "",
    @SerializedName("has_doorlock_pwd")
    val hasLockPassword: Boolean? = false,
    @SerializedName("is_life_long_device")
    val isLifeLongDevice: Boolean? = false,
    @SerializedName("disable_card_video")
    val disableCardVideo: Boolean? = false,
    @SerializedName("support_wxvoip")
    val supportWxVoIp: Boolean? = false,
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("iccid")
    val iccid: String? = "",
    @SerializedName("image_path")
    val cover: String? = "",
    @SerializedName("is_online")
    val isOnline: String? = "",
    @SerializedName("is_open")
    val isOpen: Int? = 0,
    @SerializedName("is_upgrade")
    val isUpgrade: Int? = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("notice")
    val notice: Int? = 0,
    @SerializedName("p2p_id")
    val p2pId: String? = "",
    @SerializedName("p2p_platform")
    val p2pPlatform: String? = "",
    @SerializedName("p2p_type")
    val p2pType: String? = "",
    @SerializedName("password")
    val password: String? = "",
    @SerializedName("preconnect")
    val preconnect: Int? = 0,
    @SerializedName("start_time")
    val startTime: String? = "",
    @SerializedName("timezone")
    val timezone: String? = "",
    // 升级完成时间
    @SerializedName("update_finish_time")
    val updateFinishTime: String? = "",
    // 设备升级进度
    @SerializedName("update_progress")
    val updateProgress: String? = "",
    // 设备升级状态
    @SerializedName("update_status")
    val updateStatus: String? = "",
    // 设备升级版本
    @SerializedName("upgrade_version")
    val upgradeVersion: String? = "",
    @SerializedName("uuid")
    val uuid: String? = "",
    @SerializedName("country_code")
    val countryCode: String? = "",

    @SerializedName("tg_relay")
    val relay: String? = "",
    @SerializedName("gps_model")
    val gpsModel: Int? = 0,
    @SerializedName("tg_webrtc")
    val iceServers: List<RtcIceServer>? = emptyList(),
    @SerializedName("p2p_state_server")
    val p2pStateServer: String? = "",

    @SerializedName("tgwebrtc2")
    val tgwebrtc2: String? = "",

    val upgrade_importance: Int? = 0
)
