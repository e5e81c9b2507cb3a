package com.brirolin.ai.rapid.kit.media

import android.view.Surface

/**
 * JNI entry points of the RapidSDL library (loaded by Core): builds the native video output on a
 * window, the native audio output driven by an [AoutAudioTrackProxy] and the native audio input
 * fed by an [AinAudioRecordProxy], and serves the audio output's pull side.
 */
object SDL {
    @JvmStatic
    external fun createVoutByANativeWindow(surface: Surface): Long

    @JvmStatic
    external fun createAoutAudioTrackProxy(proxy: AoutAudioTrackProxy): Long

    @JvmStatic
    external fun createByAinAudioRecord(): Long

    /**
     * Sample rate in Hz, channel count and bytes per buffer, in that order.
     */
    @JvmStatic
    external fun aoutAudioTrackProxyGetSpec(aoutPtr: Long): IntArray

    /**
     * Fills [buffer] with up to [size] bytes of PCM, waiting at most [timeoutMs]; returns the byte
     * count, 0 when nothing came in time, or a negative error.
     */
    @JvmStatic
    external fun aoutAudioTrackProxyPullPcm(aoutPtr: Long, buffer: ByteArray, size: Int, timeoutMs: Int): Int

    /**
     * True once for each flush the native side asked for.
     */
    @JvmStatic
    external fun aoutAudioTrackProxyConsumeFlush(aoutPtr: Long): Boolean

    @JvmStatic
    external fun aoutAudioTrackProxyGetTargetVolume(aoutPtr: Long): Float

    @JvmStatic
    external fun aoutAudioTrackProxyOnAudioThreadStopped(aoutPtr: Long)
}
