/*
 * Turns incoming audio and video frames into playback on a TextureView by lazily creating one
 * video decoder and one audio decoder, passing them shared settings (AV sync controller, speed,
 * mute, audio mode) and relaying their callbacks to listeners. Video frames drive decoder
 * creation, recording size updates and the texture binding, which runs only once a decoder, an
 * attached and available texture and a non-zero codec id all exist. UTC playback time is derived
 * under timestampLock: a UTC update from the decoder sets a base time, and the next relative
 * timestamp becomes its reference point. Discontinuities tear both decoders down so the next
 * frames rebuild them.
 */
package com.brirolin.core.media.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.RenderLatencyMonitorManager
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.AudioDecoder
import com.tg.data.media.AvSyncController
import com.tg.data.media.MjpegVideoDecoder
import com.tg.data.media.OnMediaPlayListener
import com.tg.data.media.OnMediaScaleChangedListener
import com.tg.data.media.StutterStats
import com.tg.data.media.VideoDecoder
import com.tg.data.media.VideoDecoderFactory

class DeprecatedMediaRender : MediaRender {

    companion object {
        const val TAG = "_DeprecatedMediaRender_"
    }

    /**
     * Both decoders are created on demand by the create-once methods below and nulled again by
     * onPlaybackDiscontinuity.
     */
    private var videoDecoder: VideoDecoder? = null
    private var audioDecoder: AudioDecoder? = null

    /**
     * Kept so an MJPEG decoder created after setDisplaySize still receives the display dimensions.
     */
    private var displaySize: Pair<Int, Int>? = null
    private var onMediaScaleChangedListener: OnMediaScaleChangedListener? = null

    constructor(context: Context, textureView: TextureView) : super(context, textureView) {
        screenRecord = DeviceScreenRecord(context)
        // Attaches the audio record sink only while recording runs; createAudioDecoderOnce covers
        // a decoder created after recording has already started.
        screenRecord.recordingLifecycleObserver = object : DeviceScreenRecord.RecordingLifecycleObserver {
            override fun onStart() {
                TGLog.i(TAG, "[$instanceIdentity][RecordingLifecycleObserver] [onStart]")
                audioDecoder?.onRecordFile = audioRecordWriter
            }

            override fun onStop() {
                audioDecoder?.onRecordFile = null
                TGLog.i(TAG, "[$instanceIdentity][RecordingLifecycleObserver] [onStop]")
            }
        }
    }

    /**
     * Remembered so a later-created audio decoder receives the same setting.
     */
    private var playWhenVideoSyncPtsZero = false

    private var playUpdateConsumer: Consumer<Any>? = null

    /**
     * standardUtcTime is the last UTC time reported by the decoder and standardRelativeTime the
     * relative timestamp matched to it; both are guarded by timestampLock.
     */
    private var standardUtcTime = 0L
    private var standardRelativeTime = 0L

    @Volatile
    private var hasStandardRelativeTime = false

    @Volatile
    private var requireUpdateStandardRelativeTime = false

    /**
     * Zero means no codec is known yet; addVideo ignores such frames and the texture binding
     * refuses to run.
     */
    private var codecId = 0

    /**
     * Replaceable factory; its result may be null, which is why every later use of videoDecoder is
     * null-safe.
     */
    internal var videoDecoderFactory: (Int, Boolean) -> VideoDecoder? = VideoDecoderFactory::create

