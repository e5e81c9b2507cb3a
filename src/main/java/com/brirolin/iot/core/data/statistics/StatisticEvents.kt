package com.brirolin.iot.core.data.statistics

/**
 * The statistics ids (the id given to Statistics.create) that matter for watching a device's
 * playback, and for the player's own statistics.
 */
object StatisticEvents {
    @JvmField
    val playKeyEvents: Set<String> = setOf(
        "开始连接设备",
        "查询连接信息",
        "设备连接细节",
        "触发断开连接",
        "数据线程状态",
        "指令发送异常",
        "设备指令响应",
        "视频时间异常",
        "收到了时间帧",
        "发生视频缓冲",
        "云录下载失败"
    )

    @JvmField
    val statsKeyEvents: Set<String> = setOf(
        "APP出图统计",
        "消息状态码"
    )
}
