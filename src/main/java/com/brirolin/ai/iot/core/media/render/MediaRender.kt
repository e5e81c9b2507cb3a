/*
 * Plays a live stream of encoded video and G711 A-law audio frames into a TextureView and an
 * AudioTrack. Video frames are only queued in videoQueue, which start() exposes to a RenderThread
 * through this instance, while audio frames are decoded and written on the caller's thread. A
 * SimpleVideoPlayer is created each time the view's surface becomes available and stopped when it
 * goes away, so attach() must place the view in a laid-out parent before video can appear. start()
 * and stop() bracket the render thread and the AudioTrack, guarded by the running flag.
 */
package com.brirolin.ai.iot.core.media.render

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.brirolin.ai.iot.core.media.capture.audio.G711Code
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.play.SimpleVideoPlayer
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.min

class MediaRender(
    activity: Activity,
    private val videoConfigure: VideoConfigure = VideoConfigure(),
    private val audioConfigure: AudioConfigure = AudioConfigure(),
) {
    /**
     * The codec type is handed to each new SimpleVideoPlayer when the surface becomes available.
     */
    data class VideoConfigure(
        var codecType: CodecType = CodecType.AVC,
    )

    /**
     * The sample rate, format, channel configuration, stream type and mode go directly to the
     * AudioTrack built in start(); the first three also size its buffer.
     */
    data class AudioConfigure(
        var codecType: CodecType = CodecType.G711A,
        var sampleRateInHz: Int = 8000,
        var audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT,
        var channelConfig: Int = AudioFormat.CHANNEL_OUT_MONO,
        var streamType: Int = AudioManager.STREAM_MUSIC,
        var mode: Int = AudioTrack.MODE_STREAM,
    )

    /**
     * For audio, buffer holds G711 A-law bytes, one byte per sample.
     */
    data class Frame(val timestampMs: Long, val buffer: ByteArray)

    private val textureView: TextureView
    /**
     * Makes start() and stop() do nothing when repeated.
     */
    internal var running: Boolean = false

    /**
     * Lives only while the surface exists; both stop() and surface destruction set it to null.
     */
    internal var player: SimpleVideoPlayer? = null

    /**
     * Unbounded, so put() never blocks; stop() discards anything still waiting.
     */
    internal val videoQueue: LinkedBlockingQueue<ByteArray> = LinkedBlockingQueue()
    private var audioTrack: AudioTrack? = null
    private var renderThread: RenderThread? = null

    init {
        MediaCaptureLogging.i(TAG, "[init] ......")
        MediaCaptureLogging.i(TAG, "[init]   |___ videoConfigure = $videoConfigure")
        MediaCaptureLogging.i(TAG, "[init]   |___ audioConfigure = $audioConfigure")

        textureView = TextureView(activity).apply {
            this.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                // Any earlier player is stopped first, so only one decoder draws to the view; its
                // size callback reshapes the view to the decoded image.
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    MediaCaptureLogging.i(TAG, "[SurfaceTextureStatus][onSurfaceTextureAvailable] $width x $height, surface = $surface")
                    player?.stop()
                    player = null
                    player =
                        SimpleVideoPlayer(
                            textureView = this@MediaRender.textureView,
                            width = width,
                            height = height,
                            videoConfigure.codecType
                        )
                    player?.setOnSizeChanged { imageWidth, imageHeight ->
                        updatePreviewTransform(imageWidth, imageHeight)
                    }
                    player?.start()
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                    MediaCaptureLogging.i(
                        TAG,
                        "[SurfaceTextureStatus][onSurfaceTextureSizeChanged] $width x $height, surface = $surface"
                    )
                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    MediaCaptureLogging.i(TAG, "[SurfaceTextureStatus][onSurfaceTextureDestroyed] surface = $surface")
                    // Stopped before the SurfaceTexture is released so the decoder stops drawing
                    // to it first.
                    player?.stop()
                    player = null
                    // Returning true tells TextureView to release the SurfaceTexture itself.
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }

            }
        }
    }

    /**
     * A TextureView gets its surface only once attached and laid out, so the player is created
     * after this call, not before.
     */
    fun attach(parent: ViewGroup, lp: ViewGroup.LayoutParams) {
        if (textureView.parent != null) {
            throw  IllegalStateException("textureView already attached before.")
        }
        parent.addView(textureView, lp)
        MediaCaptureLogging.i(TAG, "[attach] Done.")
    }

    /**
     * Does nothing when the view has no parent; removing it leads TextureView to destroy its
     * surface, which runs the listener's teardown above.
     */
    fun detach() {
        MediaCaptureLogging.i(TAG, "[detach] parent: ${textureView.parent}")
        (textureView.parent as? ViewGroup)?.let { parent ->
            parent.removeView(textureView)
            MediaCaptureLogging.i(TAG, "[detach] Done.")
        }
    }

    /**
     * Skipped when unattached because it reads the parent's size; the work is posted so it runs on
     * the UI thread with measured values.
     */
    fun updatePreviewTransform(imageWidth: Int, imageHeight: Int) {
        if (textureView.parent == null) {
            return
        }

        MediaCaptureLogging.i(TAG, "[transformPreviewSurface] ")
        MediaCaptureLogging.i(TAG, "[transformPreviewSurface] |__ imageWidth = $imageWidth, imageHeight = $imageHeight")

        textureView.post {
            val parentView = textureView.parent as View
            val aspectRatio = imageWidth / imageHeight.toFloat()
            MediaCaptureLogging.i(TAG, "[transformPreviewSurface] |__  aspectRatio = $aspectRatio")

            val parentViewWidth = parentView.measuredWidth
            val parentViewHeight = parentView.measuredHeight
            MediaCaptureLogging.i(
                TAG,
                "[transformPreviewSurface] |__  parentViewWidth = $parentViewWidth, parentViewHeight = $parentViewHeight"
            )

            // The smaller ratio keeps the whole image inside the parent; e.g. parent 1080x1920 and
            // image 640x480 give min(1.6875, 4.0) = 1.6875, so 1080x810.
            val scale = min(
                parentViewWidth / imageWidth.toFloat(),
                parentViewHeight / imageHeight.toFloat()
            )

            // Fit inside the parent, rounded to even dimensions
            val scaledWidth = ((imageWidth * scale).toInt() + 1) / 2 * 2
            // Odd sizes round up: 809 becomes (809 + 1) / 2 * 2 = 810, while 810 stays 810.
            val scaledHeight = ((imageHeight * scale).toInt() + 1) / 2 * 2

            MediaCaptureLogging.i(
                TAG,
                "[transformPreviewSurface] |__  scaledWidth = $scaledWidth, scaledHeight = $scaledHeight"
            )

            val layoutParams = textureView.layoutParams
            layoutParams.width = scaledWidth
            layoutParams.height = scaledHeight
            // NOTE: layout 中不同的 'layout_width' 和 'layout_height' 的设置, 决定了, 调用 TextureView 的 layout 的方式,
            //  然后, 会触发 onSizeChanged 方法的调用
            textureView.layoutParams = layoutParams
            MediaCaptureLogging.i(TAG, "[transformPreviewSurface] done.")
        }
    }

    /**
     * Decoding and writing happen on the caller's thread, and the write may block until the track
     * has room; playback starts lazily on the first frame.
     */
    fun enqueueAudioFrame(frame: Frame) {
        // Before start() or after stop(), audioTrack is null; these calls do nothing and the
        // frame is dropped.
        if (audioTrack?.playState != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack?.play()
        }

        val inputBuffer = frame.buffer
        val outputBuffer = ShortArray(inputBuffer.size)
        // One 16-bit sample per input byte, so the output array has the same length as the input.
        G711Code.G711aDecoder(outputBuffer, inputBuffer, inputBuffer.size)

        audioTrack?.write(outputBuffer, 0, outputBuffer.size)
    }

    /**
     * Frames are accepted even when not running, but stop() clears them.
     */
    fun enqueueVideoFrame(frame: Frame) {
        videoQueue.put(frame.buffer)
    }

    /**
     * The player may still be null here if the surface is not yet available; it will then start on
     * its own when the surface arrives.
     */
    fun start() {
        if (running) {
            MediaCaptureLogging.i(TAG, "[start] already running")
            return
        }
        running = true
        renderThread = RenderThread(this)
        renderThread?.start()

        player?.start()

        // The minimum buffer size for the configured rate, channels and format, e.g. 8000 Hz,
        // mono, 16-bit by default.
        val bufferSize = AudioTrack.getMinBufferSize(
            audioConfigure.sampleRateInHz, audioConfigure.channelConfig, audioConfigure.audioFormat
        )
        audioTrack =
            AudioTrack(
                audioConfigure.streamType,
                audioConfigure.sampleRateInHz,
                audioConfigure.channelConfig,
                audioConfigure.audioFormat,
                bufferSize,
                audioConfigure.mode
            )
        MediaCaptureLogging.i(TAG, "[start] done.")
    }

    /**
     * After this, player is null until the surface is created again, so a later start() shows
     * video only once onSurfaceTextureAvailable runs again.
     */
    fun stop() {
        kotlin.run {
            if (!running) {
                MediaCaptureLogging.i(TAG, "[stop] not running.")
                return@run
            }
            running = false
            videoQueue.clear()
            renderThread?.let {
                // runCatching swallows any exception thrown by interrupt(), so teardown of the
                // player and audio still goes ahead.
                kotlin.runCatching {
                    if (!it.isInterrupted) {
                        it.interrupt()
                    }
                }
            }
            player?.stop()
            player = null
            // Release frees the native track; nulling it makes later enqueueAudioFrame calls drop
            // their frames.
            audioTrack?.stop()
            audioTrack?.release()
            audioTrack = null
            MediaCaptureLogging.i(TAG, "[stop] done.")
        }
    }

    companion object {
        /**
         * Prefix for every log line from this class.
         */
        private const val TAG = "TMEDIA_MediaRender_"
    }
}
