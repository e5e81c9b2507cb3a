/*
 * Plays PCM audio pulled from a native output handle through an Android AudioTrack on its own
 * audio-priority thread. Public start, stop, pause and resume calls are queued on a single-thread
 * control executor, which alone changes state, desiredRunning and thread. The audio thread reads
 * the spec, builds the track, then loops: it pulls PCM through the SDL bridge and makes blocking
 * writes. The running and paused flags and pauseLock link the two threads, and each control call
 * notifies the lock so a waiting loop wakes. On exit the thread releases the track, tells native
 * it stopped, and posts a cleanup task that restarts playback if a start is still wanted and the
 * exit was not fatal.
 */
package com.brirolin.ai.rapid.kit.media

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import com.brirolin.ai.rapid.kit.Logging
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

class AoutAudioTrackProxy(private val context: Context) {

    companion object {
        private const val TAG = "AoutAudioTrackProxy"

        /**
         * Passed as the timeout argument of every native pull; a pull that returns 0 is simply
         * followed by another loop pass.
         */
        private const val PULL_TIMEOUT_MS = 100

        /**
         * Also divided by 1000 to turn window totals into per-second rates, so it must stay a
         * whole multiple of 1000 ms or those divisions break (below 1000 they divide by zero).
         */
        private const val STAT_INTERVAL_MS = 10_000L

        private const val VOLUME_POLL_INTERVAL_MS = 200L

        /**
         * Native pull code for a buffer-capacity mismatch. pullOnce passes it through unchanged so
         * the loop can end with its own reason, while every other negative code becomes -1.
         */
        private const val CAPACITY_MISMATCH = -2
    }

    /**
     * bytesPerFrame is channels * 2 because the track is always 16-bit PCM; stereo gives 4.
     */
    data class AudioSpecSnapshot(
        val sampleRateHz: Int,
        val channels: Int,
        val bytesPerBuffer: Int,
        val bytesPerFrame: Int
    )

    /**
     * Per-window accumulators touched only by the audio thread and reset after each stat log. The
     * last* fields start at -1, meaning no earlier sample, so the first window reports -1 deltas.
     */
    data class WriteWindowStats(
        var writeTimeSumNs: Long = 0L,
        var writeTimeMinNs: Long = Long.MAX_VALUE,
        var writeTimeMaxNs: Long = 0L,
        var writeTimeSamples: Long = 0L,
        var writeBytesTotal: Long = 0L,
        var lastPlaybackHeadFrames: Long = -1L,
        var lastUnderrunCount: Int = -1
    )

    /**
     * A start is honoured only from STOPPED. While an old thread is STOPPING, a new start only
     * sets desiredRunning, and the cleanup task restarts once that thread has exited.
     */
    enum class ControlState {
        STOPPED,
        RUNNING,
        STOPPING
    }

    /**
     * Volatile because start and stop read it on caller threads; 0 means nothing is attached and
     * both calls return at once.
     */
    @Volatile
    private var aoutPtr: Long = 0L

    private var lastVolumePollMs = 0L
    /**
     * -1 can never equal a real target, so the first poll always applies the volume; createTrack
     * treats any negative value as full volume.
     */
    private var lastVolume = -1f

    private val pauseLock = Object()

    /**
     * Sized from the spec on the audio thread before createTrack, which reads it to size the track
     * buffer.
     */
    private var buffer: ByteArray? = null

    private var audioTrackMedia: AudioTrack? = null

    /**
     * state and desiredRunning are read and written only on controlExecutor, so they need no lock.
     */
    private var state = ControlState.STOPPED
    private var desiredRunning = false

    /**
     * Cleared by stop on the control thread and polled by the loop and the pause wait.
     */
    @Volatile
    private var running = false

    @Volatile
    private var paused = false

    private var thread: Thread? = null

    /**
     * Set to the thread start time, so the first stat line appears one interval after playback
     * begins.
     */
    private var lastStatMs = 0L