    /**
     * Synchronized so concurrent frame callers cannot build two decoders; an existing decoder is
     * kept even if codecId differs.
     */
    @Synchronized
    private fun createVideoDecoderOnce(codecId: Int) {
        val oldVideoDecoder = videoDecoder
        if (oldVideoDecoder != null) {
            return
        }

        val videoDecoder = videoDecoderFactory(codecId, videoCapabilityEnable)
        this.videoDecoder = videoDecoder
        videoDecoder?.deviceId = deviceId
        displaySize?.let { size ->
            (videoDecoder as? MjpegVideoDecoder)?.apply {
                setDispWidth(size.first)
                setDispHeight(size.second)
            }
        }
        this.onMediaScaleChangedListener?.let { videoDecoder?.setOnMediaScaleChangedListener(it) }

        // Captured at creation, so the end-of-play callback reports the generation current when
        // this decoder was made, not a later one.
        val playbackDecoderGeneration = playbackDecoderGeneration

        TGLog.i(TAG, "[$instanceIdentity][createVideoDecoderOnce] ...")
        videoDecoder?.apply {
            setAvSyncController(this@DeprecatedMediaRender.avSyncController)
            setSpeed(this@DeprecatedMediaRender.speed.toValue())
            setPlayListener(object : OnMediaPlayListener {
                override fun onMediaCloudPlayUpdated(time: Long) {
                    TGLog.i(TAG, "[$instanceIdentity][onMediaCloudPlayUpdated] $time")
                }

                override fun onMediaPlayChanged(playing: Boolean) {
                    TGLog.i(TAG, "[$instanceIdentity][onMediaPlayChanged] $playing")
                    // A stop first reports the generation that ended, then the generic play-end
                    // callback.
                    if (!playing) {
                        onPlaybackGenerationEnd?.accept(playbackDecoderGeneration)
                        onPlayEnd?.accept(Any())
                    } else {
                        onPlayStart?.accept(Any())
                    }
                }

                override fun onMediaPlayFirstTimestamp(time: Long) {
                    TGLog.i(TAG, "[$instanceIdentity][onMediaPlayFirstTimestamp] $time")
                }

                // Each video time update also advances the audio decoder's video sync position.
                override fun onMediaPlayUpdated(time: Long) {
                    playUpdateConsumer?.accept(time)
                    audioDecoder?.setVideoSyncPts(time)
                }
            })
            setResetListener { this@DeprecatedMediaRender.onMediaPlayerReset(it) }
            start()
            // Binding right after start succeeds only if the surface is already available;
            // otherwise onSurfaceTextureAvailable retries it later.
            bindTextureViewToVideoDecoder()
            TGLog.i(TAG, "[$instanceIdentity][createVideoDecoderOnce] ")
        }

        // The remaining decoder callbacks forward to this render's notify methods, which pass them
        // on to the listeners set by the caller.
        videoDecoder?.setFormatChangedListener { notifyVideoSizeChanged() }
        videoDecoder?.onRecordFile = videoRecordWriter
        videoDecoder?.onMediaCodecControlCallback = onMediaCodecControlCallback
        videoDecoder?.onVideoFrameUpdate = Consumer<AVFrames> { notifyVideoFrameUpdate(it) }
        videoDecoder?.onVideoOutputSubmitted = Consumer<VideoDecoder.VideoOutput> { notifyVideoOutputSubmitted(it) }
        videoDecoder?.onUtcTimestampUpdate = Consumer<Long> { onUtcTimestampUpdate(it) }
        videoDecoder?.onVideoPlayDelay = Consumer<Double> { notifyPlayerDelayUpdate(it) }
        videoDecoder?.onTimestampUpdate = Consumer<Long> { onPlayerUtcTimestampUpdate(it) }
        videoDecoder?.setOnStutterSnapshotListener { recordStutterSnapshot(it) }

        TGLog.i(TAG, "[$instanceIdentity][createVideoDecoderOnce] done. instance = $videoDecoder")
    }

    /**
     * Replaced through setAvSyncController; both decoders get the same instance so they share one
     * sync clock.
     */
    private var avSyncController: AvSyncController = AvSyncController()

    /**
     * Guards the four timestamp fields as one unit; readers copy them out inside the lock and do
     * logging and callbacks outside it.
     */
    private val timestampLock = Object()

    override fun addAudio(avFrames: AVFrames) {
        createAudioDecoderOnce()
        audioDecoder?.addAudio(avFrames)
    }

    /**
     * Frames reporting codec 0 are dropped before any decoder or recorder state changes.
     */
    override fun addVideo(avFrames: AVFrames) {
        val codecId = avFrames.getMediaCodec()
        if (codecId == 0) {
            return
        }

        this.codecId = codecId
        screenRecord.setCodecId(codecId)
        createVideoDecoderOnce(codecId)

        videoDecoder?.addVideo(avFrames)

        // Width and height stay 0 until the decoder has parsed the stream, so recording size is
        // only set once both are positive.
        val videoWidth = videoDecoder?.videoWidth ?: 0
        val videoHeight = videoDecoder?.videoHeight ?: 0

        if (videoWidth > 0 && videoHeight > 0) {
            // With scaling on, the recorder gets scaled dimensions and the native-size assignment
            // below is skipped.
            if (screenRecord.isScale) {
                updateRecordScaleSize()
                return
            }

            screenRecord.height = videoHeight
            screenRecord.width = videoWidth
        }
    }

