/*
 * Wraps a native live stream handle built from a Pipe's native pointer and forwards start, stop,
 * state queries, provider lookup, quality switching and key-frame requests to JNI calls keyed by
 * nativePtr. Instances come only from createPrimary or createSecondary, which assign nativePtr
 * right after construction. An Instruct built on the same pipe fetches the quality list as JSON.
 * Native delivers external data through onExternalData, which forwards it to the Kotlin listener.
 * destroy clears the listener, destroys the Instruct and releases the handle.
 */
package com.brirolin.ai.rapid.kit.media

import com.brirolin.ai.rapid.kit.Instruct
import com.brirolin.ai.rapid.kit.Pipe
import com.brirolin.ai.rapid.kit.Quality
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.isSuccess

import kotlinx.serialization.json.Json

class LiveStream private constructor(private val pipe: Pipe) : StreamInterface {
    /**
     * Zero before a factory assigns it and after destroy releases it; every method except destroy
     * passes it to native without checking.
     */
    private var nativePtr: Long = 0
    /**
     * Kept only on the Kotlin side; native is told just whether one is set.
     */
    private var externalDataListener: ((UInt, UInt, ByteArray?) -> Unit)? = null

    // 原生方法
    private external fun nativeRelease(streamPtr: Long)
    private external fun nativeStart(streamPtr: Long)
    private external fun nativeStop(streamPtr: Long)
    private external fun nativeIsStarted(streamPtr: Long): Int
    private external fun nativeGetIndexedProvider(streamPtr: Long, index: Int): Long
    private external fun nativeCurrentQuality(streamPtr: Long): Int
    private external fun nativeSetExternalDataListener(streamPtr: Long, isSet: Boolean)
    private external fun nativeSwitchQuality(streamPtr: Long, quality: Int)
    private external fun nativeRequestKeyFrame(streamPtr: Long)

    internal val nativePointer: Long get() = nativePtr

    /**
     * Built during construction, before nativePtr is assigned, and destroyed together with the
     * stream in destroy.
     */
    private val instruct = Instruct.create(pipe)

    companion object {
        // 原生对象创建
        private external fun nativeCreateDefault(pipePtr: Long): Long
        private external fun nativeCreateSecondary(pipePtr: Long): Long

        // Constructs first and assigns nativePtr inside apply, so the two public factories differ
        // only in which native creator receives pipe.nativePointer.
        private fun create(createFunc: (Long) -> Long, pipe: Pipe): LiveStream {
            return LiveStream(pipe).apply {
                nativePtr = createFunc(pipe.nativePointer)
            }
        }

        fun createPrimary(pipe: Pipe): LiveStream {
            return create({ nativeCreateDefault(it) }, pipe)
        }

        fun createSecondary(pipe: Pipe): LiveStream {
            return create({ nativeCreateSecondary(it) }, pipe)
        }
    }

    override fun destroy() {
        // Runs while nativePtr is still valid, so native is told no listener is set before the
        // handle is released.
        setExternalDataListener(null)
        instruct.destroy()
        // Zeroing after release turns a second destroy into a skip of the release call.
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

    override val isStarted: Boolean get() = nativeIsStarted(nativePtr) == 1

    /**
     * Stays false because pause and resume both throw.
     */
    override val isPaused: Boolean get() = false

    override fun pause() {
        throw UnsupportedOperationException("Not supported");
    }

    override fun resume() {
        throw UnsupportedOperationException("Not supported");
    }

    override fun provider(index: Int): Provider {
        val ptr = nativeGetIndexedProvider(nativePtr, index)
        return Provider.fromNativePointer(ptr)
    }

    fun currentQuality(): Int {
        return nativeCurrentQuality(nativePtr)
    }

    fun setExternalDataListener(listener: ((UInt, UInt, ByteArray?) -> Unit)?) {
        externalDataListener = listener
        nativeSetExternalDataListener(nativePtr, listener != null)
    }

    fun switchQuality(quality: Int) {
        nativeSwitchQuality(nativePtr, quality)
    }

    fun onExternalData(channel: Int, frameType: Int, buffer: ByteArray?) {
        // Ints are reinterpreted as UInt, so -1 arrives as 4294967295; with no listener set the
        // data is dropped.
        externalDataListener?.invoke(channel.toUInt(), frameType.toUInt(), buffer)
    }

    fun requestKeyFrame() {
        nativeRequestKeyFrame(nativePtr)
    }

    /**
     * 获取清晰度列表
     */
    suspend fun quality(): Resp<List<Quality>> {
        val resp = instruct.requestStandard("get_quality", "{}")
        return if (resp.isSuccess) {
            try {
                // A successful response with null data decodes "[]" into an empty list, while
                // malformed JSON yields error code -1.
                val qualityList = Json.decodeFromString<List<Quality>>(resp.data ?: "[]")
                Resp.success(qualityList)
            } catch (e: Exception) {
                Resp.error(-1, "Failed to parse quality data")
            }
        } else {
            resp.toError()
        }
    }
}
