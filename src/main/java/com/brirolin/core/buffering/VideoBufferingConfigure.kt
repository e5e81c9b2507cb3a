package com.brirolin.core.buffering

/**
 * 播放器缓冲策略配置。
 *
 * [threshold]：实时播放固定缓冲阈值（毫秒），默认 500ms。
 * [offOnStartThreshold]：off→on 的首次缓冲阈值（毫秒），默认 0。
 * [enableDynamicFrameInterval]：是否启用动态估算帧间隔（默认 false，关闭）。
 * [mode]：缓冲模式，默认 [BufferMode.AUTO]。
 * [maxAdaptiveThreshold]：自适应缓冲上限阈值（毫秒），默认 1000ms。
 * [minAdaptiveThreshold]：自适应缓冲下限阈值（毫秒），默认 300ms。
 * [coldStartThreshold]：冷启动/多媒体重置的缓冲阈值（毫秒），默认 500ms。
 * [relayColdStartThreshold]：Relay 连接后的首次冷启动缓冲阈值（毫秒），默认 700ms。
 * [adaptiveIncreaseStep]：自适应缓冲增长档位（毫秒），默认 100ms。
 * [adaptiveDecreaseStep]：自适应缓冲降档档位（毫秒），默认 50ms。
 * [adaptiveDecreaseStableDuration]：连续无缓冲稳定时长（毫秒），超过后降档，默认 60000ms。
 * [receiveGapSafetyMargin]：动态预测间隔后额外叠加的保护量（毫秒），默认 100ms。
 * [stableThresholdTtlMs]：自适应稳定阈值的记忆有效期（毫秒），默认 86400000（24h）。
 * [renderFirstLiveFrameImmediately]：实时播放是否立即渲染首帧，默认 true。
 * [firstLiveFrameWarmupFrames]：首批预热帧数，默认 3。
 */
object VideoBufferingConfigure {

    /** 固定缓冲阈值（毫秒）。 */
    @JvmStatic
    var threshold: Long = 500L  // 默认 500ms

    /** 是否动态估算帧间隔（默认 false，关闭）。 */
    @JvmStatic
    var enableDynamicFrameInterval: Boolean = false

    /** 缓冲模式（默认 [BufferMode.AUTO]）。 */
    @JvmStatic
    var mode: BufferMode = BufferMode.AUTO

    /** off→on 首次缓冲阈值（毫秒），默认 0。 */
    @JvmStatic
    var offOnStartThreshold: Long = 0L

    /** 自适应缓冲上限阈值（毫秒）。 */
    @JvmStatic
    var maxAdaptiveThreshold: Long = 1000L  // 默认 1000ms

    /** 自适应缓冲下限阈值（毫秒），默认 300ms。 */
    @JvmStatic
    var minAdaptiveThreshold: Long = 300L

    /** 冷启动/多媒体重置缓冲阈值（毫秒），默认 500ms。 */
    @JvmStatic
    var coldStartThreshold: Long = 500L  // 默认 500ms

    /** Relay 连接后首次冷启动缓冲阈值（毫秒），默认 700ms。 */
    @JvmStatic
    var relayColdStartThreshold: Long = 700L  // 默认 700ms

    /** 自适应缓冲渐进步长（毫秒）。默认 100ms。 */
    @JvmStatic
    var adaptiveIncreaseStep: Long = 100L  // 默认 100ms

    /** 自适应缓冲降档步长（毫秒）。默认 50ms。 */
    @JvmStatic
    var adaptiveDecreaseStep: Long = 50L

    /** 自适应缓冲稳定时长（毫秒），连续无缓冲超过此值后降档。默认 60000ms（1分钟）。 */
    @JvmStatic
    var adaptiveDecreaseStableDuration: Long = 60_000L

    /** 动态帧间隔模式下，预测得到的帧间隔之上额外叠加的保护量（毫秒），默认 100ms。 */
    @JvmStatic
    var receiveGapSafetyMargin: Long = 100L

    /** 自适应稳定阈值的记忆有效期（毫秒），默认 86400000（24h）。 */
    @JvmStatic
    var stableThresholdTtlMs: Long = 86_400_000L

    /** 实时播放是否立即渲染首帧。默认 true。 */
    @JvmStatic
    var renderFirstLiveFrameImmediately: Boolean = true

    /** 首帧渲染后的预热帧数，默认 3。 */
    @JvmStatic
    var firstLiveFrameWarmupFrames: Int = 3
}
