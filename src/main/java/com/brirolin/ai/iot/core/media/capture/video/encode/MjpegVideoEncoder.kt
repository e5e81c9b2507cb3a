package com.brirolin.ai.iot.core.media.capture.video.encode

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import com.libyuv.util.YuvUtil
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeObserver
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeSettings
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.ai.iot.core.media.capture.video.VideoStreamEncoder
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * [MjpegVideoEncoder] 将采集到的 I420 数据转换为 NV21，再压缩为 JPEG，输出
 * [CodecType.MJPEG] 格式的视频帧。
 */
class MjpegVideoEncoder : VideoStreamEncoder {
    companion object {
        const val TAG = "TMEDIA_MjpegVideoEncoder_"
        const val ENCODE_THREAD = "_MjpegHardwareEncodeThread_"

        /**
         * Shared by every instance and read on each frame, so a change applies from the next
         * compressed frame.
         */
        @JvmField
        var quality = 70

        fun setQuality(quality: Int) {
            this.quality = quality
        }
    }

    override fun codecType() = CodecType.MJPEG

    @Volatile
    private var running: Boolean = false
    /**
     * Holds at most 3 frames, so a JPEG compression slower than capture drops frames instead of
     * piling them up.
     */
    private val frameQueue: LinkedBlockingQueue<ByteArray> = LinkedBlockingQueue<ByteArray>(3)
    private var outputThread: MjpegOutputThread? = null
    private var observer: VideoEncodeObserver? = null

    private var width: Int = 0
    private var height: Int = 0
    private var bitrate: Int = 0
    private var frameRate: Int = 0
    private var keyFrameIntervalSec: Int = 0


    override fun setVideoEncodeObserver(observer: VideoEncodeObserver) {
        this.observer = observer
    }

    override fun enqueue(data: ByteArray) {
        // Frames that arrive before start or after stop are dropped.
        if (!running) return
        // When the queue is full, the oldest frame is discarded so the newest one is kept.
        if (!frameQueue.offer(data)) {
            frameQueue.poll()
            frameQueue.offer(data)
        }
    }

    override fun startEncode(settings: VideoEncodeSettings) {
        if (running) {
            MediaCaptureLogging.i(TAG, "[startEncode] already running.")
            return
        }

        MediaCaptureLogging.i(TAG, "[initEncodeInternal] ")
        width = settings.width
        height = settings.height
        bitrate = settings.bitrate
        frameRate = settings.frameRate
        keyFrameIntervalSec = settings.keyFrameIntervalSec

        MediaCaptureLogging.i(
            TAG, "[initEncodeInternal]     " +
                    "size = $width x $height, " +
                    "bitrate = $bitrate, " +
                    "fps = $frameRate, " +
                    "i-frame-interval = $keyFrameIntervalSec"
        )

        running = true

        // The thread holds only a weak reference, so it does not keep the encoder alive. It ends
        // when stopEncode interrupts it, or between frames once the encoder is collected.
        outputThread = MjpegOutputThread(WeakReference(this))
        outputThread?.start()
        MediaCaptureLogging.i(TAG, "[initEncodeInternal]     output thread started.")

        MediaCaptureLogging.i(TAG, "[startEncode] start done.")
    }

    override fun stopEncode() {
        if (!running) {
            MediaCaptureLogging.i(TAG, "[stopEncode] not running.")
            return
        }
        running = false
        // Queued frames are discarded rather than encoded.
        frameQueue.clear()
        outputThread?.let { thread ->
            runCatching {
                // Interrupting wakes the thread waiting for a frame. The join waits at most 500 ms,
                // so a frame already being compressed may still be delivered after this returns.
                if (!thread.isInterrupted) thread.interrupt()
            }
            runCatching {
                thread.join(500)
            }
        }
        outputThread = null
        observer = null
        MediaCaptureLogging.i(TAG, "[stopEncode] stop done.")
    }

    private fun encodeByteBuffer(data: ByteArray, timestampMs: Long) {
        // NV21 and I420 both use 1.5 bytes per pixel, so the output matches the input size;
        // 640x480 gives 460800 bytes.
        val nv21 = ByteArray(data.size)
        YuvUtil.yuvI420ToNV21(data, width, height, nv21)
        val img = YuvImage(nv21, ImageFormat.NV21, width, height, null)
        val os = ByteArrayOutputStream()
        img.compressToJpeg(Rect(0, 0, width, height), quality, os)
        val jpegData = os.toByteArray()
        observer?.onFramePrepared(
            VideoFrame(
                width = width, height = height,
                timestampMs = timestampMs,
                codecType = CodecType.MJPEG,
                keyFrame = false,
                buffer = jpegData
            )
        )
    }

    // Takes queued frames and encodes them until the encoder stops or is released.
    private class MjpegOutputThread(
        private val encoderRef: WeakReference<MjpegVideoEncoder>
    ) : Thread(ENCODE_THREAD) {

        override fun run() {
            try {
                while (true) {
                    // running is checked between frames and after each idle wait of up to 500 ms.
                    val queue = encoderRef.get()?.takeIf { it.running }?.frameQueue ?: break

                    val data = queue.poll(500, TimeUnit.MILLISECONDS) ?: continue
                    val encoder = encoderRef.get() ?: break
                    encoder.encodeByteBuffer(data, System.currentTimeMillis())
                }
            } catch (ignored: InterruptedException) {
            }
        }
    }

}
