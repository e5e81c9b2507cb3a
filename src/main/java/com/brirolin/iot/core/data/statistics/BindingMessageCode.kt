/*
 * Maps binding (device-adding) failure codes to fixed Chinese descriptions, and fromCode turns a
 * raw integer back into its entry.
 */
package com.brirolin.iot.core.data.statistics

/**
 * 添加设备（绑定错误）智能分析描述表
 */
enum class BindingMessageCode(val code: Int, val description: String) {
    ERROR_820000(820000, "手机连接设备AP连接出错 / AP连接错误"),
    ERROR_820001(820001, "配网超时(规定时间内设备未绑定完成，需要检查设备日志)"),
    ERROR_820002(820002, "蓝牙连接失败"),
    ERROR_820003(820003, "蓝牙发送配网信息失败"),
    ERROR_820004(820004, "AP发送配网信息失败");

    companion object {
        /**
         * 根据code值查找对应的枚举
         */
        fun fromCode(codeValue: Int): BindingMessageCode? {
            // Scans every entry in turn; an unknown code yields null rather than throwing.
            return values().find { it.code == codeValue }
        }
    }
}
