package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

/**
 * 连接状态
 * @param connectionDetails 连接详情数据列表
 */
@JsonClass(generateAdapter = true)
data class ConnectState(
    val connectionDetails: MutableList<ConnectData> = mutableListOf()
) {
    /**
     * 连接详情数据
     * @param startTime  开始连接时间戳, -1: 未连接
     * @param resultTimestamp 连接结果时间戳, -1: 未返回结果
     * @param resultCode 连接结果码, -1: 未返回结果
     */
    @JsonClass(generateAdapter = true)
    data class ConnectData(
        val startTime: Long = -1,
        val resultTimestamp: Long = -1,
        val resultCode: Int = -1
    )
}
