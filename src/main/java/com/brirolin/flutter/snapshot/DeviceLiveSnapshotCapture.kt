/*
 * Captures one still Bitmap from a device's live video stream. capture() runs on the main thread:
 * it connects through a DeviceFacade, subscribes to connection status and video frames, and arms a
 * timeout. Frames from the selected camera pass a key-frame gate into a bounded queue, and one
 * worker thread drains that queue into FirstBitmapDecoder. MJPEG and IJPG frames become Bitmaps
 * directly, while H.264/H.265 frames go through a planned chain of MediaCodec candidates, moving
 * to the next candidate at a later key frame when one fails. Whichever of complete or fail first
 * flips the running flag tears down the decoder, executor and source, then posts a single callback
 * to the main thread; each instance allows one capture.
 */
package com.brirolin.flutter.snapshot

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Surface

import androidx.core.util.Consumer

import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.ReconnectStrategy
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.impl.live.ChannelDeviceLiveMediaSource
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.core.media.source.impl.live.SharedChannelDeviceLiveMediaSource
import com.brirolin.core.video.mjpeg.MjpegJid
import com.tg.appcommon.android.TGLog
import com.tg.data.media.CloudVideoRandomAccessFrameDetector

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * 设备 UUID 实时流首图截流器，只打开视频流。
 *
 * @param channelMode 视频通道模式。
 * @param channelRoute 目标 camera index 与可选的独立 transport 通道。
 * @param sessionFacade 为 null 时自动创建 DeviceFacade。
 * @param disconnectFacadeOnRelease 结束时是否断开 DeviceFacade，默认仅在自动创建时断开。
 */
