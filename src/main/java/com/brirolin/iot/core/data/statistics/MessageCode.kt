/*
 * Maps numeric playback diagnostic codes to Chinese descriptions, keeping entries named ERROR_ and
 * WARNING_ in one table. fromCode turns a raw integer reported at runtime into an entry.
 * getFullDescription returns all of the text, and getSimpleDescription returns only its first line
 * for the UI.
 */
package com.brirolin.iot.core.data.statistics

/**
 * 提示错误码
 */
enum class MessageCode(val code: Int, val description: String) {
    /**
     * A description can span several lines: the first line states the problem, and each following
     * line, starting with "- ", suggests a check, which getSimpleDescription drops.
     */
    ERROR_800000(
        800000,
       "P2P 查询连接信息出错\n- 提供设备 ID 并上报日志给我们排查"
    ),
    ERROR_800001(
        800001,
        "P2P 密码校验不通过\n- 排查设备端是否正确设置了系统时间"
    ),
    ERROR_800002(
        800002,
        "P2P 远端设备不在线\n- 确认设备是否在线\n- 提供设备 ID 并上报日志给我们排查"
    ),
    ERROR_800003(
        800003,
        "P2P 远端设备主动关闭了连接\n- 设备可能进入了休眠"
    ),
    ERROR_800004(
        800004,
        "P2P 连接超时，会话被关闭\n- 排查设备、客户端所处网络是否正常\n- 提供设备 ID 并上报日志给我们排查"
    ),
    ERROR_800005(
        800005,
        "P2P 远端设备达到最大连接数限制\n- 排查是否太多客户端同时连接\n- 提供设备 ID 并上报日志给我们排查"
    ),
    ERROR_800006(
        800006,
        "P2P 连接中继失败\n- 排查设备、客户端所处网络是否正常"
    ),
    ERROR_800007(
        800007,
        "P2P 连接失败\n- 排查设备、客户端所处网络是否正常\n- 提供设备 ID 并上报日志给我们排查"
    ),
    ERROR_800008(
        800008,
        "云端服务器唤醒低功耗设备超时\n- 提供设备 ID 并上报日志给我们排查"
    ),
    ERROR_810000(
        810000,
        "超过 10 秒未收到视频包\n- 可能导致无法出图、播放停滞\n- 检查 P2P 连接还是否断开、设备是否发流"
    ),
    ERROR_810001(
        810001,
        "超过 10 秒未收到音频包\n- 可能导致无法出图、播放停滞\n- 检查 P2P 连接还是否断开、设备是否发流"
    ),
    ERROR_810002(810002, "无法识别的视频编码格式"),
    ERROR_810003(810003, "音频帧格式错误"),
    ERROR_810004(810004, "视频帧过大，超出限制（10 * 1024 * 1024）"),
    ERROR_810005(810005, "音频帧过大，超出限制（10 * 1024 * 1024）"),
    WARNING_910000(910000, "相邻视频的时间戳相同"),
    WARNING_910001(910001, "相邻视频的时间戳相差过大"),
    WARNING_910002(910002, "检测到视频包丢失"),
    WARNING_910003(910003, "检测到音频包丢失"),
    WARNING_910004(910004, "相邻音频包的时间戳相同"),
    WARNING_910005(910005, "相邻音频包的时间戳相差过大"),
    WARNING_910006(910006, "检测音频帧时间戳异常"),
    WARNING_910007(910007, "检测视频帧时间戳异常"),
    WARNING_910008(910008, "收到首帧时间过长！一般要求1秒内"),
    WARNING_910009(910009, "关键帧间隔较长");

    companion object {
        /**
         * 根据code值查找对应的枚举
         */
        fun fromCode(codeValue: Int): MessageCode? {
            // Returns null for any code not in this table, e.g. a binding code such as 820000,
            // which belongs to BindingMessageCode.
            return values().find { it.code == codeValue }
        }
    }

    /**
     * 获取完整描述
     */
    fun getFullDescription(): String = description

    /**
     * 获取简化的描述（用于UI显示）
     */
    fun getSimpleDescription(): String {
        // For ERROR_800003 this yields only the text before the first "\n", dropping the hint
        // line; single-line entries such as WARNING_910002 come back unchanged.
        return description.lines().firstOrNull() ?: description
    }
}
