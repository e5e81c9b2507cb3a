package com.tg.app.sdk;

/**
 * 双流设备无媒体流检测的单路出图配置。
 */
public final class DualStreamNoStreamConfig {
    /**
     * 单路出图布局的总开关。
     */
    public static final boolean ENABLE_SINGLE_CHANNEL_NO_STREAM_LAYOUT = false;

    /**
     * 调试模拟副流恢复，默认关闭。
     */
    public static final boolean DEBUG_SIMULATE_MINI_CHANNEL_RECOVERY = false;

    /**
     * 调试模拟副流无流，默认关闭。
     */
    public static final boolean DEBUG_SIMULATE_MINI_CHANNEL_NO_STREAM = false;

    /**
     * 调试恢复延时（毫秒）。
     */
    public static final long DEBUG_MINI_CHANNEL_RECOVERY_DELAY_MS = 10_000L;
}