internal class DeviceLiveSnapshotCapture(
    private val deviceId: String,
    private val channelMode: SnapshotChannelMode = SnapshotChannelMode.SINGLE,
    private val channelRoute: SnapshotChannelRoute = SnapshotChannelRoute(cameraIndex = 0),
    private val sessionFacade: DeviceFacade? = null,
    private val disconnectFacadeOnRelease: Boolean = sessionFacade == null,
) {
    /**
     * DEVICE is used only for connection-level failures reported by the status observer; every
     * other failure (start, unsupported codec, decode, timeout) uses the CHANNEL default.
     */
    enum class FailureScope {
        DEVICE,
        CHANNEL,
    }

    /**
     * onSuccess, onStageChanged and onFailure are delivered on the main looper. For a capture that
     * actually starts, at most one of onSuccess or onFailure fires, and neither fires after
     * cancel().
     */
    interface Callback {
        fun onSuccess(snapshot: Snapshot)

        fun onFailure(
            message: String,
            error: Throwable? = null,
            scope: FailureScope = FailureScope.CHANNEL,
        )

        fun onStageChanged(stage: Stage)

        fun onChannelAttempt(transportChannel: Int, attempt: Int, total: Int) {}
    }

    /**
     * The receiver owns the bitmap. capturedAtMs is wall-clock time taken when decoding finished,
     * not the frame's timestamp.
     */
    data class Snapshot(
        val bitmap: Bitmap,
        val mediaCodec: Int,
        val capturedAtMs: Long,
        val cameraIndex: Int,
    )

    /**
     * Stages can move backwards: a decoder retry or a rejected frame returns to
     * WAITING_FOR_KEY_FRAME after DECODING. Consecutive repeats of one stage are never re-sent.
     */
    enum class Stage {
        CONNECTING,
        WAITING_FOR_VIDEO,
        WAITING_FOR_KEY_FRAME,
        DECODING,
    }

    /**
     * The timeout, every callback delivery and source release all run through this main-thread
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread ensures the decoder's unsynchronized state is touched by one drain task at a
     * time. The executor is shut down after any terminal outcome, so later drain requests are
     * rejected.
     */
    private val decodeExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "device-live-snapshot-$deviceId")
    }
    /**
     * onAsyncOutputAvailable is invoked from the ImageReader handler thread when a surface result
     * or its timeout is ready; scheduleDrain brings the worker back to collect it.
     */
    private val decoder = FirstBitmapDecoder(
        deviceId = deviceId,
        onAsyncOutputAvailable = { scheduleDrain() },
    )
    /**
     * inspect is called on every H.264/H.265 frame in arrival order. The data it returns, not the
     * raw payload, is what gets queued and decoded.
     */
    private val streamInfoAccumulator = SnapshotVideoStreamParser.Accumulator()
    /**
     * The video observer thread fills this queue and the decode worker empties it; every access
     * goes through frameQueueLock.
     */
    private val frameQueue = ArrayDeque<EncodedFrame>()
    private val frameQueueLock = Any()
    /**
     * Keeps at most one drain task queued or running; the flag is cleared in the task's finally
     * block.
     */
    private val drainScheduled = AtomicBoolean(false)
    /**
     * Makes the instance single-use. cancelOnMainThread also sets it, so a cancelled instance can
     * never start.
     */
    private val started = AtomicBoolean(false)
    /**
     * True from a successful start until the first complete, fail or cancel. The compareAndSet on
     * this flag picks a single terminal path, and every observer and loop checks it to stop early.
     */
    private val running = AtomicBoolean(false)
    private val cancelled = AtomicBoolean(false)
    /**
     * releaseSource can be reached several times (fail posts it twice; complete and cancel post it
     * too). This flag lets only the first call do the work.
     */
    private val sourceReleased = AtomicBoolean(false)
    /**
     * Holds the most recent stage so dispatchStage can skip duplicates and drop posted stages that
     * are already stale.
     */
    private val lastStage = AtomicReference<Stage?>(null)
    /**
     * Each admitted frame records the gate's generation. The worker skips H.264/H.265 and IJPG
     * frames whose generation no longer matches, so resetForDecoderRetry discards frames queued
     * before the reset.
     */
    private val frameGate = SnapshotFrameGate()

    @Volatile
    private var callback: Callback? = null

    @Volatile
    private var deviceFacade: DeviceFacade? = null

    @Volatile
    private var liveSource: DeviceLiveMediaSource? = null

    /**
     * Long.MAX_VALUE means no deadline until capture starts. The worker checks this deadline
     * itself, so a late bitmap is rejected even if timeoutRunnable has not run yet.
     */
    @Volatile
    private var deadlineElapsedRealtimeMs: Long = Long.MAX_VALUE

    /**
     * Posted by captureOnMainThread and removed by complete, fail and cancel; when it runs it goes
     * through fail like any other error.
     */
    private val timeoutRunnable = Runnable {
        fail("获取实时流首图超时，请确认设备在线后重试")
    }

    /**
     * Translates connection status into stages or device-scoped failures. SUCCESS also asks the
     * source for a key frame, so decoding does not have to wait for one to arrive on its own.
     */
    private val connectStatusObserver = Consumer<ConnectStatus> { status ->
        if (!isRunning) return@Consumer
        when (status.status) {
            Status.CONNECTING, Status.RETRYING -> dispatchStage(Stage.CONNECTING)
            Status.SUCCESS -> {
                dispatchStage(Stage.WAITING_FOR_VIDEO)
                liveSource?.requireKeyFrame()
            }
            Status.FAILED -> {
                fail(
                    "设备连接失败 (${status.errorCode}) ${status.errorMessage}".trim(),
                    scope = FailureScope.DEVICE,
                )
            }
            Status.TOKEN_UNAVAILABLE -> {
                fail(
                    "设备连接凭证不可用 (${status.errorCode}) ${status.errorMessage}".trim(),
                    scope = FailureScope.DEVICE,
                )
            }
            Status.DISCONNECTED_BY_DEVICE -> {
                fail("设备已断开连接", scope = FailureScope.DEVICE)
            }
            // These statuses are ignored; if the connection never recovers, the timeout ends the
            // capture.
            Status.NONE, Status.CANCELLED, Status.DISCONNECTED -> Unit
        }
    }

    /**
     * Only video frames whose subType equals the configured camera index are considered; audio and
     * frames from other cameras are silently skipped.
     */
    private val videoFrameObserver = Consumer<MediaFrame> { frame ->
        if (!isRunning) return@Consumer
        // Frames with null or empty payloads are ignored without changing the stage.
        val data = frame.data.data ?: return@Consumer
        if (data.isEmpty()) return@Consumer
        if (frame.data.isVideoMediaFormat && frame.data.subType == channelRoute.cameraIndex) {
            when (frame.data.mediaCodec) {
                // 78: H.264, 80: H.265
                78, 80 -> {
                    // The payload is copied so the queued bytes do not share the array held by the
                    // incoming frame.
                    val streamInfo = streamInfoAccumulator.inspect(
                        frame.data.mediaCodec,
                        data.copyOf(),
                    )
                    val accessUnitType = CloudVideoRandomAccessFrameDetector.detect(
                        frame.data.mediaCodec,
                        streamInfo.data,
                    )
                    // INDEPENDENT and CRA access units count as key frames, NON_RANDOM_ACCESS and
                    // LEADING do not, and UNKNOWN or a null detection falls back to the frame's
                    // own key-frame flag.
                    val isKeyFrame = when (accessUnitType) {
                        CloudVideoRandomAccessFrameDetector.AccessUnitType.INDEPENDENT,
                        CloudVideoRandomAccessFrameDetector.AccessUnitType.CRA,
                            -> true
                        CloudVideoRandomAccessFrameDetector.AccessUnitType.NON_RANDOM_ACCESS,
                        CloudVideoRandomAccessFrameDetector.AccessUnitType.LEADING,
                            -> false
                        CloudVideoRandomAccessFrameDetector.AccessUnitType.UNKNOWN,
                        null,
                            -> frame.data.isKeyFrame
                    }
                    // A key frame without decoder configuration would make startNextCandidate
                    // throw, so it is dropped rather than queued. Another key frame is requested
                    // from the main thread, and only if the capture is still running when the post
                    // runs.
                    if (isKeyFrame && !streamInfo.hasDecoderConfiguration(frame.data.mediaCodec)) {
                        TGLog.w(
                            TAG,
                            "[$deviceId] key frame waits for stream configuration, " +
                                "codec=0x${frame.data.mediaCodec.toString(16)}, " +
                                "size=${streamInfo.width}x${streamInfo.height}, " +
                                "layout=${streamInfo.layout}, " +
                                "params=${streamInfo.parameterSetTypes}",
                        )
                        dispatchStage(Stage.WAITING_FOR_KEY_FRAME)
                        mainHandler.post {
                            if (isRunning) liveSource?.requireKeyFrame()
                        }
                        return@Consumer
                    }
                    // Rejected frames are dropped and the stage returns to waiting for a key
                    // frame. Accepted frames carry the admission generation so the worker can skip
                    // them after a decoder reset.
                    val admission = frameGate.onFrame(frame.data.mediaCodec, isKeyFrame)
                    if (!admission.accepted) {
                        dispatchStage(Stage.WAITING_FOR_KEY_FRAME)
                        return@Consumer
                    }
                    dispatchStage(Stage.DECODING)
                    enqueueFrame(
                        EncodedFrame(
                            codec = frame.data.mediaCodec,
                            flags = frame.data.flags,
                            data = streamInfo.data,
                            isKeyFrame = isKeyFrame,
                            generation = admission.generation,
                            streamInfo = streamInfo,
                        )
                    )
                }
                // 79: MJPEG
                79 -> {
                    // MJPEG frames bypass the gate and keep the default generation 0; the drain
                    // loop accepts codec 79 regardless of generation, because each frame decodes
                    // on its own.
                    dispatchStage(Stage.DECODING)
                    enqueueFrame(
                        EncodedFrame(
                            codec = frame.data.mediaCodec,
                            flags = frame.data.flags,
                            data = data.copyOf(),
                        )
                    )
                }
                // 10: IJPG，flags 为 1 表示关键帧
                10 -> {
                    // The same flags value is also passed unchanged to the IJPG decoder in
                    // FirstBitmapDecoder.offer.
                    val isKeyFrame = frame.data.flags == 1
                    val admission = frameGate.onFrame(frame.data.mediaCodec, isKeyFrame)
                    if (!admission.accepted) {
                        dispatchStage(Stage.WAITING_FOR_KEY_FRAME)
                        return@Consumer
                    }
                    dispatchStage(Stage.DECODING)
                    enqueueFrame(
                        EncodedFrame(
                            codec = frame.data.mediaCodec,
                            flags = frame.data.flags,
                            data = data.copyOf(),
                            isKeyFrame = isKeyFrame,
                            generation = admission.generation,
                        )
                    )
                }
                else -> {
                    // Any other video codec on the selected camera ends the whole capture with a
                    // CHANNEL failure.
                    fail("首图接口不支持视频编码：0x${frame.data.mediaCodec.toString(16)}")
                }
            }
        }
    }

    /**
     * May be called from any thread; off the main thread, the work is posted so all setup and
     * status handling runs on the main looper.
     */
    @JvmOverloads
    fun capture(callback: Callback, timeoutMs: Long = DEFAULT_TIMEOUT_MS) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { captureOnMainThread(callback, timeoutMs) }
            return
        }
        captureOnMainThread(callback, timeoutMs)
    }

    /**
     * cancelled is set before posting so that a completion or failure delivery already queued on
     * the main thread sees it and suppresses its callback.
     */
    fun cancel() {
        cancelled.set(true)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { cancelOnMainThread() }
            return
        }
        cancelOnMainThread()
    }

    val isRunning: Boolean
        get() = running.get()

    /**
     * Marks the instance as started so it cannot be reused, drops the callback, and stops the
     * running flag so the drain loop exits. The decoder is then released on the worker, behind any
     * drain in progress, and the source on this thread.
     */
    private fun cancelOnMainThread() {
        cancelled.set(true)
        started.compareAndSet(false, true)
        callback = null
        running.set(false)
        mainHandler.removeCallbacks(timeoutRunnable)
        clearQueuedFrames()
        releaseDecoderOnWorker()
        releaseSource()
    }

    /**
     * Calling capture after cancel returns silently with no callback. A reused instance, a blank
     * id or a non-positive timeout fails synchronously on the main thread without ever setting
     * running.
     */
    private fun captureOnMainThread(callback: Callback, timeoutMs: Long) {
        if (cancelled.get()) return
        if (!started.compareAndSet(false, true)) {
            callback.onFailure("每个抓图实例只能使用一次，请创建新实例后重试")
            return
        }
        if (deviceId.isBlank()) {
            callback.onFailure("设备 UUID 不能为空")
            // With no capture in progress, the unused worker executor is shut down immediately.
            decodeExecutor.shutdown()
            return
        }
        if (timeoutMs <= 0L) {
            callback.onFailure("抓图超时时间必须大于 0")
            decodeExecutor.shutdown()
            return
        }

        // The callback and running are set before any observer is registered, so early status or
        // frame events are not dropped by the isRunning guards.
        this.callback = callback
        running.set(true)
        deadlineElapsedRealtimeMs = SystemClock.elapsedRealtime() + timeoutMs
        dispatchStage(Stage.CONNECTING)

        try {
            // Both settings are also applied to a caller-supplied facade: the camera hub cache is
            // turned off and the one-shot strategy stops automatic reconnection.
            val facade = sessionFacade ?: DeviceFacade(deviceId)
            facade.useCameraHubCache = false
            facade.reconnectStrategy = OneShotReconnectStrategy()
            deviceFacade = facade

            // The source is created before the observers are attached; in DEDICATED mode a missing
            // transportChannel throws here and goes to the catch below.
            val source = createVideoSource(facade)
            liveSource = source
            facade.observeConnectStatus(connectStatusObserver)
            source.observeVideoFrame(videoFrameObserver)

            // The timeout is armed before production starts, so a stream that never delivers still
            // ends in failure.
            mainHandler.postDelayed(timeoutRunnable, timeoutMs)
            source.enableProduce(true)
            // When the facade is already connected, the stage moves straight to waiting for video
            // and a key frame is requested here, without waiting for the status observer.
            if (facade.connected()) {
                dispatchStage(Stage.WAITING_FOR_VIDEO)
                source.requireKeyFrame()
            }
        } catch (t: Throwable) {
            // fail releases whatever was set up before the throw, including the source and facade.
            fail("启动设备实时流失败：${t.displayMessage()}", error = t)
        }
    }

    /**
     * Picks the video-only source for the channel mode. Only DEDICATED needs a transport channel,
     * and checkNotNull throws IllegalStateException when it is missing.
     */
    private fun createVideoSource(facade: DeviceFacade): DeviceLiveMediaSource {
        return when (channelMode) {
            SnapshotChannelMode.SINGLE -> VideoOnlyDeviceLiveMediaSource(facade)
            SnapshotChannelMode.DEDICATED -> {
                VideoOnlyChannelDeviceLiveMediaSource(
                    deviceFacade = facade,
                    videoTransportChannel = checkNotNull(channelRoute.transportChannel) {
                        "独立视频通道缺少 transportChannel"
                    },
                    cameraIndex = channelRoute.cameraIndex,
                )
            }
            SnapshotChannelMode.SHARED -> {
                VideoOnlySharedChannelDeviceLiveMediaSource(
                    deviceFacade = facade,
                    cameraIndex = channelRoute.cameraIndex,
                )
            }
        }
    }

    /**
     * The queue holds up to 16 frames. When it is full, a new key frame replaces the whole backlog
     * and a non-key frame is dropped. Example: with 16 queued frames, a P-frame is discarded,
     * while a key frame leaves a queue of exactly one.
     */
    private fun enqueueFrame(frame: EncodedFrame) {
        val accepted = synchronized(frameQueueLock) {
            if (!isRunning) return@synchronized false
            if (frameQueue.size >= MAX_QUEUED_FRAMES && frame.isKeyFrame) {
                frameQueue.clear()
                frameQueue.addLast(frame)
                true
            } else if (frameQueue.size < MAX_QUEUED_FRAMES) {
                frameQueue.addLast(frame)
                true
            } else {
                false
            }
        }
        if (!accepted) return
        scheduleDrain()
    }

    /**
     * Called from enqueueFrame, from the ImageReader thread via onAsyncOutputAvailable, and from
     * its own finally block. The compareAndSet keeps a single drain task alive at a time.
     */
    internal fun scheduleDrain() {
        if (!isRunning || !drainScheduled.compareAndSet(false, true)) return
        try {
            decodeExecutor.execute {
                try {
                    // Each pass checks the deadline, then collects any pending surface result
                    // before taking the next frame. The loop ends when the queue is empty or a
                    // decode result stops it.
                    while (isRunning) {
                        if (deadlineExpired()) {
                            fail("获取实时流首图超时，请确认设备在线后重试")
                            break
                        }
                        val asyncResult = decoder.pollAsyncResult()
                        if (asyncResult != null && handleDecodeResult(asyncResult)) break
                        val frame = synchronized(frameQueueLock) {
                            frameQueue.pollFirst()
                        } ?: break
                        // Frames admitted under an older generation are dropped without being
                        // decoded; MJPEG frames are always decoded.
                        if (
                            frame.codec == 79 ||
                            frame.generation == frameGate.generation()
                        ) {
                            val result = decoder.offer(frame)
                            if (handleDecodeResult(result)) break
                        }
                    }
                } catch (throwable: Throwable) {
                    // Any throwable, including the IOException raised when every decoder candidate
                    // has failed, ends the capture as a CHANNEL failure.
                    fail(
                        "实时流首图解码失败：${throwable.displayMessage()}",
                        error = throwable,
                    )
                } finally {
                    // The flag is cleared before the re-check so that a frame or surface result
                    // arriving between the last poll and this point still gets a new drain task.
                    drainScheduled.set(false)
                    if (isRunning && (hasQueuedFrames() || decoder.hasAsyncResult())) scheduleDrain()
                }
            }
        } catch (e: RejectedExecutionException) {
            // The executor has been shut down by a terminal outcome, so the frame is simply left
            // unprocessed.
            drainScheduled.set(false)
        }
    }

    /**
     * Returns true when the drain loop should stop: a bitmap was produced, or the decoder asked to
     * wait for the next key frame. A bitmap that arrives after the deadline is recycled and
     * reported as a timeout.
     */
    private fun handleDecodeResult(result: DecodeResult): Boolean {
        return when (result) {
            DecodeResult.Pending -> false
            is DecodeResult.BitmapReady -> {
                if (deadlineExpired()) {
                    result.bitmap.recycle()
                    fail("获取实时流首图超时，请确认设备在线后重试")
                } else {
                    complete(result.bitmap, result.codec)
                }
                true
            }
            is DecodeResult.RetryAtNextKeyFrame -> {
                prepareForDecoderRetry(result)
                true
            }
        }
    }

    /**
     * Runs on the worker. It empties the queue and bumps the gate generation, so frames from
     * before the failure are skipped. The posted key-frame request is dropped if the capture
     * stopped or another reset changed the generation before it ran.
     */
    private fun prepareForDecoderRetry(result: DecodeResult.RetryAtNextKeyFrame) {
        clearQueuedFrames()
        val generation = frameGate.resetForDecoderRetry()
        TGLog.w(
            TAG,
            "[$deviceId] decoder fallback waits for next key frame, " +
                "generation=$generation, failed=${result.failedAttempt}, " +
                "next=${result.nextAttempt}",
        )
        dispatchStage(Stage.WAITING_FOR_KEY_FRAME)
        mainHandler.post {
            if (isRunning && frameGate.generation() == generation) {
                liveSource?.requireKeyFrame()
            }
        }
    }

    /**
     * Runs on the decode worker, so the decoder can be released directly. If fail or cancel
     * already won the running flag, the bitmap is recycled. The delivered bitmap was already taken
     * out of any surface output by pollBitmap, so decoder.release() does not recycle it.
     */
    private fun complete(bitmap: Bitmap, codec: Int) {
        if (!running.compareAndSet(true, false)) {
            bitmap.recycle()
            return
        }
        mainHandler.removeCallbacks(timeoutRunnable)
        clearQueuedFrames()
        decoder.release()
        decodeExecutor.shutdown()
        val snapshot = Snapshot(
            bitmap = bitmap,
            mediaCodec = codec,
            capturedAtMs = System.currentTimeMillis(),
            cameraIndex = channelRoute.cameraIndex,
        )
        // A cancel that lands before this post runs still suppresses delivery, and the bitmap is
        // then recycled here.
        mainHandler.post {
            releaseSource()
            val target = callback
            callback = null
            if (cancelled.get() || target == null) {
                bitmap.recycle()
            } else {
                target.onSuccess(snapshot)
            }
        }
    }

    /**
     * May run on the main thread (timeout, status, start errors) or on the worker. Only the caller
     * that flips running to false proceeds. The source release is posted right away, and the
     * callback is delivered only after the decoder is released on the worker.
     */
    private fun fail(
        message: String,
        error: Throwable? = null,
        scope: FailureScope = FailureScope.CHANNEL,
    ) {
        if (!running.compareAndSet(true, false)) return
        // Appends the stack trace to the log line only when an error is attached.
        val stack = error?.let { "\n${Log.getStackTraceString(it)}" }.orEmpty()
        TGLog.e(TAG, "[$deviceId] $message$stack")
        mainHandler.removeCallbacks(timeoutRunnable)
        clearQueuedFrames()
        mainHandler.post { releaseSource() }
        // The second releaseSource inside this block is a no-op if the earlier post already ran,
        // and it covers the case where the executor was already shut down.
        releaseDecoderOnWorker {
            mainHandler.post {
                releaseSource()
                val target = callback
                callback = null
                if (!cancelled.get() && target != null) {
                    target.onFailure(message, error, scope)
                }
            }
        }
    }

    /**
     * getAndSet skips a stage equal to the last one. The posted check also drops a stage that was
     * superseded before the main thread ran it. Example: WAITING_FOR_KEY_FRAME followed quickly by
     * DECODING delivers only DECODING.
     */
    private fun dispatchStage(stage: Stage) {
        if (!isRunning || lastStage.getAndSet(stage) == stage) return
        mainHandler.post {
            if (isRunning && lastStage.get() == stage) {
                callback?.onStageChanged(stage)
            }
        }
    }

    /**
     * Uses elapsedRealtime, so wall-clock changes do not move the deadline.
     */
    private fun deadlineExpired(): Boolean {
        return SystemClock.elapsedRealtime() >= deadlineElapsedRealtimeMs
    }

    private fun clearQueuedFrames() {
        synchronized(frameQueueLock) {
            frameQueue.clear()
        }
    }

    private fun hasQueuedFrames(): Boolean {
        return synchronized(frameQueueLock) { frameQueue.isNotEmpty() }
    }

    /**
     * The references are cleared first, and each teardown step runs in its own runCatching so one
     * failure does not skip the rest. The facade is disconnected only when
     * disconnectFacadeOnRelease is true, which by default means it was created here.
     */
    private fun releaseSource() {
        if (!sourceReleased.compareAndSet(false, true)) return
        val source = liveSource
        val facade = deviceFacade
        liveSource = null
        deviceFacade = null

        runCatching { source?.unObserveVideoFrame(videoFrameObserver) }
            .onFailure { throwable ->
                TGLog.e(TAG, "[$deviceId] remove video observer failed: ${throwable.message}")
            }
        runCatching { source?.enableProduce(false) }
            .onFailure { throwable ->
                TGLog.e(TAG, "[$deviceId] stop live stream failed: ${throwable.message}")
            }
        runCatching { source?.cleanup() }
            .onFailure { throwable ->
                TGLog.e(TAG, "[$deviceId] source cleanup failed: ${throwable.message}")
            }
        runCatching {
            facade?.unObserveConnectStatus(connectStatusObserver)
            if (
                disconnectFacadeOnRelease &&
                facade != null
            ) {
                facade.disconnect()
            }
        }.onFailure { throwable ->
            TGLog.e(TAG, "[$deviceId] release facade failed: ${throwable.message}")
        }
    }

    /**
     * Queues decoder release behind any running drain so the decoder is not touched from two
     * threads at once. If the executor is already shut down, onRelease runs inline on the calling
     * thread; the executor is shut down in every case.
     */
    private fun releaseDecoderOnWorker(onRelease: (() -> Unit)? = null) {
        try {
            decodeExecutor.execute {
                try {
                    decoder.release()
                } finally {
                    onRelease?.invoke()
                }
            }
        } catch (e: RejectedExecutionException) {
            onRelease?.invoke()
        } finally {
            decodeExecutor.shutdown()
        }
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank.
     */
    private fun Throwable.displayMessage(): String {
        return message?.takeIf(String::isNotBlank) ?: javaClass.simpleName
    }

    /**
     * equals and hashCode are overridden because a data class would compare the ByteArray by
     * reference; here the frame bytes are compared by content.
     */
    data class EncodedFrame(
        val codec: Int,
        val flags: Int,
        val data: ByteArray,
        val isKeyFrame: Boolean = false,
        val generation: Long = 0,
        val streamInfo: SnapshotVideoStreamParser.ParsedAccessUnit? = null,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as EncodedFrame
            if (codec != other.codec) return false
            if (flags != other.flags) return false
            if (isKeyFrame != other.isKeyFrame) return false
            if (generation != other.generation) return false
            if (!data.contentEquals(other.data)) return false
            if (streamInfo != other.streamInfo) return false
            return true
        }

        override fun hashCode(): Int {
            var result = codec
            result = 31 * result + flags
            result = 31 * result + isKeyFrame.hashCode()
            result = 31 * result + generation.hashCode()
            result = 31 * result + data.contentHashCode()
            result = 31 * result + (streamInfo?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Pending means keep feeding frames. RetryAtNextKeyFrame means the current candidate failed
     * but another remains, so the capture waits for a fresh key frame.
     */
    sealed class DecodeResult {
        object Pending : DecodeResult()

        data class BitmapReady(
            val bitmap: Bitmap,
            val codec: Int,
        ) : DecodeResult()

        data class RetryAtNextKeyFrame(
            val failedAttempt: String,
            val nextAttempt: String,
        ) : DecodeResult()
    }

    /**
     * 首帧解码器。MediaCodec 按候选链惰性创建，失败时切换到下一个候选。
     */
    class FirstBitmapDecoder(
        private val deviceId: String,
        private val onAsyncOutputAvailable: () -> Unit,
    ) {
        /**
         * BYTE_BUFFER reads YUV images straight from the codec's output buffers. IMAGE_READER
         * renders frames to an ImageReader surface and converts them on that reader's thread.
         */
        enum class OutputMode(val logName: String) {
            BYTE_BUFFER("byte-buffer-image"),
            IMAGE_READER("image-reader-surface"),
        }

        /**
         * A null codecName makes createConfiguredDecoder fall back to createDecoderByType, so the
         * label reads, for example, "default/byte-buffer-image".
         */
        data class DecoderCandidate(
            val codecName: String?,
            val outputMode: OutputMode,
        ) {
            private val logName: String
                get() = outputMode.logName

            val label: String
                get() = "${codecName ?: "default"}/$logName"
        }

        /**
         * Attempt history kept only to build the message of exhaustedCandidatesError.
         */
        data class AttemptFailure(
            val candidate: String,
            val stage: String,
            val cause: Throwable,
        )

        /**
         * Holds one started MediaCodec and its counters for the watchdog policy.
         * surfaceFramePending is true from rendering a frame to the surface until a bitmap or
         * error is polled.
         */
        class ActiveDecoder(
            val candidate: DecoderCandidate,
            val decoderName: String,
            val decoder: MediaCodec,
            val surfaceOutput: SurfaceImageOutput?,
        ) {
            /**
             * Uses the name the codec actually reports, which can differ from the candidate label
             * when the default decoder was picked.
             */
            val attemptLabel: String = "$decoderName/${candidate.outputMode.logName}"
            val attemptStartedAtMs = SystemClock.elapsedRealtime()
            var surfaceFramePending = false
            var framesOffered = 0
            var inputsQueued = 0
        }

        /**
         * Wraps a one-image YUV_420_888 ImageReader with its own HandlerThread. The first image is
         * converted there, and exactly one bitmap or error is published for the decode worker to
         * poll.
         */
        class SurfaceImageOutput private constructor(
            private val reader: ImageReader,
            private val handlerThread: HandlerThread,
            private val converter: (Image) -> Bitmap,
            private val onResultAvailable: () -> Unit,
        ) {
            private val closed = AtomicBoolean(false)
            private val conversionLock = Any()
            private val bitmap = AtomicReference<Bitmap?>(null)
            private val error = AtomicReference<Throwable?>(null)
            private val resultTimedOut = AtomicBoolean(false)
            private val handler = Handler(handlerThread.looper)
            /**
             * Read and written only while holding conversionLock; set to false by sealIfNoResult
             * and close so late images are ignored.
             */
            private var acceptingResults = true

            val surface: Surface
                get() = reader.surface

            /**
             * Image callbacks run on the reader's own thread, not the decode worker.
             */
            init {
                reader.setOnImageAvailableListener(
                    { availableReader -> handleImageAvailable(availableReader) },
                    handler,
                )
            }

            /**
             * Arms a one-shot timeout. If no bitmap or error has been published after timeoutMs
             * (1500 ms from drainOutput), it marks the output as timed out and notifies the
             * capture so the worker can give up on this attempt.
             */
            fun expectResult(timeoutMs: Long) {
                handler.postDelayed(
                    {
                        var notifyTimeout = false
                        synchronized(conversionLock) {
                            if (
                                !closed.get() &&
                                acceptingResults &&
                                bitmap.get() == null &&
                                error.get() == null
                            ) {
                                resultTimedOut.set(true)
                                notifyTimeout = true
                            }
                        }
                        if (notifyTimeout) {
                            onResultAvailable()
                        }
                    },
                    timeoutMs,
                )
            }

            /**
             * The drain loop's finally block uses this through hasAsyncResult to decide whether
             * another pass is needed.
             */
            fun hasResultOrTimeout(): Boolean {
                return bitmap.get() != null || error.get() != null || resultTimedOut.get()
            }

            fun isResultTimedOut(): Boolean = resultTimedOut.get()

            /**
             * getAndSet hands the bitmap over exactly once, so a later close(recycleBitmap = true)
             * cannot recycle a bitmap already passed on.
             */
            fun pollBitmap(): Bitmap? = bitmap.getAndSet(null)

            fun pollError(): Throwable? = error.getAndSet(null)

            /**
             * Under the lock, either reports that a result arrived after all (returns false, so
             * the caller can still take it) or stops accepting results, so an image that arrives
             * after the attempt is abandoned cannot publish.
             */
            fun sealIfNoResult(): Boolean {
                return synchronized(conversionLock) {
                    if (bitmap.get() != null || error.get() != null) {
                        false
                    } else {
                        acceptingResults = false
                        resultTimedOut.set(false)
                        true
                    }
                }
            }

            /**
             * Idempotent. The reader is closed under the lock, so a conversion in progress
             * finishes before the reader goes away. Recycling only affects a bitmap that was never
             * polled.
             */
            fun close(recycleBitmap: Boolean) {
                if (!closed.compareAndSet(false, true)) return
                runCatching { reader.setOnImageAvailableListener(null, null) }
                handler.removeCallbacksAndMessages(null)
                synchronized(conversionLock) {
                    acceptingResults = false
                    resultTimedOut.set(false)
                    if (recycleBitmap) {
                        bitmap.getAndSet(null)?.recycle()
                    }
                    error.set(null)
                    runCatching { reader.close() }
                }
                handlerThread.quitSafely()
            }

            /**
             * The lock makes conversion and publication atomic with sealIfNoResult and close. Only
             * the first bitmap or error is kept, and a redundant converted bitmap is recycled. The
             * image is always closed so the one-image reader can take the next frame.
             */
            private fun handleImageAvailable(reader: ImageReader) {
                var publishedResult = false
                synchronized(conversionLock) {
                    if (closed.get() || !acceptingResults) return
                    val image = try {
                        reader.acquireNextImage()
                    } catch (throwable: Throwable) {
                        publishedResult = publishErrorLocked(throwable)
                        null
                    } ?: return@synchronized
                    try {
                        if (bitmap.get() != null || error.get() != null || closed.get()) {
                            return@synchronized
                        }
                        val converted = converter(image)
                        if (bitmap.compareAndSet(null, converted)) {
                            resultTimedOut.set(false)
                            publishedResult = true
                        } else {
                            converted.recycle()
                        }
                    } catch (throwable: Throwable) {
                        publishedResult = publishErrorLocked(throwable)
                    } finally {
                        runCatching { image.close() }
                    }
                }
                // Notification happens outside the lock, so the drain it triggers does not hold
                // the conversion lock.
                if (publishedResult) {
                    onResultAvailable()
                }
            }

            /**
             * Caller must hold conversionLock. Errors are ignored once the output is closed or
             * sealed, or a bitmap already exists, and only the first error is kept.
             */
            private fun publishErrorLocked(throwable: Throwable): Boolean {
                if (closed.get() || !acceptingResults || bitmap.get() != null) return false
                val published = error.compareAndSet(null, throwable)
                if (published) {
                    resultTimedOut.set(false)
                }
                return published
            }

            companion object {
                /**
                 * If creating the thread or the wrapper throws, the resources already built are
                 * released before the exception is rethrown.
                 */
                fun create(
                    width: Int,
                    height: Int,
                    threadSuffix: String,
                    converter: (Image) -> Bitmap,
                    onResultAvailable: () -> Unit,
                ): SurfaceImageOutput {
                    var reader: ImageReader? = null
                    var handlerThread: HandlerThread? = null
                    return try {
                        reader = ImageReader.newInstance(
                            width,
                            height,
                            ImageFormat.YUV_420_888,
                            1,
                        )
                        // The thread name uses the hex hash of the candidate label to tell reader
                        // threads apart in logs.
                        handlerThread = HandlerThread(
                            "snapshot-image-reader-${Integer.toHexString(threadSuffix.hashCode())}",
                        ).also(HandlerThread::start)
                        SurfaceImageOutput(
                            reader = reader,
                            handlerThread = handlerThread,
                            converter = converter,
                            onResultAvailable = onResultAvailable,
                        )
                    } catch (throwable: Throwable) {
                        reader?.let { runCatching { it.close() } }
                        handlerThread?.quitSafely()
                        throw throwable
                    }
                }
            }
        }

        /**
         * Tags a failure with the attempt label and the stage that failed; the exhaustion message
         * and the retry handling both read these.
         */
        class DecoderAttemptException(
            val attempt: String,
            val stage: String,
            cause: Throwable,
        ) : Exception("decoder=$attempt, stage=$stage: ${cause.message ?: cause.javaClass.simpleName}", cause)

        /**
         * Reused across every dequeueOutputBuffer call; it is only ever touched from the decode
         * worker.
         */
        private val bufferInfo = MediaCodec.BufferInfo()
        /**
         * -1 means no IJPG decoder exists yet; a creation result of zero or less is treated as
         * failure and reset to -1.
         */
        private var ijpgDecoder: Long = -1

        /**
         * 0 means no candidate plan has been built; any new H.264/H.265 codec value rebuilds the
         * plan.
         */
        private var plannedCodec = 0
        private var candidates: List<DecoderCandidate> = emptyList()
        private var nextCandidateIndex = 0
        private var activeDecoder: ActiveDecoder? = null
        private val attemptFailures = mutableListOf<AttemptFailure>()
        /**
         * Keeps presentation timestamps strictly increasing for each decoder session; release
         * resets it to zero.
         */
        private var lastPresentationTimeUs = 0L

        fun hasAsyncResult(): Boolean {
            return activeDecoder?.surfaceOutput?.hasResultOrTimeout() == true
        }

        /**
         * Checks for a finished surface bitmap first. After an ImageReader timeout it seals the
         * output: a result that arrived just in time is still returned, otherwise the attempt is
         * failed, and the caller gets a retry result or an exhaustion exception.
         */
        fun pollAsyncResult(): DecodeResult? {
            val active = activeDecoder ?: return null
            try {
                pollSurfaceResult(active)?.let { bitmap ->
                    return DecodeResult.BitmapReady(bitmap, plannedCodec)
                }
                val surfaceOutput = active.surfaceOutput
                if (
                    active.surfaceFramePending &&
                    surfaceOutput != null &&
                    surfaceOutput.isResultTimedOut()
                ) {
                    val sealedWithoutResult = surfaceOutput.sealIfNoResult()
                    if (!sealedWithoutResult) {
                        pollSurfaceResult(active)?.let { bitmap ->
                            return DecodeResult.BitmapReady(bitmap, plannedCodec)
                        }
                    }
                    return handleRuntimeFailure(
                        active,
                        DecoderAttemptException(
                            active.attemptLabel,
                            "ImageReader callback timeout",
                            IOException("已提交 Surface 帧，但 ${IMAGE_READER_CALLBACK_TIMEOUT_MS}ms 内没有 Image 回调"),
                        ),
                    )
                }
            } catch (failure: DecoderAttemptException) {
                return handleRuntimeFailure(active, failure)
            }
            return null
        }

        /**
         * MJPEG and IJPG frames decode in one step. H.264/H.265 frames go through the candidate
         * plan, a surface-result check, the key-frame watchdog, decoder start on a key frame, and
         * then input feeding.
         */
        fun offer(frame: EncodedFrame): DecodeResult {
            // 79: MJPEG
            if (frame.codec == 79) {
                // A payload that BitmapFactory cannot decode throws, which fails the capture
                // directly instead of triggering a retry.
                return DecodeResult.BitmapReady(
                    bitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.size)
                        ?: throw IOException("MJPEG 数据无法转换为 Bitmap"),
                    codec = frame.codec,
                )
            }
            // 10: IJPG
            if (frame.codec == 10) {
                if (ijpgDecoder < 0) {
                    ijpgDecoder = MjpegJid.create()
                    if (ijpgDecoder <= 0) {
                        ijpgDecoder = -1
                        throw IOException("IJPG 解码器创建失败")
                    }
                }
                // A null picture or null picture data is treated as no image yet, and the next
                // IJPG frame is tried.
                val pic = MjpegJid.decompressToBmp(
                    ijpgDecoder,
                    frame.flags,
                    frame.data,
                    frame.data.size,
                ) ?: return DecodeResult.Pending
                val jpegData = pic.data ?: return DecodeResult.Pending
                return DecodeResult.BitmapReady(
                    bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.size)
                        ?: throw IOException("IJPG 数据无法转换为 Bitmap"),
                    codec = frame.codec,
                )
            }
            if (frame.codec != 78 && frame.codec != 80) {
                throw IOException("unsupported codec 0x${frame.codec.toString(16)}")
            }

            // Rebuilt only when the codec changes, so attempt history and the next-candidate
            // position persist across frames of one stream.
            ensureCandidatePlan(frame.codec)
            // A surface result or timeout that arrived between frames is handled before any new
            // input is queued.
            pollAsyncResult()?.let { return it }

            // When the policy says a key frame arrives without any output, the current attempt is
            // abandoned. This frame then starts the next candidate below; if no candidate is left,
            // failActiveAttempt throws instead.
            activeDecoder?.let { active ->
                if (
                    !active.surfaceFramePending &&
                    SnapshotDecoderAttemptPolicy.shouldRotateAtKeyFrame(
                        frame.isKeyFrame,
                        active.framesOffered,
                    )
                ) {
                    val elapsedMs = SystemClock.elapsedRealtime() - active.attemptStartedAtMs
                    failActiveAttempt(
                        active,
                        "first-output-watchdog",
                        IOException(
                            "到达下一关键帧仍未输出 Bitmap，" +
                                "offered=${active.framesOffered}, " +
                                "queued=${active.inputsQueued}, elapsed=${elapsedMs}ms",
                        ),
                    )
                }
            }

            // A decoder starts only on a key frame, so earlier non-key frames just return Pending.
            if (activeDecoder == null) {
                if (!frame.isKeyFrame) return DecodeResult.Pending
                startNextCandidate(frame)
            }

            // startNextCandidate either sets activeDecoder or throws.
            val active = activeDecoder ?: throw exhaustedCandidatesError()
            return try {
                offerToActiveDecoder(active, frame)?.let { bitmap ->
                    DecodeResult.BitmapReady(bitmap, frame.codec)
                } ?: if (active.surfaceFramePending) {
                    DecodeResult.Pending
                } else if (isAttemptStalled(active)) {
                    handleRuntimeFailure(
                        active,
                        DecoderAttemptException(
                            active.attemptLabel,
                            "first-output-watchdog",
                            IOException(
                                "首图输出超时，offered=${active.framesOffered}, " +
                                    "queued=${active.inputsQueued}, elapsed=" +
                                    "${SystemClock.elapsedRealtime() - active.attemptStartedAtMs}ms",
                            ),
                        ),
                    )
                } else {
                    DecodeResult.Pending
                }
            } catch (failure: Exception) {
                // handleRuntimeFailure in the stalled branch clears activeDecoder before throwing
                // exhaustion, so that exception is rethrown here instead of being recorded a
                // second time.
                if (activeDecoder !== active) throw failure
                val attemptFailure = failure as? DecoderAttemptException
                    ?: DecoderAttemptException(active.attemptLabel, "offer-frame", failure)
                handleRuntimeFailure(active, attemptFailure)
            }
        }

        /**
         * Returns the decoder to its initial state: it drops the active codec and recycles any
         * unpolled surface bitmap, clears the plan and history, and destroys the IJPG decoder if
         * one was created. Calling it more than once is harmless.
         */
        fun release() {
            releaseActiveDecoder(recycleBitmap = true)
            candidates = emptyList()
            nextCandidateIndex = 0
            attemptFailures.clear()
            plannedCodec = 0
            lastPresentationTimeUs = 0
            if (ijpgDecoder > 0) {
                runCatching { MjpegJid.destroy(ijpgDecoder) }
            }
            ijpgDecoder = -1
        }

        private fun isAttemptStalled(active: ActiveDecoder): Boolean {
            return SnapshotDecoderAttemptPolicy.isStalled(
                active.framesOffered,
                SystemClock.elapsedRealtime() - active.attemptStartedAtMs,
            )
        }

        /**
         * Changing codec first releases any active decoder, then restarts the plan from the first
         * candidate with an empty failure history.
         */
        private fun ensureCandidatePlan(codec: Int) {
            if (plannedCodec == codec) return
            releaseActiveDecoder(recycleBitmap = true)
            plannedCodec = codec
            nextCandidateIndex = 0
            attemptFailures.clear()
            candidates = buildCandidatePlan(codec)
            TGLog.i(
                TAG,
                "[$deviceId] decoder candidate plan codec=0x${codec.toString(16)}: " +
                    candidates.joinToString { it.label },
            )
        }

        /**
         * Queued frames carry stream info; otherwise the frame is inspected here. Candidates are
         * tried in plan order, and each configure/start failure is recorded. The index moves
         * forward even on success, so a later fallback continues with the following candidate.
         */
        private fun startNextCandidate(frame: EncodedFrame) {
            val streamInfo = frame.streamInfo
                ?: SnapshotVideoStreamParser.inspect(frame.codec, frame.data)
            if (!streamInfo.hasDecoderConfiguration(frame.codec)) {
                throw IOException(
                    "视频参数不完整，codec=0x${frame.codec.toString(16)}, " +
                        "size=${streamInfo.width}x${streamInfo.height}, " +
                        "params=${streamInfo.parameterSetTypes}, csd=${streamInfo.csdBuffers.size}",
                )
            }
            while (nextCandidateIndex < candidates.size) {
                val candidate = candidates[nextCandidateIndex++]
                try {
                    activeDecoder = createConfiguredDecoder(candidate, frame.codec, streamInfo)
                    return
                } catch (failure: Exception) {
                    val attemptFailure = failure as? DecoderAttemptException
                        ?: DecoderAttemptException(candidate.label, "configure/start", failure)
                    recordAttemptFailure(attemptFailure)
                }
            }
            throw exhaustedCandidatesError()
        }

        /**
         * Width, height and codec-specific data come from the parsed stream. IMAGE_READER
         * candidates get a surface of the same size, and BYTE_BUFFER candidates request flexible
         * YUV output. Each csd buffer is set as csd-0, csd-1 and so on in order.
         */
        private fun createConfiguredDecoder(
            candidate: DecoderCandidate,
            codec: Int,
            streamInfo: SnapshotVideoStreamParser.ParsedAccessUnit,
        ): ActiveDecoder {
            val mimeType = mimeFor(codec)
            val width = streamInfo.width ?: throw IOException("缺少 SPS 视频宽度")
            val height = streamInfo.height ?: throw IOException("缺少 SPS 视频高度")
            var decoder: MediaCodec? = null
            var surfaceOutput: SurfaceImageOutput? = null
            var decoderName: String? = null
            return try {
                surfaceOutput = if (candidate.outputMode == OutputMode.IMAGE_READER) {
                    SurfaceImageOutput.create(
                        width = width,
                        height = height,
                        threadSuffix = candidate.label,
                        converter = ::toBitmap,
                        onResultAvailable = onAsyncOutputAvailable,
                    )
                } else {
                    null
                }
                decoder = candidate.codecName?.let(MediaCodec::createByCodecName)
                    ?: MediaCodec.createDecoderByType(mimeType)
                decoderName = decoder.name
                val format = MediaFormat.createVideoFormat(mimeType, width, height)
                if (candidate.outputMode == OutputMode.BYTE_BUFFER) {
                    format.setInteger(
                        MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
                    )
                }
                format.setInteger(
                    MediaFormat.KEY_MAX_INPUT_SIZE,
                    MAX_INPUT_SIZE,
                )
                streamInfo.csdBuffers.forEachIndexed { index, csd ->
                    format.setByteBuffer("csd-$index", ByteBuffer.wrap(csd))
                }
                TGLog.i(
                    TAG,
                    "[$deviceId] configure decoder=$decoderName, " +
                        "mode=${candidate.outputMode.logName}, " +
                        "size=${width}x${height}, sizeSource=SPS, " +
                        "layout=${streamInfo.layout}, " +
                        "csd=${streamInfo.csdBuffers.map { buffer -> buffer.size }}",
                )
                decoder.configure(format, surfaceOutput?.surface, null, 0)
                decoder.start()
                TGLog.i(
                    TAG,
                    "[$deviceId] decoder started name=$decoderName, " +
                        "mode=${candidate.outputMode.logName}",
                )
                ActiveDecoder(
                    candidate = candidate,
                    decoderName = decoderName,
                    decoder = decoder,
                    surfaceOutput = surfaceOutput,
                )
            } catch (failure: Exception) {
                // On any failure the partially built codec and surface are released. The error is
                // labelled with the real codec name when one was created, otherwise with the
                // candidate label.
                runCatching { decoder?.stop() }
                runCatching { decoder?.release() }
                surfaceOutput?.close(recycleBitmap = true)
                val attemptLabel = decoderName?.let { "$it/${candidate.outputMode.logName}" }
                    ?: candidate.label
                throw DecoderAttemptException(attemptLabel, "configure/start", failure)
            }
        }

        /**
         * Returns a bitmap, or null when nothing is ready yet. framesOffered counts every call
         * that gets past a pending surface frame, including calls where no input buffer could be
         * obtained.
         */
        private fun offerToActiveDecoder(
            active: ActiveDecoder,
            frame: EncodedFrame,
        ): Bitmap? {
            pollSurfaceResult(active)?.let { return it }
            if (active.surfaceFramePending) return null

            active.framesOffered += 1
            drainOutput(active, timeoutUs = 0L)?.let { return it }
            var inputIndex = try {
                active.decoder.dequeueInputBuffer(INPUT_TIMEOUT_US)
            } catch (failure: Exception) {
                throw DecoderAttemptException(active.attemptLabel, "dequeueInputBuffer", failure)
            }
            // Back-pressure budget: each dequeue waits 50 ms, with retries while less than 250 ms
            // has been spent, so at most 5 dequeues (about 250 ms) run, with output drained
            // between them. If no buffer frees up, the frame is silently dropped.
            var waitedUs = INPUT_TIMEOUT_US
            while (
                inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER &&
                waitedUs < MAX_INPUT_BACK_PRESSURE_US
            ) {
                drainOutput(active, timeoutUs = 0L)?.let { return it }
                inputIndex = try {
                    active.decoder.dequeueInputBuffer(INPUT_TIMEOUT_US)
                } catch (failure: Exception) {
                    throw DecoderAttemptException(
                        active.attemptLabel,
                        "dequeueInputBuffer-retry",
                        failure,
                    )
                }
                waitedUs += INPUT_TIMEOUT_US
            }
            // Other negative indices are codec errors and fail this attempt.
            if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) return null
            if (inputIndex < 0) {
                throw DecoderAttemptException(
                    active.attemptLabel,
                    "dequeueInputBuffer",
                    IOException("MediaCodec input buffer unavailable: $inputIndex"),
                )
            }
            val inputBuffer: ByteBuffer = try {
                active.decoder.getInputBuffer(inputIndex)
            } catch (failure: Exception) {
                throw DecoderAttemptException(active.attemptLabel, "getInputBuffer", failure)
            } ?: throw DecoderAttemptException(
                active.attemptLabel,
                "getInputBuffer",
                IOException("MediaCodec returned a null input buffer"),
            )
            // Frames larger than the input buffer fail the attempt rather than being truncated.
            if (inputBuffer.capacity() < frame.data.size) {
                throw DecoderAttemptException(
                    active.attemptLabel,
                    "input-capacity",
                    IOException(
                        "编码帧过大：${frame.data.size} bytes，decoder capacity=${inputBuffer.capacity()}",
                    ),
                )
            }
            inputBuffer.clear()
            inputBuffer.put(frame.data)
            // Example: if the previous value was 1000 and the clock also reads 1000 µs, the
            // timestamp becomes 1001.
            lastPresentationTimeUs = maxOf(
                System.nanoTime() / 1_000,
                lastPresentationTimeUs + 1,
            )
            try {
                active.decoder.queueInputBuffer(
                    inputIndex,
                    0,
                    frame.data.size,
                    lastPresentationTimeUs,
                    0,
                )
            } catch (failure: Exception) {
                throw DecoderAttemptException(active.attemptLabel, "queueInputBuffer", failure)
            }
            active.inputsQueued += 1
            // After queuing, output gets one 20 ms wait, then any surface result that already
            // arrived is checked.
            drainOutput(active, OUTPUT_TIMEOUT_US)?.let { return it }
            return pollSurfaceResult(active)
        }

        /**
         * Handles up to 16 output events per call; only the first dequeue waits, and the rest use
         * a zero timeout. Format-change events are only logged, and other negative indices fall
         * through to the next pass.
         */
        private fun drainOutput(active: ActiveDecoder, timeoutUs: Long): Bitmap? {
            var remainingTimeoutUs: Long = timeoutUs
            repeat(MAX_DRAINED_OUTPUTS) {
                val outputIndex: Int = try {
                    active.decoder.dequeueOutputBuffer(bufferInfo, remainingTimeoutUs)
                } catch (failure: Exception) {
                    throw DecoderAttemptException(active.attemptLabel, "dequeueOutputBuffer", failure)
                }
                remainingTimeoutUs = 0L
                when {
                    outputIndex >= 0 -> {
                        if (active.candidate.outputMode == OutputMode.IMAGE_READER) {
                            if (bufferInfo.size > 0) {
                                // The callback timeout is armed before the non-empty buffer is
                                // rendered, and the surface result is polled right away in case
                                // the callback was immediate.
                                active.surfaceFramePending = true
                                active.surfaceOutput?.expectResult(IMAGE_READER_CALLBACK_TIMEOUT_MS)
                                try {
                                    active.decoder.releaseOutputBuffer(outputIndex, true)
                                } catch (failure: Exception) {
                                    throw DecoderAttemptException(
                                        active.attemptLabel,
                                        "releaseOutputBuffer(render=true)",
                                        failure,
                                    )
                                }
                                return pollSurfaceResult(active)
                            }
                            // Empty surface-mode buffers are released without rendering, and
                            // draining continues.
                            try {
                                active.decoder.releaseOutputBuffer(outputIndex, false)
                            } catch (failure: Exception) {
                                throw DecoderAttemptException(
                                    active.attemptLabel,
                                    "releaseOutputBuffer(render=false-empty)",
                                    failure,
                                )
                            }
                            return@repeat
                        }
                        return consumeByteBufferOutput(active, outputIndex)
                            ?: return@repeat
                    }
                    outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val format = try {
                            active.decoder.outputFormat
                        } catch (failure: Exception) {
                            throw DecoderAttemptException(active.attemptLabel, "getOutputFormat", failure)
                        }
                        TGLog.i(
                            TAG,
                            "[$deviceId] decoder output format, attempt=${active.attemptLabel}, " +
                                "decoder=${active.decoderName}, format=$format",
                        )
                    }
                    outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> return null
                }
            }
            return null
        }

        /**
         * Converts one YUV output image directly. A null image releases the buffer and lets
         * draining continue. If conversion fails, the buffer is released and the attempt fails; a
         * release failure after a successful conversion is only logged, because the bitmap is
         * already in hand.
         */
        private fun consumeByteBufferOutput(
            active: ActiveDecoder,
            outputIndex: Int,
        ): Bitmap? {
            val image = try {
                active.decoder.getOutputImage(outputIndex)
            } catch (failure: Exception) {
                throw DecoderAttemptException(active.attemptLabel, "getOutputImage", failure)
            }
            if (image == null) {
                try {
                    active.decoder.releaseOutputBuffer(outputIndex, false)
                } catch (failure: Exception) {
                    throw DecoderAttemptException(
                        active.attemptLabel,
                        "releaseOutputBuffer(render=false)",
                        failure,
                    )
                }
                return null
            }
            val bitmap = try {
                toBitmap(image)
            } catch (failure: Exception) {
                runCatching { image.close() }
                runCatching { active.decoder.releaseOutputBuffer(outputIndex, false) }
                throw DecoderAttemptException(active.attemptLabel, "convertOutputImage", failure)
            }
            runCatching { image.close() }.onFailure { throwable ->
                TGLog.w(TAG, "[$deviceId] close decoded Image failed: ${throwable.message}")
            }
            try {
                active.decoder.releaseOutputBuffer(outputIndex, false)
            } catch (failure: Exception) {
                TGLog.w(
                    TAG,
                    "[$deviceId] decoded Bitmap ready but output release failed: ${
                        DecoderAttemptException(
                            active.attemptLabel,
                            "releaseOutputBuffer(render=false)",
                            failure,
                        ).message
                    }",
                )
            }
            return bitmap
        }

        /**
         * An error is checked before a bitmap and ends the pending state. A java.lang.Error is
         * rethrown unwrapped; any other throwable becomes an attempt failure for the ImageReader
         * callback stage.
         */
        private fun pollSurfaceResult(active: ActiveDecoder): Bitmap? {
            val surfaceOutput = active.surfaceOutput ?: return null
            surfaceOutput.pollError()?.let { error ->
                active.surfaceFramePending = false
                if (error is Error) throw error
                throw DecoderAttemptException(active.attemptLabel, "ImageReader callback", error)
            }
            surfaceOutput.pollBitmap()?.let { bitmap ->
                active.surfaceFramePending = false
                return bitmap
            }
            return null
        }

        /**
         * Records the failure and releases the active decoder. The next candidate is only named in
         * the returned retry; it is actually started when offer sees the next key frame. If no
         * candidate is left, the exhaustion error is thrown.
         */
        private fun handleRuntimeFailure(
            active: ActiveDecoder,
            failure: DecoderAttemptException,
        ): DecodeResult {
            recordAttemptFailure(failure)
            releaseActiveDecoder(recycleBitmap = true)
            if (nextCandidateIndex >= candidates.size) throw exhaustedCandidatesError()
            return DecodeResult.RetryAtNextKeyFrame(
                failedAttempt = active.attemptLabel,
                nextAttempt = candidates[nextCandidateIndex].label,
            )
        }

        /**
         * Same release and exhaustion check as handleRuntimeFailure, but it returns nothing, so
         * offer can start the next candidate with the current key frame.
         */
        private fun failActiveAttempt(
            active: ActiveDecoder,
            stage: String,
            cause: Exception,
        ) {
            recordAttemptFailure(DecoderAttemptException(active.attemptLabel, stage, cause))
            releaseActiveDecoder(recycleBitmap = true)
            if (nextCandidateIndex >= candidates.size) {
                throw exhaustedCandidatesError()
            }
        }

        /**
         * For MediaCodec.CodecException the log also includes the codec's diagnostic info and its
         * recoverable and transient flags.
         */
        private fun recordAttemptFailure(failure: DecoderAttemptException) {
            val cause = failure.cause ?: failure
            attemptFailures.add(AttemptFailure(failure.attempt, failure.stage, cause))
            val diagnostic = if (cause is MediaCodec.CodecException) {
                ", diagnostic=${cause.diagnosticInfo}, recoverable=${cause.isRecoverable}, " +
                    "transient=${cause.isTransient}"
            } else {
                ""
            }
            TGLog.w(
                TAG,
                "[$deviceId] decoder attempt failed: ${failure.message}$diagnostic\n" +
                    Log.getStackTraceString(cause),
            )
        }

        /**
         * Builds entries such as "name/byte-buffer-image@configure/start=CodecException(detail)"
         * joined by "; ", with the last recorded cause attached. With no history, only the base
         * message is used.
         */
        private fun exhaustedCandidatesError(): IOException {
            val history = attemptFailures.joinToString(separator = "; ") { failure ->
                val detail = failure.cause.message?.let { "($it)" }.orEmpty()
                "${failure.candidate}@${failure.stage}=${failure.cause.javaClass.simpleName}$detail"
            }.takeIf(String::isNotBlank)?.let { "：$it" }.orEmpty()
            return IOException(
                "无播放器解码候选已耗尽$history",
                attemptFailures.lastOrNull()?.cause,
            )
        }

        /**
         * The reference is cleared before teardown, so code that checks activeDecoder afterwards
         * sees no decoder even if stop or release throws.
         */
        private fun releaseActiveDecoder(recycleBitmap: Boolean) {
            val active = activeDecoder ?: return
            activeDecoder = null
            runCatching { active.decoder.stop() }.onFailure { throwable ->
                TGLog.w(
                    TAG,
                    "[$deviceId] stop decoder ${active.decoderName} failed: ${throwable.message}",
                )
            }
            runCatching { active.decoder.release() }.onFailure { throwable ->
                TGLog.w(
                    TAG,
                    "[$deviceId] release decoder ${active.decoderName} failed: ${throwable.message}",
                )
            }
            active.surfaceOutput?.close(recycleBitmap = recycleBitmap)
        }

        /**
         * Lists non-encoder, non-".secure" decoders that support the codec's MIME type. Up to 3
         * flexible-YUV decoders, preferring software, become byte-buffer candidates, followed by
         * up to 2 decoders, preferring hardware, as ImageReader candidates. An empty group falls
         * back to one default-decoder candidate, so the plan has between 2 and 5 entries.
         */
        private fun buildCandidatePlan(codec: Int): List<DecoderCandidate> {
            val mimeType = mimeFor(codec)
            val decoders = runCatching {
                MediaCodecList(MediaCodecList.REGULAR_CODECS)
                    .codecInfos
                    .filterNot(MediaCodecInfo::isEncoder)
                    .filterNot { info ->
                        info.name.lowercase(Locale.ROOT).contains(".secure")
                    }
                    .filter { info ->
                        info.supportedTypes.any { type ->
                            type.equals(mimeType, ignoreCase = true)
                        }
                    }
                    .distinctBy(MediaCodecInfo::getName)
            }.onFailure { throwable ->
                TGLog.w(TAG, "[$deviceId] enumerate decoders failed: ${throwable.message}")
            }.getOrDefault(emptyList())

            val byteBufferCandidates = decoders
                .filter { info -> supportsFlexibleYuv(info, mimeType) }
                .sortedBy { info -> byteBufferPriority(info, codec) }
                .take(MAX_BYTE_BUFFER_ATTEMPTS)
                .map { info ->
                    DecoderCandidate(
                        codecName = info.name,
                        outputMode = OutputMode.BYTE_BUFFER,
                    )
                }.ifEmpty {
                    listOf(
                        DecoderCandidate(
                            codecName = null,
                            outputMode = OutputMode.BYTE_BUFFER,
                        ),
                    )
                }

            val surfaceCandidates = decoders
                .sortedBy(::imageReaderPriority)
                .take(MAX_IMAGE_READER_ATTEMPTS)
                .map { info ->
                    DecoderCandidate(
                        codecName = info.name,
                        outputMode = OutputMode.IMAGE_READER,
                    )
                }.ifEmpty {
                    listOf(
                        DecoderCandidate(
                            codecName = null,
                            outputMode = OutputMode.IMAGE_READER,
                        ),
                    )
                }

            return byteBufferCandidates + surfaceCandidates
        }

        private fun mimeFor(codec: Int): String {
            return when (codec) {
                78 -> MediaFormat.MIMETYPE_VIDEO_AVC
                80 -> MediaFormat.MIMETYPE_VIDEO_HEVC
                else -> throw IOException("unsupported codec 0x${codec.toString(16)}")
            }
        }

        /**
         * Any exception while reading capabilities counts as unsupported.
         */
        private fun supportsFlexibleYuv(info: MediaCodecInfo, mimeType: String): Boolean {
            return runCatching {
                info.getCapabilitiesForType(mimeType).colorFormats.contains(
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
                )
            }.getOrDefault(false)
        }

        /**
         * Lower values sort first. Example for codec 78: omx.google.h264.decoder gets 0, other
         * omx.google.* software gets 1, c2.android.* software gets 2, any other software gets 3,
         * and everything else gets 4. sortedBy is stable, so ties keep enumeration order.
         */
        private fun byteBufferPriority(info: MediaCodecInfo, codec: Int): Int {
            val name = info.name.lowercase(Locale.ROOT)
            val googleDefault = when (codec) {
                78 -> "omx.google.h264.decoder"
                80 -> "omx.google.hevc.decoder"
                else -> ""
            }
            return when {
                name == googleDefault -> 0
                info.isSoftwareDecoder() && name.startsWith("omx.google.") -> 1
                info.isSoftwareDecoder() && name.startsWith("c2.android.") -> 2
                info.isSoftwareDecoder() -> 3
                else -> 4
            }
        }

        /**
         * Hardware gets 0, other non-software decoders get 1, and software gets 2, so surface
         * output tries hardware decoders first.
         */
        private fun imageReaderPriority(info: MediaCodecInfo): Int {
            return when {
                info.isHardwareDecoder() -> 0
                !info.isSoftwareDecoder() -> 1
                else -> 2
            }
        }

        /**
         * Before API 29 there is no hardware flag, so any codec that the name heuristic does not
         * mark as software counts as hardware.
         */
        private fun MediaCodecInfo.isHardwareDecoder(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isHardwareAccelerated
            } else {
                !isSoftwareDecoder()
            }
        }

        /**
         * Before API 29, software decoders are recognised only by name prefixes and markers.
         */
        private fun MediaCodecInfo.isSoftwareDecoder(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return isSoftwareOnly
            }
            val name = name.lowercase(Locale.ROOT)
            return name.startsWith("omx.google.") ||
                name.startsWith("c2.android.") ||
                name.contains("software") ||
                name.contains(".sw.")
        }

        /**
         * Copies the cropped YUV_420_888 image into an NV21 array, compresses it to JPEG at
         * quality 92, and decodes that JPEG into a Bitmap. The crop must start on even coordinates
         * because chroma is half resolution, and odd sizes are rounded down. Example: a 1919x1081
         * crop becomes 1918x1080.
         */
        private fun toBitmap(image: Image): Bitmap {
            if (
                image.format != ImageFormat.YUV_420_888 ||
                image.planes.size < 3
            ) {
                throw IOException(
                    "MediaCodec 输出格式不支持：format=${image.format}, planes=${image.planes.size}",
                )
            }
            val sourceCrop = image.cropRect
            if (sourceCrop.left and 1 != 0 || sourceCrop.top and 1 != 0) {
                throw IOException("YUV crop 起点必须是偶数：$sourceCrop")
            }
            val width = sourceCrop.width() and 1.inv()
            val height = sourceCrop.height() and 1.inv()
            if (width <= 0 || height <= 0) {
                throw IOException("MediaCodec 输出尺寸无效：$sourceCrop")
            }
            // NV21 holds a full-size Y plane followed by interleaved V/U pairs at half resolution.
            // Example: 1920x1080 needs 1920*1080*3/2 = 3,110,400 bytes.
            val nv21 = ByteArray(width * height * 3 / 2)
            val y = image.planes[0]
            val u = image.planes[1]
            val v = image.planes[2]

            copyLuma(y, sourceCrop, width, height, nv21)
            copyChroma(u, v, sourceCrop, width, height, nv21)

            val out = ByteArrayOutputStream()
            val yuv = YuvImage(nv21, ImageFormat.NV21, width, height, null)
            if (!yuv.compressToJpeg(Rect(0, 0, width, height), 92, out)) {
                throw IOException("YUV 图片压缩失败")
            }
            val jpegBytes = out.toByteArray()
            return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
                ?: throw IOException("YUV 图片无法转换为 Bitmap")
        }

        /**
         * Walks the crop row by row using the plane's row and pixel strides. The duplicate leaves
         * the plane buffer's position unchanged. Rows are bulk-copied when pixels are contiguous,
         * otherwise copied byte by byte with bounds checks.
         */
        private fun copyLuma(
            plane: Image.Plane,
            sourceCrop: Rect,
            width: Int,
            height: Int,
            output: ByteArray,
        ) {
            val buffer = plane.buffer.duplicate()
            val basePosition = buffer.position()
            var outputOffset = 0
            repeat(height) { row ->
                val rowOffset = basePosition +
                    plane.rowStride * (sourceCrop.top + row) +
                    plane.pixelStride * sourceCrop.left
                if (plane.pixelStride == 1) {
                    checkedBulkGet(buffer, rowOffset, output, outputOffset, width, "Y")
                    outputOffset += width
                } else {
                    repeat(width) { column ->
                        output[outputOffset++] = checkedGet(
                            buffer = buffer,
                            index = rowOffset + column * plane.pixelStride,
                            label = "Y",
                        )
                    }
                }
            }
        }

        /**
         * The crop origin is halved for the half-resolution chroma planes. Each row of U and V is
         * read into a scratch line, then written after the Y data in NV21's V-then-U order.
         */
        private fun copyChroma(
            uPlane: Image.Plane,
            vPlane: Image.Plane,
            sourceCrop: Rect,
            width: Int,
            height: Int,
            output: ByteArray,
        ) {
            val uBuffer = uPlane.buffer.duplicate()
            val vBuffer = vPlane.buffer.duplicate()
            val uBase = uBuffer.position()
            val vBase = vBuffer.position()
            val chromaWidth = width / 2
            val chromaHeight = height / 2
            val uLine = ByteArray(chromaWidth)
            val vLine = ByteArray(chromaWidth)
            var outputOffset = width * height
            val cropLeft = sourceCrop.left shr 1
            val cropTop = sourceCrop.top shr 1

            repeat(chromaHeight) { row ->
                val uRowOffset = uBase + uPlane.rowStride * (cropTop + row) +
                    uPlane.pixelStride * cropLeft
                val vRowOffset = vBase + vPlane.rowStride * (cropTop + row) +
                    vPlane.pixelStride * cropLeft
                copyPlaneRow(uBuffer, uRowOffset, uPlane.pixelStride, uLine, "U")
                copyPlaneRow(vBuffer, vRowOffset, vPlane.pixelStride, vLine, "V")
                repeat(chromaWidth) { column ->
                    output[outputOffset++] = vLine[column]
                    output[outputOffset++] = uLine[column]
                }
            }
        }

        /**
         * Fills the whole output line; a pixel stride of 1 uses one bounds-checked bulk read, and
         * other strides pick every pixelStride-th byte.
         */
        private fun copyPlaneRow(
            buffer: ByteBuffer,
            offset: Int,
            pixelStride: Int,
            output: ByteArray,
            label: String,
        ) {
            if (pixelStride == 1) {
                checkedBulkGet(buffer, offset, output, 0, output.size, label)
                return
            }
            repeat(output.size) { index ->
                output[index] = checkedGet(buffer, offset + index * pixelStride, label)
            }
        }

        /**
         * The bounds are compared against limit minus length instead of adding index and length,
         * which keeps the check correct for large values. A failing check throws IOException,
         * which fails the decoder attempt.
         */
        private fun checkedBulkGet(
            buffer: ByteBuffer,
            sourceIndex: Int,
            output: ByteArray,
            outputOffset: Int,
            length: Int,
            label: String,
        ) {
            if (
                sourceIndex < 0 ||
                length < 0 ||
                sourceIndex > buffer.limit() - length ||
                outputOffset < 0 ||
                outputOffset > output.size - length
            ) {
                throw IOException(
                    "$label plane 越界：source=$sourceIndex, length=$length, limit=${buffer.limit()}",
                )
            }
            // Reads through a duplicate, so the caller's buffer position does not move.
            val reader = buffer.duplicate()
            reader.position(sourceIndex)
            reader.get(output, outputOffset, length)
        }

        /**
         * Absolute get with an explicit limit check, so a bad stride produces a labelled
         * IOException.
         */
        private fun checkedGet(buffer: ByteBuffer, index: Int, label: String): Byte {
            if (index < 0 || index >= buffer.limit()) {
                throw IOException("$label plane 越界：index=$index, limit=${buffer.limit()}")
            }
            return buffer.get(index)
        }

        /**
         * Timings used above: 1500 ms for an ImageReader callback, 50 ms per input dequeue up to
         * 250 ms in total, and 20 ms for output after queuing; inputs are capped at 2 MiB.
         */
        companion object {
            private const val IMAGE_READER_CALLBACK_TIMEOUT_MS = 1_500L
            private const val INPUT_TIMEOUT_US = 50_000L
            private const val MAX_BYTE_BUFFER_ATTEMPTS = 3
            private const val MAX_DRAINED_OUTPUTS = 16
            private const val MAX_IMAGE_READER_ATTEMPTS = 2
            private const val MAX_INPUT_BACK_PRESSURE_US = 250_000L
            private const val MAX_INPUT_SIZE = 2 * 1024 * 1024
            private const val OUTPUT_TIMEOUT_US = 20_000L
        }
    }

    companion object {
        /**
         * The default capture timeout is 20 seconds; the queue cap of 16 frames is enforced in
         * enqueueFrame.
         */
        const val DEFAULT_TIMEOUT_MS = 20_000L
        private const val MAX_QUEUED_FRAMES = 16
        private const val TAG = "DeviceLiveSnapshot"
    }

    /**
     * Overrides audio start and stop as no-ops so the snapshot source opens only video.
     */
    class VideoOnlyDeviceLiveMediaSource(
        deviceFacade: DeviceFacade,
    ) : DeviceLiveMediaSource(deviceFacade) {
        override fun startAudio() = Unit

        override fun stopAudio() = Unit
    }

    class VideoOnlyChannelDeviceLiveMediaSource(
        deviceFacade: DeviceFacade,
        videoTransportChannel: Int,
        cameraIndex: Int,
    ) : ChannelDeviceLiveMediaSource(deviceFacade) {
        /**
         * The transport channel and camera index are set on the parent source as soon as it is
         * constructed, before capture attaches observers or starts production.
         */
        init {
            this.videoTransportChannel = videoTransportChannel
            this.cameraIndex = cameraIndex
        }

        override fun startAudio() = Unit

        override fun stopAudio() = Unit
    }

    class VideoOnlySharedChannelDeviceLiveMediaSource(
        deviceFacade: DeviceFacade,
        cameraIndex: Int,
    ) : SharedChannelDeviceLiveMediaSource(deviceFacade) {
        /**
         * Limits the shared channel to the single camera being captured.
         */
        init {
            this.cameraIndexSet.clear()
            this.cameraIndexSet.add(cameraIndex)
        }

        override fun startAudio() = Unit

        override fun stopAudio() = Unit
    }

    /**
     * 连接失败后不再重连。
     */
    class OneShotReconnectStrategy : ReconnectStrategy() {
        override fun shouldReconnect(): Boolean = false

        /**
         * Nothing to reset, since this strategy never reconnects.
         */
        override fun reset() = Unit
    }
}