    @Synchronized
    private fun createAudioDecoderOnce() {
        // An existing decoder is kept unless communication mode is now wanted and the decoder is
        // not in it; only a switch into that mode forces a rebuild.
        if (audioDecoder != null) {
            if (this.audioOutputChannel != AudioMode.MODE_IN_COMMUNICATION) {
                return
            }

            if (audioDecoder?.isInCommunicationMode() != false) {
                return
            }

            TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce] restart audio decoder for change audio play mode")
            audioDecoder!!.stop()
            audioDecoder = null
        }

        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce] ...")
        audioDecoder = AudioDecoder()

        audioDecoder?.setPlayWhenVideoSyncPtsZero(playWhenVideoSyncPtsZero)

        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ speed = $speed")
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ muted = $muted")

        audioDecoder?.setAvSyncController(avSyncController)
        audioDecoder?.setSpeed(speed.toValue())
        // Audio plays only at normal speed; at any other speed it is muted regardless of the mute
        // flag.
        audioDecoder?.setMuteOn(if (speed == Speed.x1) muted else true)

        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ audioEnable = $enableAudio")

        audioDecoder?.setEnableAudio(enableAudio)
        audioDecoder?.onAudioDataDropped = onAudioDataDropped
        audioDecoder?.onMessageCode = onMessageCodeCallback

        if (screenRecord.isStarted) {
            audioDecoder?.onRecordFile = audioRecordWriter
        }

        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ MODE_IN_COMMUNICATION audioOutputChannel = $audioOutputChannel")
        audioDecoder?.setAudioPlayInCommunicationMode(audioOutputChannel == AudioMode.MODE_IN_COMMUNICATION)

        audioDecoder?.start()
        TGLog.i(TAG, "[$instanceIdentity][createAudioDecoderOnce]  |__ Done.")
    }

    override fun enableAudio(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][enableAudio] audioEnable $enable")
        enableAudio = enable
        audioDecoder?.setEnableAudio(enableAudio)
    }

    /**
     * Clears the pause flag first so a decoder paused via pause() actually runs after start().
     */
    override fun enableAudioRenderInternal(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][enableAudioRenderInternal] $enable")

        audioDecoder?.paused = false

        TGLog.i(TAG, "[$instanceIdentity][enableAudioRenderInternal]  |__ audioEnable = $enableAudio")

        if (enable) {
            audioDecoder?.start()
        } else {
            audioDecoder?.stop()
        }
    }

    override fun getPixelHeight(): Int {
        return videoDecoder?.videoHeight ?: 0
    }

    override fun getPixelWidth(): Int {
        return videoDecoder?.videoWidth ?: 0
    }

    override fun getStutterStats(): StutterStats {
        return videoDecoder?.getStutterStats() ?: StutterStats.EMPTY
    }

    override fun mute(mute: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][mute] $mute")
        muted = mute

        // Same rule as at creation: the stored mute flag always updates, but audio stays muted off
        // x1 speed.
        audioDecoder?.setMuteOn(if (speed == Speed.x1) mute else true)
    }

    /**
     * Resets timestamp state, stops and drops both decoders and clears codecId, so the next frames
     * rebuild them through the create-once methods and binding waits for a fresh codec.
     */
    override fun onPlaybackDiscontinuity() {
        TGLog.i(TAG, "[$instanceIdentity][onPlaybackDiscontinuity]")
        resetTimestampState()
        audioDecoder?.stop()
        audioDecoder = null
        videoDecoder?.stop()
        videoDecoder = null
        codecId = 0
    }

    override fun onSurfaceTextureAvailable(textureView: TextureView, surface: SurfaceTexture, width: Int, height: Int) {
        TGLog.i(TAG, "[$instanceIdentity][onSurfaceTextureAvailable] ")
        bindTextureViewToVideoDecoder()
    }

    /**
     * Decoders are stopped but kept, so the create-once methods will not rebuild them; a later
     * start() call, for example from play(true), restarts them.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) {
        TGLog.i(TAG, "[$instanceIdentity][onSurfaceTextureDestroyed] ")

        videoDecoder?.stop()
        audioDecoder?.stop()
    }

    override fun pause() {
        TGLog.i(TAG, "[$instanceIdentity][pause] ")
        videoDecoder?.paused = true

        audioDecoder?.paused = true
    }

    override fun play(play: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][play] $play")
        this.playEnable = play

        // Unlike pause/resume, play toggles decoder start or clear, and only for video; the audio
        // decoder is not touched here.
        videoDecoder?.paused = false

        if (play) {
            videoDecoder?.start()
            videoDecoder?.onRecordFile = videoRecordWriter
            videoDecoder?.onMessageCode = onMessageCodeCallback
        } else {
            videoDecoder?.clear()
            videoDecoder?.onRecordFile = null
        }
    }

    /**
     * Drops the UTC reference so no UTC time is reported until the decoder sends a new UTC update.
     */
    override fun reset() {
        resetTimestampState()
        videoDecoder?.lastStarterUtcTimestamp = 0L
    }

    override fun resume() {
        TGLog.i(TAG, "[$instanceIdentity][resume] ")
        videoDecoder?.paused = false

        audioDecoder?.paused = false
    }

    private lateinit var screenRecord: DeviceScreenRecord

    override fun screenRecord(): DeviceScreenRecord {
        return screenRecord
    }

    /**
     * Captures at decoded video resolution rather than view size; returns null until the decoder
     * knows its size and the texture is attached and available.
     */
    override fun screenshot(textureView: TextureView): Bitmap? {
        val pixelWidth = getPixelWidth()
        val pixelHeight = getPixelHeight()

        if ((pixelWidth <= 0) || (pixelHeight <= 0) || (textureView.parent == null) || !textureView.isAvailable) {
            TGLog.i(TAG, "[$instanceIdentity][screenshot] |__ Not ready.")
            return null
        }

        var bitmap: Bitmap? = null

        if ((pixelWidth > 0) && (pixelHeight > 0)) {
            bitmap = textureView.getBitmap(pixelWidth, pixelHeight)
            bitmap?.apply {
                TGLog.i(TAG, "[$instanceIdentity][screenshot] |__ Success: $width x $height")
            }
        }

        if (bitmap == null) {
            TGLog.i(TAG, "[$instanceIdentity][screenshot] |__ Failure.")
        }

        return bitmap
    }

    override fun setAudioOnlyMode(enable: Boolean) {
        this.setPlayWhenVideoSyncPtsZero(enable)
    }

    override fun setAvSyncController(avSyncControl: AvSyncController) {
        TGLog.i(TAG, "[$instanceIdentity][setAvSyncControl] $avSyncControl")
        this.avSyncController = avSyncControl

        videoDecoder?.setAvSyncController(avSyncControl)
        audioDecoder?.setAvSyncController(avSyncControl)
    }

    override fun setDisplaySize(width: Int, height: Int) {
        TGLog.i(TAG, "[$instanceIdentity][setDisplaySize] $width x $height")
        displaySize = width to height

        // Only MJPEG decoders take display size; other decoder types ignore it.
        when (val videoDecoder = videoDecoder) {
            is MjpegVideoDecoder -> {
                videoDecoder.setDispWidth(width)
                videoDecoder.setDispHeight(height)
            }
        }
    }

    override fun setOnMediaScaleChangedListener(onMediaScaleChangedListener: OnMediaScaleChangedListener) {
        this.onMediaScaleChangedListener = onMediaScaleChangedListener
        videoDecoder?.setOnMediaScaleChangedListener(onMediaScaleChangedListener)
    }

    /**
     * Speed goes to both decoders; audio is muted at any speed other than x1 and regains the
     * stored mute flag at x1.
     */
    override fun setPlaySpeed(speed: Speed) {
        TGLog.i(TAG, "[$instanceIdentity][setSpeed] $speed")

        this.speed = speed

        val playSpeed = speed.toValue()
        videoDecoder?.setSpeed(playSpeed)
        audioDecoder?.setPlaySpeed(playSpeed)

        if (speed != Speed.x1) {
            audioDecoder?.setMuteOn(true)
        } else {
            audioDecoder?.setMuteOn(muted)
        }
    }

    override fun setPlayWhenVideoSyncPtsZero(enable: Boolean) {
        this.playWhenVideoSyncPtsZero = enable
        audioDecoder?.setPlayWhenVideoSyncPtsZero(enable)
    }

    private var recordScale = 1.0f

    /**
     * Scales of 0 or less and exactly 1.0 turn scaling off; for example 0.5 with 1920x1080 video
     * gives a 960x540 recording. Turning it off leaves the recorder size until addVideo writes the
     * native size on the next frame.
     */
    override fun setRecordScale(scale: Float) {
        this.recordScale = scale
        screenRecord.isScale = !(scale <= 0.0f || scale == 1.0f)

        if (!screenRecord.isScale) {
            return
        }

        updateRecordScaleSize()
    }

    /**
     * Does nothing before the decoder knows its size; addVideo calls it again on each frame once
     * the size is known.
     */
    private fun updateRecordScaleSize() {
        TGLog.d(TAG, "[$instanceIdentity][updateRecordScaleSize] ")

        val videoWidth = videoDecoder?.videoWidth ?: 0
        val videoHeight = videoDecoder?.videoHeight ?: 0

        if (videoWidth <= 0 || videoHeight <= 0) {
            return
        }

        // Float product truncated toward zero, e.g. 1080 * 0.75 = 810.
        screenRecord.height = (videoHeight * recordScale).toInt()
        screenRecord.width = (videoWidth * recordScale).toInt()

        TGLog.i(TAG, "[$instanceIdentity][updateRecordScaleSize] |__ origin width=${videoWidth}, height=${videoHeight}")
        TGLog.i(TAG, "[$instanceIdentity][updateRecordScaleSize] |__ scale=${recordScale}, width=${screenRecord.width}, height=${screenRecord.height}")
    }

    /**
     * Both writers check isStarted per frame, so frames arriving around start or stop are not
     * appended while recording is off.
     */
    private val audioRecordWriter = Consumer<AVFrames> {
        if (screenRecord.isStarted) {
            screenRecord.appendAudio(it)
        }
    }
    private val videoRecordWriter = Consumer<AVFrames> {
        if (screenRecord.isStarted) {
            screenRecord.appendVideo(it)
        }
    }

    /**
     * Clears base time, reference and both flags together under the lock, so readers never see a
     * half-reset state.
     */
    private fun resetTimestampState() {
        synchronized(timestampLock) {
            standardUtcTime = 0L
            standardRelativeTime = 0L
            hasStandardRelativeTime = false
            requireUpdateStandardRelativeTime = false
        }
    }

    private fun onMediaPlayerReset(codecId: Int) {
        TGLog.i(TAG, "[$instanceIdentity][onMediaPlayerReset]")
        onPlayReset?.accept(codecId)
    }

    /**
     * The raw relative time is always forwarded; the UTC value derived from it is reported only
     * once a base and reference exist.
     */
    private fun onPlayerUtcTimestampUpdate(time: Long) {
        onPlayerRelativeTimestampUpdate?.accept(time)

        val standardUtcTime: Long
        val standardRelativeTime: Long
        val hasStandardRelativeTime: Boolean
        val requireUpdateStandardRelativeTime: Boolean
        val shouldSkipUtcTimestamp: Boolean
        val utcTimestamp: Long
        synchronized(timestampLock) {
            // The first relative timestamp after a UTC update becomes the reference point
            if (this.requireUpdateStandardRelativeTime) {
                this.standardRelativeTime = time
                this.hasStandardRelativeTime = true
                this.requireUpdateStandardRelativeTime = false
            }

            standardUtcTime = this.standardUtcTime
            standardRelativeTime = this.standardRelativeTime
            hasStandardRelativeTime = this.hasStandardRelativeTime
            requireUpdateStandardRelativeTime = this.requireUpdateStandardRelativeTime
            // UTC is skipped while no positive base time exists or the reference has not been
            // taken yet.
            shouldSkipUtcTimestamp = standardUtcTime <= 0 || !hasStandardRelativeTime || requireUpdateStandardRelativeTime
            // Example: a UTC update sets the base to 2,000,000; the next relative time 5,000
            // becomes the reference, giving 2,000,000; a later 5,400 gives 2,000,400.
            utcTimestamp = if (shouldSkipUtcTimestamp) 0L else standardUtcTime + time - standardRelativeTime
        }

        // Non-positive results are also dropped, such as relative times falling far enough below
        // the reference.
        if (!shouldSkipUtcTimestamp && utcTimestamp > 0L) {
            TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] origin $time")
            TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] standardRelativeTime $standardRelativeTime")
            TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] format ${DateUtil.getStrToTime(standardUtcTime)}")
            TGLog.i(TAG, "[onPlayerUtcTimestampUpdate][UTC] format ${DateUtil.getStrToTime(utcTimestamp)}")
            onPlayerUtcTimestampUpdate?.accept(utcTimestamp)
        } else {
            TGLog.i(
                TAG, "[onPlayerUtcTimestampUpdate][UTC] skip, ts=$time, utcTimestamp=$utcTimestamp, " +
                    "standardUtcTime=$standardUtcTime, standardRelativeTime=$standardRelativeTime, " +
                    "hasStandardRelativeTime=$hasStandardRelativeTime, " +
                    "requireUpdateStandardRelativeTime=$requireUpdateStandardRelativeTime"
            )
        }
    }

    private fun notifyVideoSizeChanged() {
        onVideoSizeChanged?.accept((videoDecoder?.videoWidth ?: 0) to (videoDecoder?.videoHeight ?: 0))
    }

    private fun notifyVideoFrameUpdate(videoFrame: AVFrames) {
        onPlayerVideoFrameUpdate?.accept(videoFrame)
    }

    private fun notifyVideoOutputSubmitted(output: VideoDecoder.VideoOutput) {
        onVideoOutputSubmitted?.accept(output)
    }

    /**
     * Sets a new base and marks the reference as pending, so the next relative timestamp in
     * onPlayerUtcTimestampUpdate pairs with this UTC time.
     */
    private fun onUtcTimestampUpdate(utcTimestamp: Long) {
        TGLog.i(TAG, "[RenderTimestampUpdate][UTC][onUtcTimestampUpdate] origin $utcTimestamp")
        TGLog.i(TAG, "[RenderTimestampUpdate][UTC][onUtcTimestampUpdate] format ${DateUtil.getStrToTime(utcTimestamp)}")
        synchronized(timestampLock) {
            requireUpdateStandardRelativeTime = false
            standardUtcTime = utcTimestamp
            hasStandardRelativeTime = false
            requireUpdateStandardRelativeTime = true
        }
    }

    private fun notifyPlayerDelayUpdate(delay: Double) {
        onPlayerDelayUpdate?.accept(delay)
    }

    /**
     * Each snapshot goes both to the shared latency monitor under this deviceId and to the
     * optional listener.
     */
    private fun recordStutterSnapshot(stats: StutterStats) {
        RenderLatencyMonitorManager.recordStutterStats(deviceId, stats.count, stats.durationMs)
        onStutterSnapshot?.accept(stats)
    }

    /**
     * Called both after decoder creation and when the surface becomes available; the checks below
     * let whichever happens last do the binding.
     */
    private fun bindTextureViewToVideoDecoder() {
        TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] ...")

        if (videoDecoder == null) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] videoDecoder not ready")
            return
        }

        if (textureView.parent == null) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] textureView not attached")
            return
        }

        if (!textureView.isAvailable) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] textureView not available")
            return
        }

        if (codecId == 0) {
            TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] codecId == 0")
            return
        }

        // Gives the decoder the texture and current codec id, then the play type held by this
        // render.
        videoDecoder?.apply {
            initMediaSync(this@DeprecatedMediaRender.textureView, this@DeprecatedMediaRender.codecId)
            setPlayType(this@DeprecatedMediaRender.playType)
        }

        TGLog.i(TAG, "[$instanceIdentity][bindTextureViewToVideoDecoder] bind with $videoDecoder")
    }
}
