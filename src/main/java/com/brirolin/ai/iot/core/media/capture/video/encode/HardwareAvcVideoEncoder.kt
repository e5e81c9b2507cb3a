/*
 * Encodes raw YUV 4:2:0 planar frames into H.264 with an Android MediaCodec encoder and hands each
 * encoded frame to a VideoEncodeObserver. startEncode picks and starts a codec, sets running and
 * launches OutputThread. enqueue then feeds a three-slot queue that drops the oldest frame when
 * full. The output thread takes each frame, queues it into the codec through encodeByteBuffer and
 * drains whatever output is ready, remembering SPS/PPS in codecConfig so it can be sent ahead of
 * every keyframe. stopEncode clears running, wakes and briefly joins the thread, then stops and
 * releases the codec; set the observer before startEncode so start errors and frames reach it.
 */
package com.brirolin.ai.iot.core.media.capture.video.encode

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.SystemClock
import android.text.TextUtils
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeObserver
import com.brirolin.ai.iot.core.media.capture.video.VideoEncodeSettings
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.ai.iot.core.media.capture.video.VideoStreamEncoder
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

class HardwareAvcVideoEncoder : VideoStreamEncoder {

    companion object {
        private const val TAG = "TMEDIA_HardwareAvcVideoEncoder"
        /**
         * Codec name used when the capability scan finds no AVC encoder that lists the planar YUV
         * color format.
         */
        private const val BUILT_IN_ENCODER = "c2.android.avc.encoder"
        private const val ENCODE_THREAD = "_AvcEncodeThread_"

        /**
         * Error code passed to onEncodeError when creating, configuring or starting the codec
         * throws.
         */
        private const val ERROR_ON_CONFIGURED = 91
        /**
         * Capacity of frameQueue; because enqueue drops the oldest entry when full, at most this
         * many frames wait, which bounds encode latency.
         */
        private const val MAX_PENDING_FRAMES = 3
    }

    /**
     * The weak reference matters only until run starts: once resolved, the local encoderRef is a
     * strong reference that keeps the encoder reachable until the loop exits.
     */
    private class OutputThread(
        private val encoder: WeakReference<HardwareAvcVideoEncoder>
    ) : Thread(ENCODE_THREAD) {

        override fun run() {
            val encoderRef = encoder.get()
            if (encoderRef == null) {
                MediaCaptureLogging.i(TAG, "[OutputThread.run] not running, return now.")
                return
            }
            // take() blocks until a frame arrives, and stopEncode's interrupt wakes it with
            // InterruptedException so the running check below can end the loop.
            while (encoderRef.running) {
                try {
                    val data = encoderRef.frameQueue.take()
                    // The timestamp is taken when the output thread dequeues the frame, not when
                    // enqueue was called; it is in milliseconds and becomes microseconds in
                    // queueInputBuffer.
                    val time = SystemClock.elapsedRealtime()
                    encoderRef.encodeByteBuffer(data, time)
                } catch (e: Throwable) {
                    // Interrupts are the normal stop signal and are not logged; any other error,
                    // including one thrown by the observer, is logged and the loop keeps going
                    // while running is true.
                    if (e !is InterruptedException) {
                        MediaCaptureLogging.i(TAG, "[OutputThread.run] error, $e")
                    }
                    // Probably stopEncode() is called, let's check whether we should exit.
                    if (!encoderRef.running) {
                        break
                    }
                }
            }
            MediaCaptureLogging.i(TAG, "[OutputThread.run] exit now.")
        }
    }

    /**
     * Volatile because the caller thread writes it in startEncode/stopEncode, while the output
     * thread reads it in its loop and in encodeByteBuffer's drain loop.
     */
    @Volatile private var running = false
    private var observer: VideoEncodeObserver? = null
    private var outputThread: Thread? = null
    private var mediaCodec: MediaCodec? = null

    private var width: Int = 0
    private var height: Int = 0
    private var bitrate: Int = 0
    private var frameRate: Int = 0
    private var keyFrameIntervalSec: Int = 0

