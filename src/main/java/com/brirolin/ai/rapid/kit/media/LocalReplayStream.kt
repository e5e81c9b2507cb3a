/*
 * Wraps a native replay stream that is created as soon as the object is, and forwards every
 * control call to JNI functions keyed by nativePtr. Unlike the live stream, pause and resume reach
 * native. prepare sets the range to play, while seek and setSpeed adjust playback within it.
 * destroy releases the handle once and zeroes it; later calls pass zero to native.
 */
package com.brirolin.ai.rapid.kit.media

import com.brirolin.ai.rapid.kit.Pipe

/**
 本地回放流
 */
class LocalReplayStream private constructor(pipe: Pipe) : StreamInterface {
    /**
     * Allocated in the property initializer, so construction alone creates the native object; the
     * private constructor leaves create as the only entry point.
     */
    private var nativePtr: Long = nativeCreate(pipe.nativePointer)

    companion object {
        fun create(pipe: Pipe): LocalReplayStream {
            return LocalReplayStream(pipe = pipe)
        }
    }

    // 原生方法
    private external fun nativeCreate(pipePtr: Long): Long
    private external fun nativeRelease(streamPtr: Long)
    private external fun nativeStart(streamPtr: Long)
    private external fun nativeStop(streamPtr: Long)
    private external fun nativeIsStarted(streamPtr: Long): Int
    private external fun nativeIsPaused(streamPtr: Long): Int
    private external fun nativePause(streamPtr: Long)
    private external fun nativeResume(streamPtr: Long)
    private external fun nativeGetIndexedProvider(streamPtr: Long, index: Int): Long
    private external fun nativePrepare(streamPtr: Long, start: Int, end: Int)
    private external fun nativeSeek(streamPtr: Long, seconds: Long)
    private external fun nativeSetSpeed(streamPtr: Long, speed: Int)
    private external fun nativeCompatibleOnResumeInstruct(streamPtr: Long)

    /**
     * Zeroing after release turns a repeated destroy into a no-op.
     */
    override fun destroy() {
        if (nativePtr != 0L) {
            nativeRelease(nativePtr)
            nativePtr = 0L
        }
    }

    override fun start() {
        nativeStart(nativePtr)
    }

    override fun stop() {
        nativeStop(nativePtr)
    }

    /**
     * Only a native result of exactly 1 counts as true; the same holds for isPaused.
     */
    override val isStarted: Boolean get() = nativeIsStarted(nativePtr) == 1

    override val isPaused: Boolean get() = nativeIsPaused(nativePtr) == 1

    override fun pause() {
        nativePause(nativePtr)
    }

    override fun resume() {
        nativeResume(nativePtr)
    }

    override fun provider(index: Int): Provider {
        val ptr = nativeGetIndexedProvider(nativePtr, index)
        return Provider.fromNativePointer(ptr)
    }

    /**
     * 设置回放时间段
     * @param startTimestampInSecond 开始时间, 时间戳, 单位: 秒
     * @param endTimestampInSecond 结束时间, 时间戳, 单位: 秒
     */
    fun prepare(startTimestampInSecond: Int, endTimestampInSecond: Int) {
        // Both bounds are Int seconds passed through unchanged, while seek takes a Long.
        nativePrepare(nativePtr, startTimestampInSecond, endTimestampInSecond)
    }

    /**
     * 寻址到指定时间点
     * @param timestampInSecond 时间戳, 单位: 秒
     */
    fun seek(timestampInSecond: Long) {
        nativeSeek(nativePtr, timestampInSecond)
    }

    /**
     * 设置倍数
     * @param speedMultiplies 倍数
     */
    fun setSpeed(speedMultiplies: Int) {
        // The integer multiplier goes to native as-is, with no range check here.
        nativeSetSpeed(nativePtr, speedMultiplies)
    }

    /**
     * 以兼容方式处理恢复播放指令
     */
    fun compatibleOnResumeInstruct() {
        nativeCompatibleOnResumeInstruct(nativePtr)
    }
}
