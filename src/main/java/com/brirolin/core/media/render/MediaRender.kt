package com.brirolin.core.media.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.core.util.Consumer
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.MessageCode
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.AvSyncController
import com.tg.data.media.OnMediaCodecControlCallback
import com.tg.data.media.OnMediaScaleChangedListener
import com.tg.data.media.StutterStats
import com.tg.data.media.VideoDecoder

/**
 * The decoding side of a device render: takes audio and video frames, plays them into one
 * TextureView and reports playback through the consumers below. The settings are kept here so an
 * implementation can apply them to decoders it creates later.
 */
abstract class MediaRender(val context: Context, val textureView: TextureView) {

    /** Names this instance in logs. */
    val instanceIdentity: String = Integer.toHexString(System.identityHashCode(this))

    var deviceId: String = ""

    /** The playback generation that decoders created now belong to. */
    @Volatile
    var playbackDecoderGeneration: Long = 0L

    var speed: Speed = Speed.x1
    var muted: Boolean = false
    var enableAudio: Boolean = true
    var playEnable: Boolean = false
    var playType: Int = 0
    var videoCapabilityEnable: Boolean = false
    var audioOutputChannel: AudioMode = AudioMode.MODE_NORMAL

    var onPlayStart: Consumer<Any>? = null
    var onPlayEnd: Consumer<Any>? = null
    var onPlayReset: Consumer<Int>? = null
    var onPlaybackGenerationEnd: Consumer<Long>? = null
    var onPlayerRelativeTimestampUpdate: Consumer<Long>? = null
    var onPlayerUtcTimestampUpdate: Consumer<Long>? = null
    var onPlayerDelayUpdate: Consumer<Double>? = null
    var onVideoSizeChanged: Consumer<Pair<Int, Int>>? = null
    var onPlayerVideoFrameUpdate: Consumer<AVFrames>? = null
    var onVideoOutputSubmitted: Consumer<VideoDecoder.VideoOutput>? = null
    var onStutterSnapshot: Consumer<StutterStats>? = null
    var onAudioDataDropped: Consumer<Boolean>? = null
    var onMessageCodeCallback: Consumer<MessageCode>? = null
    var onMediaCodecControlCallback: OnMediaCodecControlCallback? = null

    abstract fun addAudio(avFrames: AVFrames)

    abstract fun addVideo(avFrames: AVFrames)

    abstract fun enableAudio(enable: Boolean)

    abstract fun enableAudioRenderInternal(enable: Boolean)

    abstract fun getPixelWidth(): Int

    abstract fun getPixelHeight(): Int

    abstract fun getStutterStats(): StutterStats

    abstract fun mute(mute: Boolean)

    /** The stream jumped (seek, new file): timestamps and decoders start over. */
    abstract fun onPlaybackDiscontinuity()

    abstract fun onSurfaceTextureAvailable(textureView: TextureView, surface: SurfaceTexture, width: Int, height: Int)

    abstract fun onSurfaceTextureDestroyed(surface: SurfaceTexture)

    abstract fun pause()

    abstract fun resume()

    abstract fun play(play: Boolean)

    abstract fun reset()

    abstract fun screenRecord(): DeviceScreenRecord

    abstract fun screenshot(textureView: TextureView): Bitmap?

    abstract fun setAudioOnlyMode(enable: Boolean)

    abstract fun setAvSyncController(avSyncControl: AvSyncController)

    abstract fun setDisplaySize(width: Int, height: Int)

    abstract fun setOnMediaScaleChangedListener(onMediaScaleChangedListener: OnMediaScaleChangedListener)

    abstract fun setPlaySpeed(speed: Speed)

    abstract fun setPlayWhenVideoSyncPtsZero(enable: Boolean)

    abstract fun setRecordScale(scale: Float)
}
