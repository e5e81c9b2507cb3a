package com.brirolin.core.trouble.shooting.config

/**
 * 调试开关: 回放时保留设备连接 (由调试助手的勾选框切换)
 */
object PlaybackConnectionRetention {
    @JvmStatic
    var enabled: Boolean = false
}
