/*
 * Encodes raw I420 camera frames into H.264 with the native x264 library on a background thread,
 * and hands the work to a HardwareAvcVideoEncoder when x264 fails. enqueue feeds a small bounded
 * queue that the output thread drains. Each frame is encoded and passed to the observer with a
 * key-frame flag. Once fallback starts, enqueue forwards frames straight to the hardware encoder,
 * whose output reaches the same observer through fallbackObserver. Frames are accepted only
 * between startEncode and stopEncode, and stopEncode tears down the thread, the fallback encoder
 * and x264.
 */
package com.brirolin.ai.iot.core.media.capture.video.encode

import android.util.Log
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.utils.isH264IFrame
import com.brirolin.ai.iot.core.media.capture.utils.isH264SPSFrame
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeObserver
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeSettings
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.ai.iot.core.media.capture.video.VideoStreamEncoder
import com.brirolin.ai.media.encode.X264.INSTANCE as X264
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * [SoftwareAvcVideoEncoder] 使用 x264 将采集到的 I420 数据编码为
 * [com.brirolin.ai.iot.core.media.capture.video.CodecType.AVC] 格式的视频数据。
 * x264 初始化失败、输入尺寸不符或连续无输出时，切换到 [HardwareAvcVideoEncoder]。
 */
class SoftwareAvcVideoEncoder : VideoStreamEncoder {

    companion object {
        private const val TAG = "TMEDIA_SoftwareAvcVideoEncoder"
        private const val ENCODE_THREAD = "_AvcEncodeThread_"
        private const val MAX_PENDING_FRAMES = 3
        /**
         * Number of null or empty x264 results in a row that triggers fallback; any non-empty
         * output resets the count to zero.
         */
        private const val MAX_CONSECUTIVE_EMPTY_OUTPUTS = 5
    }

    override fun codecType() = CodecType.AVC

    @Volatile
    private var running = false

    /**
     * Written by whichever thread starts the fallback and read by enqueue and the output thread,
     * so it is volatile.
     */
    @Volatile
    private var fallbackActive = false

    /**
     * Guards fallbackToHardware and the teardown in stopEncode, so a hardware encoder is never
     * started while the same state is being torn down.
     */
    private val stateLock = Any()
    private val pendingFrames = LinkedBlockingQueue<ByteArray>(MAX_PENDING_FRAMES)

    private var observer: VideoEncodeObserver? = null
    private var outputThread: SoftwareAvcOutputThread? = null
    private var hardwareEncoder: HardwareAvcVideoEncoder? = null
    private var settings: VideoEncodeSettings? = null

    private var width = 0
    private var height = 0
    private var emptyOutputCount = 0
    private var inputFrameCount = 0L
    private var outputFrameCount = 0L

    override fun setVideoEncodeObserver(observer: VideoEncodeObserver) {
        this.observer = observer
    }

    override fun enqueue(data: ByteArray) {
        if (!running) return
        if (fallbackActive) {
            hardwareEncoder?.enqueue(data)
            return
        }

        // When the queue is full, the oldest frame is dropped to make room. The second offer fails
        // only if the queue filled again in between, and then the new frame is lost.
        if (!pendingFrames.offer(data)) {
            pendingFrames.poll()
            if (!pendingFrames.offer(data)) {
                MediaCaptureLogging.i(TAG, "[enqueue] dropped frame because the x264 queue is full.")
            }
        }
    }

    override fun startEncode(settings: VideoEncodeSettings) {
        if (running) {
            MediaCaptureLogging.i(TAG, "[startEncode] already running.")
            return
        }

        this.settings = settings
        width = settings.width
        height = settings.height
        emptyOutputCount = 0
        inputFrameCount = 0
        outputFrameCount = 0
        fallbackActive = false
        pendingFrames.clear()

        MediaCaptureLogging.i(
            TAG,
            "[startEncode] size=${settings.width} x ${settings.height}, " +
                "bitrate=${settings.bitrate}, fps=${settings.frameRate}, " +
                "i-frame-interval=${settings.keyFrameIntervalSec}"
        )

        val initResult = X264.initialize(
            settings.width,
            settings.height,
            settings.frameRate,
            settings.bitrate,
            settings.keyFrameIntervalSec,
            false
        )
        MediaCaptureLogging.i(TAG, "[startEncode] x264 initialize result=$initResult")
        // Set before the init check, because fallbackToHardware returns early while running is
        // false.
        running = true

        // On init failure, no x264 output thread is started and outputThread stays null. Every
        // frame then goes through the hardware encoder.
        if (initResult != 0) {
            fallbackToHardware("x264 initialize failed: result=$initResult, error=${X264.lastError()}")
            return
        }

        val thread = SoftwareAvcOutputThread(WeakReference(this))
        thread.start()
        outputThread = thread
        MediaCaptureLogging.i(TAG, "[startEncode] x264 output thread started.")
    }

