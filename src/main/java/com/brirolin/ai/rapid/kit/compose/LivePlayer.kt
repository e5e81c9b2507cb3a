package com.brirolin.ai.rapid.kit.compose

import android.app.Activity
import com.brirolin.ai.rapid.kit.Pipe
import com.brirolin.ai.rapid.kit.media.LiveStream
import com.brirolin.ai.rapid.kit.media.StreamInterface

/**
 * Live video streaming player.
 *
 * Wraps [LiveStream] instances and their players in a single object
 * with unified control: start, quality switch, and teardown.
 */
class LivePlayer(
    activity: Activity,
    private val deviceId: String,
    private val pipe: Pipe
) : BasePlayer(activity) {

    companion object {
        private const val QUALITY_HIGH = 1
        private const val QUALITY_LOW = 5
    }

    override fun createPrimaryStream(): StreamInterface? = LiveStream.createPrimary(pipe)

    override fun createSecondaryStream(): StreamInterface? = LiveStream.createSecondary(pipe)

    override fun setupDualStream() {
        // A single-entry list is passed, even though the method is named for dual streams.
        setupStream(listOf(false))
    }

    override fun start() {
        // Calls before initialization, or after a start, do nothing, so a repeated start() never
        // restarts the streams.
        if (!initialized || started) return
        super.start()
    }

    fun switchQuality(quality: Int) {
        // Every LiveStream in the list is switched, and other stream types are skipped.
        streams.forEach { stream ->
            if (stream is LiveStream) {
                stream.switchQuality(quality)
            }
        }
    }

    fun currentQuality(): Int {
        val liveStream = streams.firstOrNull() as? LiveStream
        // Returns 0 when there are no streams or the first one is not a LiveStream.
        return liveStream?.currentQuality() ?: 0
    }

    fun highQuality() = switchQuality(QUALITY_HIGH)

    fun lowQuality() = switchQuality(QUALITY_LOW)

    override fun destroy() {
        super.destroy()
        // Cleared after teardown so the started guard in start() does not refuse a later start.
        started = false
    }

    /**
     * Callback invoked when the pixel dimensions of the primary video
     * stream change.
     */
    fun onPixelSizeChanged(listener: (width: Int, height: Int) -> Unit) {
        pixelSizeChangedListener = listener
    }

    private var pixelSizeChangedListener: ((width: Int, height: Int) -> Unit)? = null

    /**
     * Enable or disable voice-chat audio mode on the underlying player(s).
     */
    fun enableVoiceChatAudioMode(enable: Boolean) {
        // Only the first player is affected, and nothing happens when there are no players.
        players.firstOrNull()?.let { player ->
            if (enable) {
                player.setAudioModeVoiceChat()
            } else {
                player.setAudioModeDefault()
            }
        }
    }

    /** The underlying [LiveStream], or null if there is none. */
    val liveStream: LiveStream?
        get() = streams.firstOrNull() as? LiveStream
}
