/*
 * Estimates a frame interval from the wall-clock times at which frames reach addFrame, keeping
 * samples from the last 1.5 seconds and recomputing at most once per 1.5 seconds. A gap in
 * sequence numbers resets all state through clear, so the estimate starts over. Until the first
 * computation, frameIntervalMs reads 0. Results outside 1 to 5000 ms fall back to the session's
 * frameInterval, and valid results are clamped to 16–200 ms. Both methods lock on the instance, so
 * the sample list and counters change under one lock.
 */
package com.brirolin.core.buffering

import com.tg.appcommon.android.TGLog

/**
 * 帧率计算器
 * 通过统计实际帧间隔来动态计算帧率（过滤累积抖动）
 */
class FrameRateCalculator(private val session: StreamBufferController) {
    private val samples = ArrayList<FrameSample>()
    /**
     * Stays 0 until enough samples exist for a computation, and returns to 0 on every clear.
     */
    var frameIntervalMs: Long = 0L
        private set
    private var lastCalculatedAt: Long = 0L  // 最后一次计算时间
    private var lastSortNo: Int = -1        // 最后收到的帧序号
    
    /**
     * 添加帧并计算平均帧间隔（每 1.5 秒计算一次）
     * 
     * @param date 帧时间戳（毫秒）
     * @param sortNo 帧序号（用于检测连续性）
     */
    @Synchronized
    fun addFrame(date: Long, sortNo: Int) {
        // 检测帧序号是否连续（允许首次或重置后）
        if (lastSortNo != -1 && sortNo != lastSortNo + 1) {
            // 帧序号不连续，清空重新计算
            TGLog.i("VideoBuffering_", "[${session.logPrefix}][FrameRateCalculator] sortNo discontinuity detected: last=$lastSortNo, current=$sortNo. Resetting calculator.")
            // Because clear sets lastSortNo to -1, the next line starts a new run at this frame.
            clear()
        }
        lastSortNo = sortNo
        
        val currentTime = System.currentTimeMillis()
        
        // 添加样本
        samples.add(FrameSample(date, currentTime, sortNo))
        
        // 移除超过 1500ms 的旧样本
        val cutoffTime = currentTime - 1500
        samples.removeAll(ExpiredSampleFilter(cutoffTime))
        
        // 计算频率：采集到 3 帧后，且每 1.5 秒计算一次
        if (samples.size >= 3 && (lastCalculatedAt == 0L || currentTime - lastCalculatedAt >= 1500)) {
            if (samples.size >= 2) {
                // 过滤掉超过 1500ms 的旧样本
                val recentSamples = samples.filter { it.timestamp >= cutoffTime }
                if (recentSamples.size >= 2) {
                    // 计算时间间隔和帧数（基于接收时间，不依赖 date）
                    val frameCount = recentSamples.size - 1
                    // The window runs from the oldest kept arrival to now; for example, 31 samples
                    // spanning 1000 ms give 30 frames, 30 fps and an interval of 33 ms.
                    val calculationTimeWindow = currentTime - recentSamples.first().timestamp
                    
                    if (calculationTimeWindow > 0) {
                        // 计算帧率：帧数 / 时间窗口
                        val frameRate = (frameCount * 1000f) / calculationTimeWindow
                        
                        // 用计算出来的帧率换算成帧间隔
                        // 帧间隔 = 1000ms / 帧率
                        val newIntervalMs = (1000f / frameRate).toLong()
                        // In-range values are clamped, so 10 ms becomes 16 ms and 300 ms becomes
                        // 200 ms.
                        if (newIntervalMs > 5000 || newIntervalMs <= 0) {
                            // 帧间隔异常（<=5000ms 才是正常范围），使用约定帧间隔
                            frameIntervalMs = session.frameInterval
                            TGLog.i("VideoBuffering_", "[${session.logPrefix}][FrameRateCalculator] calculated interval abnormal (${newIntervalMs} ms), fallback to frameInterval: ${frameIntervalMs}ms")
                        } else {
                            // 帧间隔范围: 16ms (60fps) ~ 200ms (5fps)
                            frameIntervalMs = newIntervalMs.coerceIn(16, 200)
                        }
                        TGLog.i("VideoBuffering_", "[${session.logPrefix}][FrameRateCalculator] 计算周期: ${calculationTimeWindow}ms, 收到帧数: ${recentSamples.size}, 帧率: ${String.format("%.2f", frameRate)} fps, 帧间隔: ${frameIntervalMs}ms")
                    }
                }
            }
            // Updated even when the window was 0, so the next attempt waits another 1.5 seconds.
            lastCalculatedAt = currentTime
        }
    }
    
    /**
     * 清空计算器
     */
    @Synchronized
    fun clear() {
        samples.clear()
        frameIntervalMs = 0L
        lastCalculatedAt = 0L
        lastSortNo = -1
    }
}
