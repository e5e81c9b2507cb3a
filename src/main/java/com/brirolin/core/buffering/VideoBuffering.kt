package com.brirolin.core.buffering

import androidx.core.util.Consumer
import com.tg.data.http.entity.AVFrames

class VideoBuffering(private val deviceId: String) {

    data class StreamBufferingState(
            val subType: Int,
            val buffering: Boolean
    )

    private val lock = Any()
    private val buffers = LinkedHashMap<Int, StreamBufferController>()
    private val bufferingStates = LinkedHashMap<Int, Boolean>()
    private var running = false
    /**
     * Every clear increments this. Controllers capture it when they are created, so callbacks from
     * cleared controllers are ignored.
     */
    private var generation = 0L
    private var launchChannel = -1
    private var launchTag: String? = null
    private var playbackSpeed = 1

    var onFrameReady: Consumer<AVFrames>? = null

    var onFrameBuffering: Consumer<Boolean>? = null

    var onStreamBuffering: Consumer<StreamBufferingState>? = null

    var enable = VideoBufferingConfigure.mode != BufferMode.OFF

    fun destroy() {
        synchronized(lock) {
            running = false
            clearBuffers()
        }
    }

    fun enqueue(frame: AVFrames) {
        synchronized(lock) {
            // Frames that arrive before launch or after destroy are dropped.
            if (!running) {
                return
            }
            val subType = frame.subType
            // Each subType gets its own controller on its first frame. That stream starts out
            // marked as buffering.
            val controller = buffers[subType] ?: run {
                val currentGeneration = generation
                bufferingStates[subType] = true
                StreamBufferController(subType, deviceId).apply {
                    this.enabled = this@VideoBuffering.enable
                    frameConsumer = Consumer { frame ->
                        dispatchFrame(currentGeneration, frame)
                    }
                    secondaryConsumer = Consumer<Boolean> { buffering ->
                        onSubStreamBuffering(currentGeneration, subType, buffering)
                    }
                    setPlaybackSpeed(this@VideoBuffering.playbackSpeed)
                    startChannel(launchChannel, launchTag)
                }.also { buffers[subType] = it }
            }
            controller.enqueueFrame(frame)
        }
    }

    @JvmOverloads
    fun launch(channel: Int, tag: String? = null) {
        synchronized(lock) {
            // Relaunching discards every controller from the previous session.
            clearBuffers()
            launchChannel = channel
            launchTag = tag
            running = true
        }
    }

    fun resetForSeek() {
        synchronized(lock) {
            clearBuffers()
        }
    }

    fun setPlaybackSpeed(value: Int) {
        synchronized(lock) {
            // Speeds below 1 are raised to 1. The value is also passed to controllers created
            // later.
            playbackSpeed = value.coerceAtLeast(1)
            buffers.values.forEach { it.setPlaybackSpeed(playbackSpeed) }
        }
    }

    private fun dispatchFrame(frameGeneration: Long, avFrames: AVFrames) {
        synchronized(lock) {
            // Callbacks run while holding lock, so they are serialized with enqueue and clear.
            if (running && generation == frameGeneration) {
                onFrameReady?.accept(avFrames)
            }
        }
    }

    private fun onSubStreamBuffering(
            frameGeneration: Long,
            channel: Int,
            buffering: Boolean
    ) {
        synchronized(lock) {
            if (!running || generation != frameGeneration) {
                return
            }
            bufferingStates[channel] = buffering
            onStreamBuffering?.accept(StreamBufferingState(channel, buffering))
            // The combined state counts as buffering only while every stream is buffering. It is
            // reported only when it changes, and after a clear the last state is null, so the
            // first report always goes out.
            val mediaBuffering = bufferingStates.values.all { it }
            if (lastBufferingState != mediaBuffering) {
                lastBufferingState = mediaBuffering
                onFrameBuffering?.accept(mediaBuffering)
            }
        }
    }

    private var lastBufferingState: Boolean? = null

    private fun clearBuffers() {
        generation += 1
        buffers.values.forEach { it.destroy() }
        buffers.clear()
        bufferingStates.clear()
        lastBufferingState = null
    }
}