    /**
     * Window counters, swapped to 0 each time a stat line is logged.
     */
    private val statPullZeroCount = AtomicLong(0)
    private val statPullNegativeCount = AtomicLong(0)
    private val statWriteCount = AtomicLong(0)

    /**
     * Last times a pull and a write succeeded; their age is logged as stall time.
     */
    private val statLastPullOkMs = AtomicLong(0)
    private val statLastWriteOkMs = AtomicLong(0)

    /**
     * Serialises every control operation and the post-exit cleanup in submission order.
     */
    private val controlExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r).apply {
            name = "rapid-aout-control"
            isDaemon = true
        }
    }

    fun attachNative(aoutPtr: Long) {
        this.aoutPtr = aoutPtr
    }

    /**
     * The pointer is captured at call time. desiredRunning is set before the state check, so a
     * start arriving while the old thread is still stopping is carried out by its cleanup task.
     */
    fun start() {
        val aout = aoutPtr
        if (aout == 0L) {
            Logging.e(TAG, "[start] missing aoutPtr")
            return
        }
        controlExecutor.execute {
            desiredRunning = true
            if (state == ControlState.STOPPED) {
                startInternal(aout)
            }
        }
    }

    /**
     * Only a RUNNING state moves to STOPPING. Clearing desiredRunning also cancels a pending
     * restart, and the notify wakes a paused loop so it sees running is false.
     */
    fun stop() {
        val aout = aoutPtr
        if (aout == 0L) {
            Logging.w(TAG, "[stop] missing aoutPtr")
            return
        }
        controlExecutor.execute {
            desiredRunning = false

            Logging.i(TAG, "[stop] aoutPtr=$aout")
            if (state == ControlState.RUNNING) {
                running = false
                state = ControlState.STOPPING
            }

            synchronized(pauseLock) {
                pauseLock.notifyAll()
            }

            Logging.i(TAG, "[stop] done")
        }
    }

    /**
     * The flag changes under pauseLock, and notifyAll matches the other control calls. A write
     * already in progress finishes before the loop notices the pause.
     */
    fun pause() {
        controlExecutor.execute {
            if (paused) {
                return@execute
            }
            synchronized(pauseLock) {
                paused = true
                pauseLock.notifyAll()
            }
            Logging.i(TAG, "[pause] paused=1")
        }
    }

    fun resume() {
        controlExecutor.execute {
            if (!paused) {
                return@execute
            }
            synchronized(pauseLock) {
                paused = false
                pauseLock.notifyAll()
            }
            Logging.i(TAG, "[pause] paused=0")
        }
    }

    /**
     * The stall timestamps start at now rather than 0, so a fresh start does not report a stall
     * measured from time zero.
     */
    private fun startInternal(aout: Long) {
        if (state != ControlState.STOPPED) return
        Logging.i(TAG, "[start] aoutPtr=$aout")
        running = true
        state = ControlState.RUNNING
        lastStatMs = 0L
        statPullZeroCount.set(0)
        statPullNegativeCount.set(0)
        statWriteCount.set(0)
        val startNowMs = SystemClock.elapsedRealtime()
        statLastPullOkMs.set(startNowMs)
        statLastWriteOkMs.set(startNowMs)
        spawnAudioThread(aout)
    }

    private fun spawnAudioThread(aout: Long) {
        val t = Thread { runAudioThread(aout) }
        t.name = "rapid-aout-audio-track"
        t.isDaemon = true
        t.start()
        thread = t
    }

    /**
     * reason ends up in the exit log. fatalError blocks the automatic restart, so a bad spec, a
     * track failure or an exception is not retried in a loop.
     */
    private fun runAudioThread(aout: Long) {
        var reason = "unknown"
        val stats = WriteWindowStats()
        var fatalError = false

        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)

        try {
            val spec = readSpecOrThrow(aout)
            // Must come before createTrack, which sizes the track buffer as twice this array.
            buffer = ByteArray(spec.bytesPerBuffer)

            val nowMs = SystemClock.elapsedRealtime()
            lastStatMs = nowMs
            statLastPullOkMs.set(nowMs)
            statLastWriteOkMs.set(nowMs)

            audioTrackMedia = createTrack(spec.sampleRateHz, spec.channels)
            // A play() failure is swallowed here; only a null track is treated as fatal.
            audioTrackMedia?.let { media ->
                try {
                    media.play()
                } catch (t: Throwable) {
                }
            }

            if (audioTrackMedia == null) {
                Logging.e(TAG, "[start] createTrack failed")
                fatalError = true
                reason = "fatal_track"
                running = false
                return
            }

            val buf = buffer
                ?: run {
                    Logging.e(TAG, "[start] missing buffer")
                    fatalError = true
                    reason = "fatal_buffer"
                    running = false
                    return
                }

            // An empty reason means the loop saw running cleared; "unknown" is then reported as
            // "stop" in the finally block.
            reason = runPlayoutLoop(aout, audioTrackMedia!!, buf, spec, stats).ifEmpty { "unknown" }
        } catch (t: Throwable) {
            fatalError = true
            reason = "fatal_exception"
            Logging.e(TAG, "[exit] fatal exception: $t")
        } finally {
            // An unexplained exit after running was cleared is reported as a regular stop.
            val exitReason = if (reason == "unknown" && !running) "stop" else reason
            Logging.i(TAG, "[exit] reason=$exitReason")

            // 1) 先回收媒体对象与状态。
            releaseTrack()
            // Cleared again so a fatal exit or early return never leaves the flag set.
            running = false
            // 2) 再通知 native。
            SDL.aoutAudioTrackProxyOnAudioThreadStopped(aout)
            Logging.i(TAG, "[exit] reported thread-stopped")

            // 3) 最后回到控制线程做收尾。
            controlExecutor.execute {
                thread = null
                state = ControlState.STOPPED

                if (fatalError) {
                    desiredRunning = false
                    return@execute
                }

                if (desiredRunning) {
                    // Restarts with the pointer this thread was started with, not a fresh read of
                    // aoutPtr.
                    startInternal(aout)
                }
            }
        }
    }

    /**
     * Returns an exit reason, or "" once running is false. A pull of 0 writes nothing and just
     * loops again.
     */
    private fun runPlayoutLoop(
        aout: Long,
        media: AudioTrack,
        buf: ByteArray,
        spec: AudioSpecSnapshot,
        stats: WriteWindowStats
    ): String {
        // True while this loop holds the track paused, so pause() and play() are called once per
        // pause rather than on every pass.
        var audioPausedByProxy = false
        while (running) {
            audioPausedByProxy = maybeWaitPaused(media, audioPausedByProxy)
            if (audioPausedByProxy) {
                // Loop again after any pause wait, so the while condition re-checks running and
                // the next call restarts the track before any pull.
                continue
            }

            // Runs before the next pull, so the track's queued audio is dropped before new data is
            // written.
            if (SDL.aoutAudioTrackProxyConsumeFlush(aout)) {
                runCatching { media.flush() }
                Logging.i(TAG, "[flush] consumed")
            }

            val loopNowMs = SystemClock.elapsedRealtime()
            maybeUpdateVolume(aout, loopNowMs)
            maybeLogStats(loopNowMs, media, spec, stats)

            val pulled = pullOnce(aout, buf)
            when {
                pulled == CAPACITY_MISMATCH -> {
                    return "capacity_mismatch"
                }
                pulled < 0 -> {
                    return "pull_negative"
                }
                pulled == 0 -> {
                }
                else -> {
                    if (pulled == CAPACITY_MISMATCH) {
                        return "capacity_mismatch"
                    }
                    // The pull and write stamps use the loop's start time rather than the time the
                    // write ended.
                    statLastPullOkMs.set(loopNowMs)

                    val writeResult = writeOnce(media, buf, pulled, stats)
                    if (writeResult.isNotEmpty()) {
                        return writeResult
                    }
                    statLastWriteOkMs.set(loopNowMs)
                }
            }
        }
        return ""
    }

    /**
     * Missing array entries default to 0 and fail the check. For example, [48000, 2, 3840] gives
     * bytesPerFrame 4, while 6 channels or a rate of 0 throws and ends the thread as fatal.
     */
    private fun readSpecOrThrow(aout: Long): AudioSpecSnapshot {
        val spec = SDL.aoutAudioTrackProxyGetSpec(aout)
        val sampleRateHz = spec.getOrElse(0) { 0 }
        val channels = spec.getOrElse(1) { 0 }
        val bytesPerBuffer = spec.getOrElse(2) { 0 }
        val bytesPerFrame = if (channels > 0) channels * 2 else 0
        if (sampleRateHz <= 0 || (channels != 1 && channels != 2) || bytesPerBuffer <= 0 || bytesPerFrame <= 0) {
            Logging.e(TAG, "[start] invalid spec sampleRateHz=$sampleRateHz channels=$channels bytesPerBuffer=$bytesPerBuffer")
            throw IllegalStateException("invalid spec")
        }
        Logging.i(TAG, "[start] spec sampleRateHz=$sampleRateHz channels=$channels bytesPerBuffer=$bytesPerBuffer")
        return AudioSpecSnapshot(sampleRateHz, channels, bytesPerBuffer, bytesPerFrame)
    }

    /**
     * Returns true whenever paused was seen, even after the wait ends. Example: paused with the
     * flag false → track paused, then waits; after resume, the next call finds paused false and
     * the flag true, so it calls play() and returns false.
     */
    private fun maybeWaitPaused(media: AudioTrack, audioPausedByProxy: Boolean): Boolean {
        if (paused) {
            if (!audioPausedByProxy) {
                runCatching { media.pause() }
            }

            synchronized(pauseLock) {
                // Also leaves when stop clears running, so a stop during a pause ends the thread.
                // An interrupt ends the wait early too.
                while (paused && running) {
                    try {
                        pauseLock.wait()
                    } catch (e: InterruptedException) {
                        break
                    }
                }
            }
            return true
        }

        if (audioPausedByProxy) {
            runCatching { media.play() }
        }
        return false
    }

    /**
     * Asks native at most once every 200 ms and calls the track only when the value changes
     * exactly, so 0.5 then 0.5 results in one setVolume.
     */
    private fun maybeUpdateVolume(aout: Long, loopNowMs: Long) {
        if (loopNowMs - lastVolumePollMs < VOLUME_POLL_INTERVAL_MS) {
            return
        }
        lastVolumePollMs = loopNowMs
        val target = SDL.aoutAudioTrackProxyGetTargetVolume(aout)
        if (target != lastVolume) {
            lastVolume = target
            applyVolume(target)
        }
    }

    /**
     * Zero and other negative results are counted for the stat line.
     */
    private fun pullOnce(aout: Long, buf: ByteArray): Int {
        val pulled = SDL.aoutAudioTrackProxyPullPcm(aout, buf, buf.size, PULL_TIMEOUT_MS)
        when {
            pulled == 0 -> {
                statPullZeroCount.incrementAndGet()
                return 0
            }
            pulled == CAPACITY_MISMATCH -> {
                Logging.e(TAG, "[loop] pull capacity mismatch capacity=${buf.size}")
                return CAPACITY_MISMATCH
            }
            pulled < 0 -> {
                statPullNegativeCount.incrementAndGet()
                return -1
            }
            else -> return pulled
        }
    }

    /**
     * Returns "" on success, including a write of 0 bytes, which adds nothing to the stats. Any
     * other result is an exit reason for the loop.
     */
    private fun writeOnce(media: AudioTrack, buf: ByteArray, size: Int, stats: WriteWindowStats): String {
        val writeStartNs = SystemClock.elapsedRealtimeNanos()
        val written = try {
            media.write(buf, 0, size, AudioTrack.WRITE_BLOCKING)
        } catch (t: Throwable) {
            Logging.e(TAG, "[loop] AudioTrack.write failed: $t")
            return "write_exception"
        }
        val writeCostNs = SystemClock.elapsedRealtimeNanos() - writeStartNs
        if (written < 0) {
            Logging.e(TAG, "[loop] AudioTrack.write returned $written")
            return "write_negative"
        } else if (written > 0) {
            stats.writeBytesTotal += written
            stats.writeTimeSamples += 1
            stats.writeTimeSumNs += writeCostNs
            if (writeCostNs < stats.writeTimeMinNs) {
                stats.writeTimeMinNs = writeCostNs
            }
            if (writeCostNs > stats.writeTimeMaxNs) {
                stats.writeTimeMaxNs = writeCostNs
            }
            statWriteCount.incrementAndGet()
        }
        return ""
    }

    /**
     * Runs on the audio thread once per 10 s window. Example: 500 writes of 3840 bytes in stereo
     * gives writeFps 50, 192000 bytes/s and 48000 frames/s.
     */
    private fun maybeLogStats(
        nowMs: Long,
        media: AudioTrack,
        spec: AudioSpecSnapshot,
        stats: WriteWindowStats
    ) {
        if (nowMs - lastStatMs < STAT_INTERVAL_MS) {
            return
        }
        lastStatMs = nowMs
        val pullZero = statPullZeroCount.getAndSet(0)
        val pullNegative = statPullNegativeCount.getAndSet(0)
        val writeCount = statWriteCount.getAndSet(0)
        val lastPullOk = statLastPullOkMs.get()
        val lastWriteOk = statLastWriteOkMs.get()
        val pullStalledMs = if (lastPullOk > 0) nowMs - lastPullOk else -1L
        val writeStalledMs = if (lastWriteOk > 0) nowMs - lastWriteOk else -1L

        val e2eAvgMs = if (stats.writeTimeSamples > 0) {
            (stats.writeTimeSumNs / stats.writeTimeSamples) / 1_000_000
        } else {
            -1L
        }
        val e2eMinMs = if (stats.writeTimeSamples > 0) stats.writeTimeMinNs / 1_000_000 else -1L
        val e2eMaxMs = if (stats.writeTimeSamples > 0) stats.writeTimeMaxNs / 1_000_000 else -1L
        val writeHz = writeCount / (STAT_INTERVAL_MS / 1000)
        val writeBytesPerSec = stats.writeBytesTotal / (STAT_INTERVAL_MS / 1000)
        val writeFramesPerSec = if (spec.bytesPerFrame > 0) {
            stats.writeBytesTotal / spec.bytesPerFrame / (STAT_INTERVAL_MS / 1000)
        } else {
            -1L
        }
        val playState = media.playState
        // The head is read as an unsigned 32-bit count and the delta is masked the same way, so
        // wraparound stays positive: last 0xFFFFFF00, now 0x100 gives 512 frames.
        val playbackHead = media.playbackHeadPosition.toLong() and 0xffff_ffffL
        val playbackDelta = if (stats.lastPlaybackHeadFrames >= 0) {
            (playbackHead - stats.lastPlaybackHeadFrames) and 0xffff_ffffL
        } else {
            -1L
        }
        val playHz = if (playbackDelta >= 0) playbackDelta / (STAT_INTERVAL_MS / 1000) else -1L
        stats.lastPlaybackHeadFrames = playbackHead
        // -1 marks an unreadable count, and a delta is reported only when both readings are valid.
        val underrunNow = runCatching { media.underrunCount }.getOrDefault(-1)
        val underrunDelta = if (underrunNow >= 0 && stats.lastUnderrunCount >= 0) {
            underrunNow - stats.lastUnderrunCount
        } else {
            -1
        }
        stats.lastUnderrunCount = underrunNow
        stats.writeTimeSumNs = 0
        stats.writeTimeMinNs = Long.MAX_VALUE
        stats.writeTimeMaxNs = 0
        stats.writeTimeSamples = 0
        stats.writeBytesTotal = 0

        val msg = String.format(
            Locale.US,
            "[stat] pullZero=%d pullNegative=%d writeCount=%d writeFps=%d writeBytesPerSec=%d writeFramesPerSec=%d playState=%d playFramesPerSec=%d underrunDelta=%d pullStalledMs=%d writeStalledMs=%d writeAvgMs=%d writeMinMs=%d writeMaxMs=%d",
            pullZero,
            pullNegative,
            writeCount,
            writeHz,
            writeBytesPerSec,
            writeFramesPerSec,
            playState,
            playHz,
            underrunDelta,
            pullStalledMs,
            writeStalledMs,
            e2eAvgMs,
            e2eMinMs,
            e2eMaxMs
        )
        // Raised to a warning when nothing has been written for 2 s or more, as in a stalled pull
        // or long pause.
        if (writeStalledMs >= 2_000L) {
            Logging.w(TAG, msg)
        } else {
            Logging.i(TAG, msg)
        }
    }

    /**
     * Returns null on any failure, which the audio thread treats as fatal.
     */
    private fun createTrack(sampleRateHz: Int, channels: Int): AudioTrack? {
        return try {
            val channelMask = if (channels == 1) {
                AudioFormat.CHANNEL_OUT_MONO
            } else {
                AudioFormat.CHANNEL_OUT_STEREO
            }
            val format = AudioFormat.Builder()
                .setSampleRate(sampleRateHz)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(channelMask)
                .build()

            val minBuffer = AudioTrack.getMinBufferSize(
                sampleRateHz,
                channelMask,
                AudioFormat.ENCODING_PCM_16BIT
            )
            // The track buffer holds at least two pull buffers. Example: a 3840-byte buffer and a
            // smaller minimum give 7680; an error code from getMinBufferSize loses to the doubled
            // size.
            val bufferSize = max(minBuffer, (buffer?.size ?: minBuffer) * 2)

            val p = createAudioTrack(format, bufferSize)
            // Reapplies the last polled volume so a restarted track does not jump back to full
            // level.
            val vol = lastVolume.takeIf { it >= 0f } ?: 1f
            p?.runCatching { setVolume(vol.coerceIn(0f, 1f)) }
            Logging.i(TAG, "[createTrack] success sampleRateHz=$sampleRateHz channels=$channels bufferSizeInBytes=$bufferSize")
            p
        } catch (t: Throwable) {
            Logging.e(TAG, "[createTrack] failed: $t")
            null
        }
    }

    /**
     * An uninitialised track is released at once so its native resources are not kept.
     */
    private fun createAudioTrack(format: AudioFormat, bufferSize: Int): AudioTrack? {
        val p = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setAudioFormat(format)
            .setBufferSizeInBytes(bufferSize)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        if (p.state != AudioTrack.STATE_INITIALIZED) {
            Logging.e(TAG, "[createTrack] init failed state=${p.state}")
            p.release()
            return null
        }
        return p
    }

    /**
     * Only the current track is changed; with no track the value is still kept in lastVolume for
     * the next createTrack.
     */
    private fun applyVolume(base: Float) {
        val v = base.coerceIn(0f, 1f)
        try {
            audioTrackMedia?.setVolume(v)
        } catch (t: Throwable) {
        }
    }

    private fun releaseTrack() {
        releaseTrack(audioTrackMedia)
        audioTrackMedia = null
    }

    /**
     * Each step is wrapped on its own, so a failed pause or flush still reaches release.
     */
    private fun releaseTrack(p: AudioTrack?) {
        if (p == null) return
        runCatching { p.pause() }
        runCatching { p.flush() }
        runCatching { p.release() }
    }
}