    override fun stopEncode() {
        if (!running) {
            MediaCaptureLogging.i(TAG, "[stopEncode] not running.")
            return
        }

        running = false
        pendingFrames.clear()
        outputThread?.let { thread ->
            runCatching {
                if (!thread.isInterrupted) thread.interrupt()
            }
            // When stopEncode runs on the output thread itself, the join is skipped, since a
            // thread waiting for its own end would only wait out the timeout.
            if (thread !== Thread.currentThread()) {
                runCatching {
                    thread.join(500)
                }
            }
        }
        outputThread = null

        // The lock makes this wait for any fallback in progress, so the hardware encoder that
        // fallback creates is still stopped here.
        synchronized(stateLock) {
            hardwareEncoder?.stopEncode()
            hardwareEncoder = null
            fallbackActive = false
            X264.cleanup()
        }
        MediaCaptureLogging.i(
            TAG,
            "[stopEncode] stopped. inputFrames=$inputFrameCount, outputFrames=$outputFrameCount"
        )
    }

    private fun encodeByteBuffer(data: ByteArray, timestampMs: Long) {
        inputFrameCount++

        val expectedSize = width * height * 3 / 2
        if (data.size != expectedSize) {
            val reason =
                "Unexpected I420 size: expected=$expectedSize, actual=${data.size}, resolution=$width x $height"
            MediaCaptureLogging.e(TAG, "[encodeByteBuffer] $reason")
            fallbackToHardware(reason)
            return
        }

        val outputData = X264.encode(width, height, data, false)
        // A null result and an empty result count the same. With a limit of 5, the fifth such
        // frame in a row triggers fallback.
        if (outputData == null || outputData.isEmpty()) {
            emptyOutputCount++
            val error = X264.lastError() ?: "no native error detail"
            MediaCaptureLogging.i(
                TAG,
                "[encodeByteBuffer] x264 produced no frame ($emptyOutputCount/$MAX_CONSECUTIVE_EMPTY_OUTPUTS), inputFrame=$inputFrameCount, error=$error"
            )
            if (emptyOutputCount >= MAX_CONSECUTIVE_EMPTY_OUTPUTS) {
                fallbackToHardware(
                    "x264 produced no output for $emptyOutputCount consecutive frames: $error"
                )
            }
            return
        }

        emptyOutputCount = 0
        outputFrameCount++
        if (outputFrameCount == 1L) {
            MediaCaptureLogging.i(
                TAG,
                "[encodeByteBuffer] first x264 frame, size=${outputData.size}"
            )
        }

        // Marked as a key frame when the output is recognised as an I-frame or an SPS by these
        // helpers. All other output is reported as a non-key frame.
        val isConfigFrame = outputData.isH264IFrame() || outputData.isH264SPSFrame()
        observer?.onFramePrepared(
            VideoFrame(
                width = width,
                height = height,
                timestampMs = timestampMs,
                codecType = CodecType.AVC,
                keyFrame = isConfigFrame,
                buffer = outputData
            )
        )
    }

    private fun fallbackToHardware(reason: String) {
        synchronized(stateLock) {
            // Makes fallback happen once per session, and never after stop. Repeat calls from the
            // thread or from encodeByteBuffer return here.
            if (!running || fallbackActive) {
                return
            }
            val currentSettings = settings ?: return

            fallbackActive = true
            // Queued frames meant for x264 are discarded, and x264 is released before the hardware
            // encoder starts.
            pendingFrames.clear()
            X264.cleanup()

            MediaCaptureLogging.i(TAG, "[fallback] switching to hardware AVC encoder: $reason")

            val encoder = HardwareAvcVideoEncoder()
            encoder.setVideoEncodeObserver(fallbackObserver)
            encoder.startEncode(currentSettings)
            hardwareEncoder = encoder
        }
    }

    /**
     * Reads the observer field at call time, so hardware output follows the observer currently
     * set, and stops once it is null.
     */
    private val fallbackObserver = object : VideoEncodeObserver {
        override fun onFramePrepared(frame: VideoFrame) {
            observer?.onFramePrepared(frame)
        }

        override fun onEncodeError(code: Int, message: String) {
            observer?.onEncodeError(code, message)
        }
    }

    private class SoftwareAvcOutputThread(
        private val encoderRef: WeakReference<SoftwareAvcVideoEncoder>
    ) : Thread(ENCODE_THREAD) {

        override fun run() {
            MediaCaptureLogging.i(TAG, "[OutputThread] start.")

            try {
                while (true) {
                    val encoder = encoderRef.get() ?: break
                    // The thread exits after fallback, so x264 is not called again after
                    // fallbackToHardware has cleaned it up.
                    if (!encoder.running || encoder.fallbackActive) break

                    // The short 50 ms poll limits how long the thread takes to notice a stop or a
                    // fallback while no frames arrive.
                    val data = encoder.pendingFrames.poll(50, TimeUnit.MILLISECONDS) ?: continue
                    encoder.encodeByteBuffer(data, System.currentTimeMillis())
                }
            } catch (ignored: InterruptedException) {
            } catch (error: Throwable) {
                // An interrupt ends the thread quietly. Any other error, including one from x264,
                // is logged and switches the encoder to hardware.
                MediaCaptureLogging.i(
                    TAG,
                    "[OutputThread] exception: $error, ${Log.getStackTraceString(error)}"
                )
                encoderRef.get()?.fallbackToHardware("x264 thread exception: $error")
            }

            MediaCaptureLogging.i(TAG, "[OutputThread] stopped.")
        }
    }
}
