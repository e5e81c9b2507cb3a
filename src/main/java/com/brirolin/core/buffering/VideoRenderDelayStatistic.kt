package com.brirolin.core.buffering

/**
 * How far rendering lags reception: the timestamp (ms) of the frame last received from the
 * device against the one last rendered.
 */
object VideoRenderDelayStatistic {
    @Volatile
    private var lastReceived = -1L

    @Volatile
    private var lastRendered = -1L

    @JvmStatic
    fun setLastReceivedFrameTimestamp(timestamp: Long) {
        lastReceived = timestamp
    }

    @JvmStatic
    fun setLastRenderedFrameTimestamp(timestamp: Long) {
        lastRendered = timestamp
    }

    /** Delay in ms, or -1 while either side has no frame yet. */
    @JvmStatic
    fun calculate(): Double =
        if (lastReceived < 0 || lastRendered < 0) -1.0 else (lastReceived - lastRendered).toDouble()
}