    /**
     * Latest SPS/PPS bytes, taken either from csd-0/csd-1 on a format change or from a
     * codec-config output buffer; it is replayed as its own frame before each keyframe.
     */
    private var codecConfig: ByteArray? = null
    private val frameQueue = LinkedBlockingQueue<ByteArray>(MAX_PENDING_FRAMES)
    private var codecName = BUILT_IN_ENCODER

    private val mimeType: String = MediaFormat.MIMETYPE_VIDEO_AVC
    /**
     * Input arrays from enqueue must already be planar YUV 4:2:0 at the configured size;
     * encodeByteBuffer copies them into the codec byte for byte, with no conversion.
     */
    private val colorFormat: Int =
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar

    override fun codecType(): CodecType {
        return CodecType.AVC
    }

    /**
     * Enqueue a frame to be encoded in a background thread.
     */
    override fun enqueue(data: ByteArray) {
        // Don't enqueue when encoder is not in running state.
        if (!running) return

        // With A, B and C waiting, enqueue(D) fails the first offer, removes A and leaves B, C, D.
        if (!frameQueue.offer(data)) {
            frameQueue.poll() // Drop the oldest
            frameQueue.offer(data)
        }
    }

    override fun setVideoEncodeObserver(observer: VideoEncodeObserver) {
        this.observer = observer
    }

    /**
     * Codec selection, configuration and start happen synchronously on the caller's thread; only
     * draining output is moved to OutputThread.
     */
    override fun startEncode(settings: VideoEncodeSettings) {
        // Don't encode when it's already in running state.
        if (running) {
            MediaCaptureLogging.i(TAG, "[startEncode] already running.")
            return
        }

        MediaCaptureLogging.i(TAG, "[initEncodeInternal] ")
        this.width = settings.width
        this.height = settings.height
        this.bitrate = settings.bitrate
        this.frameRate = settings.frameRate
        this.keyFrameIntervalSec = settings.keyFrameIntervalSec
        MediaCaptureLogging.i(
            TAG, "[initEncodeInternal]     " +
                    "size = $width x $height, bitrate = $bitrate, " +
                    "fps = $frameRate, i-frame-interval = $keyFrameIntervalSec"
        )

        val mcl = MediaCodecList(-1)
        MediaCaptureLogging.i(TAG, "[findExpectedEncodeCodec] mimeType = $mimeType, colorFormat = $colorFormat")

        var foundCodecName = ""
        val codecInfos = mcl.codecInfos
        // foundCodecName is overwritten by every matching encoder, so the last AVC encoder in list
        // order that supports the planar color format wins; every AVC encoder's capabilities are
        // logged either way.
        for (codecInfo in codecInfos) {
            if (!codecInfo.isEncoder) {
                // bypass non encoders
                continue
            }
            val mediaTypes = codecInfo.supportedTypes
            for (mediaType in mediaTypes) {
                // codec family found but may not support the expected color format
                if (mediaType == mimeType) {
                    val sb = StringBuilder()
                    val capabilitiesForType = codecInfo.getCapabilitiesForType(mimeType)
                    val formats = capabilitiesForType.colorFormats
                    for (fmt in formats) {
                        if (sb.isNotEmpty()) {
                            sb.append(", ")
                        }
                        sb.append(fmt)
                        if (fmt == colorFormat) {
                            foundCodecName = codecInfo.name
                        }
                    }

                    MediaCaptureLogging.i(TAG, "[findExpectedEncodeCodec]     " + codecInfo.name + " ")
                    MediaCaptureLogging.i(TAG, "[findExpectedEncodeCodec]         |____  media-type: $mediaType")
                    MediaCaptureLogging.i(TAG, "[findExpectedEncodeCodec]         |____  color-formats: $sb")
                    val videoCaps = capabilitiesForType.videoCapabilities
                    if (videoCaps != null) {
                        val fps = videoCaps.supportedFrameRates
                        if (fps != null) {
                            MediaCaptureLogging.i(TAG, "[findExpectedEncodeCodec]         |____  frame-rates: ${fps.lower} -> ${fps.upper}")
                        }
                    }
                }
            }
        }

        MediaCaptureLogging.i(TAG, "[findExpectedEncodeCodec] found = $foundCodecName")
        // An empty result (no match) falls back to BUILT_IN_ENCODER.
        this.codecName = if (TextUtils.isEmpty(foundCodecName)) BUILT_IN_ENCODER else foundCodecName
        MediaCaptureLogging.i(TAG, "[initEncodeInternal]     codecName: $codecName, colorFormat: $colorFormat")

        // Constant bitrate plus a key-frame interval in seconds; for example, 30 fps with an
        // interval of 2 should give an IDR about every 60 frames.
        val format = MediaFormat.createVideoFormat(
            mimeType,
            settings.width,
            settings.height
        )

        // Set the color format to support input ByteBuffer
        format.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            colorFormat
        )
        // Bitrate control mode
        format.setInteger(
            MediaFormat.KEY_BITRATE_MODE,
            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR
        )
        // Bitrate
        format.setInteger(
            MediaFormat.KEY_BIT_RATE,
            settings.bitrate
        )
        // FrameRate
        format.setInteger(
            MediaFormat.KEY_FRAME_RATE,
            settings.frameRate
        )
        // Key-Frame interval
        format.setInteger(
            MediaFormat.KEY_I_FRAME_INTERVAL,
            settings.keyFrameIntervalSec
        )

