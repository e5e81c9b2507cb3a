package com.brirolin.core.media.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.ViewGroup
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.functions.Observer
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.core.media.source.impl.Speed
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AvSyncController
import com.tg.data.media.OnMediaCodecControlCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays one media source into one TextureView: the source's frames that pass the frame filter go
 * to a decoding render (DeprecatedMediaRender), and this class places and sizes the view, keeps a
 * play asked for before the surface exists, and reports start, completion (the source's end
 * frame), the first rendered frame, timestamps and the video size. Callbacks arrive on the main
 * thread.
 */
open class DeviceMediaRender @JvmOverloads constructor(
    val context: Context,
    val mediaSource: MediaSource,
    val textureView: TextureView = TextureView(context),
) {
    /** FIT keeps the video's aspect ratio inside the parent; FILL takes the parent's size. */
    enum class ScaleMode {
        FIT,
        FILL,
    }

    /** Decides which of the source's video frames this render shows. */
    fun interface MediaFrameFilter {
        fun accept(frame: MediaFrame): Boolean
    }

    /** Shows the frames of one camera (frame subType); end frames always pass. */
    class MediaFrameFilterByCameraIndex(val cameraIndex: Int) : MediaFrameFilter {
        override fun accept(frame: MediaFrame): Boolean =
            frame.data.isEnd || frame.data.subType == cameraIndex
    }

    interface RenderStatusObserver {
        fun onStart()

        fun onComplete()
    }

    internal val internalMediaRender: MediaRender = DeprecatedMediaRender(context, textureView)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val firstFrameObservers = CopyOnWriteArrayList<Observer>()
    private var surfaceTextureListener: TextureView.SurfaceTextureListener? = null
    private var requireSurfaceAvailable = true
    private var savedPlayEnable = false
    @Volatile
    private var firstFrameReported = false
    @Volatile
    private var videoRenderEnabled = true
    @Volatile
    private var audioRenderEnabled = true
    private var videoSizeConsumer: Consumer<Pair<Int, Int>>? = null

    @Volatile
    var playing = false
        private set

    /** The name message screens read for [playing]: play(true) is in force. */
    val playEnable: Boolean get() = playing

    @set:JvmName("assignScaleMode")
    var scaleMode: ScaleMode = ScaleMode.FIT

    @set:JvmName("assignVideoFrameFilter")
    var videoFrameFilter: MediaFrameFilter? = null

    @set:JvmName("assignRenderStatusObserver")
    var renderStatusObserver: RenderStatusObserver? = null

    var avSyncController: AvSyncController? = null
        @JvmName("assignAvSyncController") set(value) {
            field = value
            if (value != null) internalMediaRender.setAvSyncController(value)
        }

    private val videoFrameConsumer = Consumer<MediaFrame> { frame -> onVideoFrame(frame) }
    private val audioFrameConsumer = Consumer<MediaFrame> { frame ->
        if (audioRenderEnabled && !frame.data.isEnd) internalMediaRender.addAudio(frame.data)
    }

    init {
        internalMediaRender.deviceId = mediaSource.deviceId
        internalMediaRender.playType = mediaSource.playType()
        internalMediaRender.onPlayStart = Consumer { mainHandler.post { renderStatusObserver?.onStart() } }
        internalMediaRender.onVideoSizeChanged = Consumer { size ->
            mainHandler.post {
                videoSizeConsumer?.accept(size)
                resize()
            }
        }
        textureView.surfaceTextureListener = SurfaceListener()
        if (textureView.isAvailable) {
            textureView.surfaceTexture?.let { surface ->
                requireSurfaceAvailable = false
                internalMediaRender.onSurfaceTextureAvailable(textureView, surface, textureView.width, textureView.height)
            }
        }
        mediaSource.observeVideoFrame(videoFrameConsumer)
        mediaSource.observeAudioFrame(audioFrameConsumer)
        TGLog.i(TAG, "[${internalMediaRender.instanceIdentity}][init] source = ${mediaSource.instanceIdentity}")
    }

    private fun onVideoFrame(frame: MediaFrame) {
        if (videoFrameFilter?.accept(frame) == false) return
        if (frame.data.isEnd) {
            TGLog.i(TAG, "[${internalMediaRender.instanceIdentity}][end-frame]")
            mainHandler.post { renderStatusObserver?.onComplete() }
            return
        }
        if (videoRenderEnabled) internalMediaRender.addVideo(frame.data)
    }

    fun setScaleMode(scaleMode: ScaleMode) {
        this.scaleMode = scaleMode
        resize()
    }

    fun setVideoFrameFilter(filter: MediaFrameFilter?) {
        videoFrameFilter = filter
    }

    fun setRenderStatusObserver(observer: RenderStatusObserver?) {
        renderStatusObserver = observer
    }

    fun setAvSyncController(controller: AvSyncController) {
        avSyncController = controller
    }

    fun setSurfaceTextureListener(listener: TextureView.SurfaceTextureListener?) {
        surfaceTextureListener = listener
    }

    fun setOnTimestampUpdate(consumer: Consumer<Long>?) {
        internalMediaRender.onPlayerUtcTimestampUpdate = consumer?.let { c -> Consumer { t -> mainHandler.post { c.accept(t) } } }
    }

    fun setOnOriginalTimestampUpdate(consumer: Consumer<Long>?) {
        internalMediaRender.onPlayerRelativeTimestampUpdate = consumer?.let { c -> Consumer { t -> mainHandler.post { c.accept(t) } } }
    }

    fun setOnVideoSizeChanged(consumer: Consumer<Pair<Int, Int>>?) {
        videoSizeConsumer = consumer
    }

    fun setOnVideoDelayUpdate(consumer: Consumer<Double>?) {
        internalMediaRender.onPlayerDelayUpdate = consumer
    }

    fun setOnMediaCodecControlCallback(callback: OnMediaCodecControlCallback?) {
        internalMediaRender.onMediaCodecControlCallback = callback
    }

    fun setAudioOutputChannel(mode: AudioMode) {
        internalMediaRender.audioOutputChannel = mode
    }

    fun setSpeed(speed: Speed) {
        internalMediaRender.setPlaySpeed(speed)
    }

    /** The observer hears once per play, when the first picture reaches the view. */
    fun observeFirstFrameRendered(observer: Observer) {
        if (!firstFrameObservers.contains(observer)) firstFrameObservers.add(observer)
    }

    fun enableAudio(enable: Boolean) {
        internalMediaRender.enableAudio(enable)
    }

    fun enableAudioRender(enable: Boolean) {
        audioRenderEnabled = enable
        internalMediaRender.enableAudioRenderInternal(enable)
    }

    fun enableVideoRender(enable: Boolean) {
        videoRenderEnabled = enable
    }

    fun mute(mute: Boolean) {
        internalMediaRender.mute(mute)
    }

    /** A play asked for while the view has no surface is replayed once the surface exists. */
    fun play(play: Boolean) {
        TGLog.i(TAG, "[${internalMediaRender.instanceIdentity}][play] $play, surfacePending = $requireSurfaceAvailable")
        playing = play
        if (play && requireSurfaceAvailable) {
            savedPlayEnable = true
            return
        }
        savedPlayEnable = false
        if (!play) firstFrameReported = false
        internalMediaRender.play(play)
    }

    fun pause() {
        internalMediaRender.pause()
    }

    fun resume() {
        internalMediaRender.resume()
    }

    fun reset() {
        firstFrameReported = false
        internalMediaRender.reset()
    }

    fun screenRecord(): DeviceScreenRecord = internalMediaRender.screenRecord()

    fun screenshot(): Bitmap? = internalMediaRender.screenshot(textureView)

    /** Moves the view into parent (out of any old parent) and sizes it. */
    fun attach(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        (textureView.parent as? ViewGroup)?.takeIf { it !== parent }?.removeView(textureView)
        if (textureView.parent == null) parent.addView(textureView, layoutParams)
        resize()
    }

    /**
     * Sizes the view to the video inside its parent, after the parent's layout: FIT keeps the
     * video's ratio, FILL takes the parent's size. Nothing changes while the video size or the
     * parent is unknown.
     */
    fun resize() {
        textureView.post {
            val parent = textureView.parent as? ViewGroup ?: return@post
            val videoWidth = internalMediaRender.getPixelWidth()
            val videoHeight = internalMediaRender.getPixelHeight()
            val parentWidth = parent.measuredWidth
            val parentHeight = parent.measuredHeight
            if (parentWidth <= 0 || parentHeight <= 0) return@post
            var width = parentWidth
            var height = parentHeight
            if (scaleMode == ScaleMode.FIT && videoWidth > 0 && videoHeight > 0) {
                val ratio = videoWidth.toFloat() / videoHeight
                if (parentWidth / ratio <= parentHeight) {
                    height = (parentWidth / ratio).toInt()
                } else {
                    width = (parentHeight * ratio).toInt()
                }
            }
            val params = textureView.layoutParams ?: return@post
            if (params.width != width || params.height != height) {
                params.width = width
                params.height = height
                textureView.layoutParams = params
            }
            internalMediaRender.setDisplaySize(width, height)
        }
    }

    /** Stops observing the source; the render is not used afterwards. */
    fun release() {
        mediaSource.unObserveVideoFrame(videoFrameConsumer)
        mediaSource.unObserveAudioFrame(audioFrameConsumer)
        internalMediaRender.play(false)
    }

    private fun reportFirstFrame() {
        if (firstFrameReported || !playing) return
        firstFrameReported = true
        for (observer in firstFrameObservers) observer.onChanged()
    }

    private inner class SurfaceListener : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            requireSurfaceAvailable = false
            internalMediaRender.onSurfaceTextureAvailable(textureView, surface, width, height)
            surfaceTextureListener?.onSurfaceTextureAvailable(surface, width, height)
            if (savedPlayEnable) {
                savedPlayEnable = false
                play(true)
            }
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            surfaceTextureListener?.onSurfaceTextureSizeChanged(surface, width, height)
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            internalMediaRender.onSurfaceTextureDestroyed(surface)
            requireSurfaceAvailable = true
            surfaceTextureListener?.onSurfaceTextureDestroyed(surface)
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            reportFirstFrame()
            surfaceTextureListener?.onSurfaceTextureUpdated(surface)
        }
    }

    companion object {
        private const val TAG = "_DeviceMediaRender_"
    }
}
