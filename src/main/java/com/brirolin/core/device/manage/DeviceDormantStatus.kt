package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备休眠状态详情实体
 *
 * 用于表示设备的休眠状态信息，包含存活状态、最后心跳时间等信息
 *
 * @property isAlive 设备是否存活
 * @property lastHeartbeatData 设备最后心跳数据
 * @property lastHeartbeatTime 设备最后心跳时间
 * @property sleepLoginTime 设备休眠登入时间
 * @property lastOfflineTime 设备最后下线时间
 */
@NotProguard
data class DeviceDormantStatus(
    @SerializedName("is_alive") var isAlive: Boolean? = false,
    @SerializedName("last_heartbeat_data") var lastHeartbeatData: String? = "",
    @SerializedName("last_heartbeat_time") var lastHeartbeatTime: Long? = 0,
    @SerializedName("sleep_login_time") var sleepLoginTime: Long? = 0,
    @SerializedName("last_offline_time") var lastOfflineTime: Long? = 0
)