        // On any failure, the partly built codec is released, mediaCodec stays null and running
        // stays false, so enqueue ignores frames and the observer gets ERROR_ON_CONFIGURED with
        // the exception message.
        var mc: MediaCodec? = null
        try {
            mc = MediaCodec.createByCodecName(codecName)
            mc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            mc.start()
            this.mediaCodec = mc
        } catch (e: Throwable) {
            MediaCaptureLogging.i(TAG, "[initEncodeInternal] codec initialization error: $e")
            try {
                (mediaCodec ?: mc)?.release()
            } catch (_: Throwable) {
            } finally {
                mediaCodec = null
            }
            observer?.onEncodeError(ERROR_ON_CONFIGURED, e.message.toString())
            MediaCaptureLogging.i(TAG, "[initEncodeInternal]     output thread not started due to previous error.")
            MediaCaptureLogging.i(TAG, "[startEncode] start done.")
            return
        }
        // running becomes true only after the codec has started, so frames are accepted only when
        // a live codec exists.
        running = true

        val encoderRef = WeakReference(this)
        val thread: Thread = OutputThread(encoderRef)
        this.outputThread = thread
        thread.start()

        MediaCaptureLogging.i(TAG, "[initEncodeInternal]     output thread started.")
        MediaCaptureLogging.i(TAG, "[startEncode] start done.")
    }

    /**
     * Returns early only when nothing is running and no codec is held; otherwise teardown proceeds
     * even after a partial start.
     */
    override fun stopEncode() {
        if (!running && mediaCodec == null) {
            MediaCaptureLogging.i(TAG, "[stopEncode] not running.")
            return
        }
        // Clearing running first makes both the take loop and the drain loop exit, and clearing
        // the queue discards frames that were not encoded yet.
        running = false
        frameQueue.clear()

        // Interrupt the encode thread
        outputThread?.also {
            it.runCatching {
                if (!isInterrupted) {
                    interrupt()
                }
            }

            // Don't call join() if the caller thread is the encode thread
            // it would causing dead lock.
            if (it !== Thread.currentThread()) {
                it.runCatching {
                    // waiting at most 500ms
                    this.join(500)
                }
            }
        }

        try {
            mediaCodec?.stop()
        } catch (e: Throwable) {
            MediaCaptureLogging.i(TAG, "[stopEncode] MediaCodec stop failed, $e")
        }
        try {
            mediaCodec?.release()
        } catch (e: Throwable) {
            MediaCaptureLogging.i(TAG, "[stopEncode] MediaCodec release failed, $e")
        }
        // Nulling both references lets a later stopEncode return early and a later startEncode
        // build a fresh codec and thread.
        mediaCodec = null
        outputThread = null

        MediaCaptureLogging.i(TAG, "[stopEncode] stop done.")
    }

    /**
     * Runs only on the output thread: it submits one input frame, then drains every output buffer
     * that is ready before returning to take().
     */
    private fun encodeByteBuffer(src: ByteArray, timestamp: Long) {
        // A timeout of 0 means no waiting, so when no input buffer is free the frame is dropped; a
        // null codec is treated the same way through the -1 default.
        val inputBufferIndex = mediaCodec?.dequeueInputBuffer(0) ?: -1
        if (inputBufferIndex == -1) {
            MediaCaptureLogging.d(TAG, "[encodeByteBuffer] Dropped frame, no input buffers available")
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] error while queue.")
            return
        }

        val encoderInputBuffer: ByteBuffer?
        try {
            encoderInputBuffer = mediaCodec?.getInputBuffer(inputBufferIndex)
        } catch (error: Throwable) {
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] getInputBuffer error: $error")
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] error while queue.")
            return
        }

        val inputFrameSize = src.size
        // A null input buffer counts as capacity 0, so any non-empty frame is rejected.
        val inputBufferSize = encoderInputBuffer?.capacity() ?: 0
        if (inputBufferSize < inputFrameSize) {
            MediaCaptureLogging.e(
                TAG,
                "[encodeByteBuffer] Input buffer size: $inputBufferSize is smaller than frame size: $inputFrameSize"
            )
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] error while queue.")
            return
        }

        try {
            encoderInputBuffer?.clear()
            encoderInputBuffer?.put(src)
        } catch (error: Throwable) {
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] put buffer error: $error")
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] error while queue.")
            return
        }

        try {
            // Milliseconds become microseconds; for example, 12345 ms is queued as 12,345,000 µs.
            mediaCodec?.queueInputBuffer(inputBufferIndex, 0, inputFrameSize, timestamp * 1000, 0)
        } catch (error: Throwable) {
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] queueInputBuffer error: $error")
            MediaCaptureLogging.i(TAG, "[encodeByteBuffer] error while queue.")
            return
        }

        // The first output poll waits up to 10 ms. After a format change, a buffer change or a
        // delivered frame, the timeout drops to 0, so leftover output is drained without further
        // waiting.
        var timeoutUSec = 10000L
        // The local val keeps the drain loop on one codec reference even if stopEncode nulls the
        // field meanwhile.
        val mediaCodec = mediaCodec ?: return
        val bufferInfo = MediaCodec.BufferInfo()
        while (running) {
            when (val outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUSec)) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val outFormat = mediaCodec.outputFormat
                    MediaCaptureLogging.i(TAG, "[encodeByteBuffer] INFO_OUTPUT_FORMAT_CHANGED")
                    MediaCaptureLogging.i(TAG, "[encodeByteBuffer]       |____ resolution = " +
                            "${outFormat.getInteger(MediaFormat.KEY_WIDTH)} x " +
                            "${outFormat.getInteger(MediaFormat.KEY_HEIGHT)}")
                    if (outFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        MediaCaptureLogging.i(TAG, "[encodeByteBuffer]       |____ fps = " +
                                "${outFormat.getInteger(MediaFormat.KEY_FRAME_RATE)}")
                    }

                    // Extract CSD (Codec Specific Data) from output format
                    val toBytes: (ByteBuffer?) -> ByteArray? = fun(bb: ByteBuffer?): ByteArray? {
                        val out = bb?.duplicate() ?: return null
                        val arr = ByteArray(out.remaining())
                        out.get(arr)
                        return arr
                    }

                    val csdParts = listOf(
                        outFormat.getByteBuffer("csd-0"), // SPS
                        outFormat.getByteBuffer("csd-1")  // PPS
                    ).mapNotNull { toBytes(it) }

                    // The parts are joined in order; for example, a 20-byte SPS and an 8-byte PPS
                    // give a 28-byte array with the PPS at offset 20. If either part is absent,
                    // only the other is kept.
                    val assembled: ByteArray? = if (csdParts.isEmpty()) {
                        null
                    } else {
                        val out = ByteArray(csdParts.sumOf { it.size })
                        var offset = 0
                        for (part in csdParts) {
                            System.arraycopy(part, 0, out, offset, part.size)
                            offset += part.size
                        }
                        out
                    }

                    // Save assembled CSD for later use with keyframes
                    assembled?.also {
                        codecConfig = it
                    }

                    timeoutUSec = 0
                }
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    MediaCaptureLogging.i(TAG, "[encodeByteBuffer] INFO_OUTPUT_BUFFERS_CHANGED")
                    timeoutUSec = 0
                }
                else -> {
                    // Any other negative index, such as no output ready yet, ends the drain;
                    // output for this frame may come out during a later call.
                    if (outputIndex < 0) {
                        return
                    }

                    try {
                        val encoderOutputBuffer = mediaCodec.getOutputBuffer(outputIndex)
                        if (encoderOutputBuffer != null) {
                            if (bufferInfo.size > 0) {
                                // Position and limit narrow the view to the valid bytes, so
                                // get(data) copies exactly bufferInfo.size bytes.
                                encoderOutputBuffer.position(bufferInfo.offset)
                                encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size)

                                val data = ByteArray(bufferInfo.size)
                                encoderOutputBuffer.get(data)

                                val flags = bufferInfo.flags
                                // Detects an SPS NAL (type 7) after a 3-byte or 4-byte start code;
                                // the type is the low five bits of the header byte, so 00 00 00 01
                                // 67 matches because 0x67 and 0x1f equals 7. Both forms require at
                                // least 5 bytes.
                                val hasStartCode = data.size >= 5 && (
                                        if (data[0] == 0x00.toByte() && data[1] == 0x00.toByte() && data[2] == 0x01.toByte())
                                            (data[3].toInt() and 0x1f) == 7
                                        else
                                            data[0] == 0x00.toByte() && data[1] == 0x00.toByte() &&
                                                    data[2] == 0x00.toByte() && data[3] == 0x01.toByte() &&
                                                    (data[4].toInt() and 0x1f) == 7)
                                // Config buffers are stored for later use rather than sent to the
                                // observer, and the timeout is left unchanged.
                                if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || hasStartCode) {
                                    // Save codec specific data (SPS/PPS)
                                    codecConfig = data
                                    MediaCaptureLogging.i(TAG, "[encodeByteBuffer] codec config, size=${data.size}")
                                } else {
                                    // Handle normal encoded frame (P-frame or I-frame)
                                    var isKeyframe = (flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                                    // Fallback: detect IDR NAL (5) with start code in data
                                    if (!isKeyframe && data.size >= 5 &&
                                        data[0] == 0x00.toByte() && data[1] == 0x00.toByte() &&
                                        data[2] == 0x00.toByte() && data[3] == 0x01.toByte() &&
                                        (data[4].toInt() and 0x1f) == 5) {
                                        isKeyframe = true
                                    }
                                    // For keyframes, prepend codec config
                                    if (isKeyframe && codecConfig != null) {
                                        val cfg = codecConfig
                                        observer?.onFramePrepared(
                                            VideoFrame(this.width, this.height, bufferInfo.presentationTimeUs / 1000, CodecType.AVC, true, cfg!!)
                                        )
                                    }

                                    // Output the actual frame data
                                    observer?.onFramePrepared(
                                        VideoFrame(this.width, this.height, bufferInfo.presentationTimeUs / 1000, CodecType.AVC, isKeyframe, data)
                                    )

                                    timeoutUSec = 0
                                }
                            }
                        }
                    } finally {
                        // The buffer goes back to the codec without rendering even if the observer
                        // throws; errors from the release itself are swallowed.
                        mediaCodec.runCatching {
                            releaseOutputBuffer(outputIndex, false)
                        }
                    }
                }
            }
        }
    }
}
