/*
 * Manages a native audio chat session. create allocates the chat object. The first start builds a
 * ChatChannel on the pipe, sets its sample rate, attaches an audio input from SDL, links the
 * channel into the chat and then starts it. isPrepared keeps that setup to a single run across
 * start and stop cycles. With aecEnable set, start and stop switch the player's voice chat audio
 * mode on and off. destroy also switches it off if the session is still running. ChatChannel owns
 * its own native handle, which the outer destroy frees.
 */
package com.brirolin.ai.rapid.kit.media

import com.brirolin.ai.rapid.kit.Pipe
import com.brirolin.ai.rapid.kit.compose.LivePlayer

class MediaChat private constructor(
    private val pipe: Pipe,
    private val livePlayer: LivePlayer?,
    private val sampleRate: AudioSampleRate,
    private val aecEnable: Boolean,
) {
    private var nativePtr: Long = 0
    private var chatChannel: ChatChannel? = null
    private external fun nativeCreate(): Long

    internal val nativePointer: Long
        get() = nativePtr
    /**
     * Set once the setup in start has finished and never cleared, so a restart after stop reuses
     * the same channel.
     */
    private var isPrepared: Boolean = false

    companion object {
        private external fun nativeRelease(chatPtr: Long)
        private external fun nativeStart(chatPtr: Long)
        private external fun nativeStop(chatPtr: Long)
        private external fun nativeSetChatChannel(chatPtr: Long, channelPtr: Long)
        private external fun nativeIsStarted(chatPtr: Long): Int
        private external fun nativeSetAudioSampleRate(chatPtr: Long, sampleRate: Int)
        private external fun nativeSetAin(chatPtr: Long, ainPtr: Long)

        fun attachAin(mediaChatPtr: Long) {
            val audioRecordStreamPtr = SDL.createByAinAudioRecord()
            // A zero pointer from SDL means no input is attached, and start continues without one.
            if (audioRecordStreamPtr == 0L) return
            nativeSetAin(mediaChatPtr, audioRecordStreamPtr)
        }

        fun create(
            pipe: Pipe,
            livePlayer: LivePlayer? = null,
            sampleRate: AudioSampleRate = AudioSampleRate.RATE_8K,
            aecEnable: Boolean = false
        ): MediaChat {
            // Defaults give 8K sampling with echo handling off, so livePlayer is never touched
            // unless aecEnable is passed.
            return MediaChat(pipe, livePlayer, sampleRate, aecEnable).apply {
                nativePtr = nativeCreate()
            }
        }
    }

    // 音频采样率
    enum class AudioSampleRate(val value: Int) {
        /**
         * value is the code sent to native, not a rate in Hz: RATE_16K sends 1.
         */
        RATE_8K(0),
        RATE_16K(1)
    }

    class ChatChannel(private val pipe: Pipe) {
        private var nativePtr: Long = 0

        private external fun nativeChatChannelCreate(pipePtr: Long): Long
        private external fun nativeChatChannelFree(chPtr: Long)
        private external fun nativeChatChannelSetAudioSampleRate(chPtr: Long, sampleRate: Int)

        val nativePointer: Long
            get() = nativePtr

        init {
            nativePtr = nativeChatChannelCreate(pipe.nativePointer)
        }

        fun setAudioSampleRate(sampleRate: AudioSampleRate) {
            nativeChatChannelSetAudioSampleRate(nativePtr, sampleRate.value)
        }

        fun destroy() {
            if (nativePtr != 0L) {
                nativeChatChannelFree(nativePtr)
                nativePtr = 0L
            }
        }
    }

    fun destroy() {
        if (nativePtr != 0L) {
            // Stop already switches the mode off, so this only matters when destroy ends a session
            // that is still running.
            if (aecEnable && nativeIsStarted(nativePtr) == 1) {
                livePlayer?.enableVoiceChatAudioMode(false)
            }
            nativeRelease(nativePtr)
            nativePtr = 0L
        }
        // The channel is freed only after the chat that was given its pointer has been released.
        chatChannel?.destroy()
        chatChannel = null
    }

    fun start() {
        if (!isPrepared) {
            val ch = ChatChannel(pipe)
            ch.setAudioSampleRate(sampleRate)
            attachAin(nativePtr)
            nativeSetChatChannel(nativePtr, ch.nativePointer)
            chatChannel = ch
            isPrepared = true
        }

        // Voice chat audio mode is switched on with start and off with stop or destroy. It does nothing when
        // livePlayer is null.
        if (aecEnable) {
            livePlayer?.enableVoiceChatAudioMode(true)
        }

        nativeStart(nativePtr)
    }

    fun stop() {
        nativeStop(nativePtr)
        if (aecEnable) {
            livePlayer?.enableVoiceChatAudioMode(false)
        }
    }

    val isStarted: Boolean
        get() = nativeIsStarted(nativePtr) == 1

    /**
     * Changes only the chat object; the channel keeps the rate it was given in start.
     */
    fun setAudioSampleRate(sampleRate: AudioSampleRate) {
        nativeSetAudioSampleRate(nativePtr, sampleRate.value);
    }

}
