/*
 * Captures mono 16-bit PCM from the microphone on its own audio-priority thread and passes each
 * filled buffer to native code under the handle set by attachNative. A nonzero handle must be
 * attached before start, which builds and starts the AudioRecord under the lock and then launches
 * a reader loop. The loop runs while running is true and the generation it captured still matches.
 * stop clears running, stops the recorder, waits briefly for the thread and clears the shared
 * references.
 */
package com.brirolin.ai.rapid.kit.media

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.brirolin.ai.rapid.kit.Logging

class AinAudioRecordProxy {
    private var audioRecord: AudioRecord? = null

    /**
     * Read by the reader thread on every delivery, so a handle attached while running is used from
     * the next read on; zero means unbound and makes start refuse.
     */
    @Volatile private var nativeHandle: Long = 0L

    companion object {
        private const val TAG = "AinAudioRecordProxy"

        // JNI binding
        // Signature: (J[BI)V
        @JvmStatic
        private external fun nativeOnPcm(
            nativeHandle: Long,
            data: ByteArray,
            size: Int
        )
    }

    @Volatile private var running = false

    /**
     * Bumped on each successful start; a reader loop that outlived stop's one-second join exits
     * once a later start changes this from the value it captured.
     */
    @Volatile private var generation = 0L

    private var thread: Thread? = null

    /**
     * Guards start and both state handoffs in stop; the reader thread never takes it.
     */
    private val lock = Any()

    /**
     * A zero handle is rejected and the previous one is kept; a different nonzero handle replaces
     * the old one with a warning.
     */
    fun attachNative(handle: Long) {
        if (handle == 0L) {
            Logging.e(TAG, "[attachNative] invalid handle=$handle")
            return
        }

        val old = nativeHandle
        if (old != 0L && old != handle) {
            Logging.w(TAG, "[attachNative] overwrite old=$old new=$handle")
        }
        nativeHandle = handle
        Logging.i(TAG, "[attachNative] bound nativeHandle=$nativeHandle")
    }

    /**
     * @param sampleRateHz 16000, 8000 ...
     */
    fun start(sampleRateHz: Int) {
        synchronized(lock) {
            if (running) {
                Logging.w(TAG, "[start] already running nativeHandle=$nativeHandle")
                return
            }
            if (nativeHandle == 0L) {
                Logging.e(TAG, "[start] missing nativeHandle")
                return
            }
            if (sampleRateHz <= 0) {
                Logging.e(TAG, "[start] invalid sampleRateHz=$sampleRateHz nativeHandle=$nativeHandle")
                return
            }

            // A non-positive result means the rate or format cannot be used or the query failed,
            // so start returns before creating a recorder.
            val minBufferSize = AudioRecord.getMinBufferSize(
                sampleRateHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )
            if (minBufferSize <= 0) {
                Logging.e(TAG, "[start] invalid minBufferSize=$minBufferSize nativeHandle=$nativeHandle")
                return
            }

            // The recorder buffer is twice the minimum while each read asks for the minimum, e.g.
            // minBufferSize 1280 gives a 2560-byte recorder buffer and reads of up to 1280 bytes,
            // 640 samples or 40 ms at 16000 Hz.
            @Suppress("MissingPermission")
            val record = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRateHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 2
            )

            // A recorder that failed to initialize is released here so its resources are not held.
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                Logging.e(TAG, "[start] AudioRecord init failed nativeHandle=$nativeHandle")
                record.release()
                return
            }

            try {
                record.startRecording()
            } catch (t: Throwable) {
                Logging.e(TAG, "[start] AudioRecord.startRecording failed nativeHandle=$nativeHandle: ${Log.getStackTraceString(t)}")
                record.release()
                return
            }
            // State changes only after recording has started, so every failed path above leaves
            // running, generation and audioRecord as they were.
            generation += 1
            val myGeneration = generation
            running = true
            audioRecord = record

            Logging.i(TAG, "[start] started nativeHandle=$nativeHandle sampleRateHz=$sampleRateHz minBufferSize=$minBufferSize")

            // One buffer is reused for every read; each nativeOnPcm call gets its length n and the
            // contents are overwritten by the next read.
            val buffer = ByteArray(minBufferSize)
            val t = Thread {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)

                var readCalls = 0L
                var readBytes = 0L
                var lastLogAtMs = SystemClock.elapsedRealtime()

                try {
                    while (running && generation == myGeneration) {
                        val n = record.read(buffer, 0, buffer.size)
                        // Positive n is delivered, zero is skipped quietly, and negative
                        // AudioRecord error codes are logged while the loop keeps reading.
                        if (n > 0) {
                            readCalls += 1
                            readBytes += n
                            nativeOnPcm(nativeHandle, buffer, n)
                        } else if (n != 0) {
                            Logging.w(TAG, "[loop] AudioRecord.read failed nativeHandle=$nativeHandle read=$n")
                        }

                        val nowMs = SystemClock.elapsedRealtime()
                        // Every five seconds the call and byte counts for that interval are logged
                        // and reset.
                        if (nowMs - lastLogAtMs >= 5_000L) {
                            Logging.i(
                                TAG,
                                "[loop] nativeHandle=$nativeHandle sampleRateHz=$sampleRateHz readCalls=$readCalls readBytes=$readBytes"
                            )
                            lastLogAtMs = nowMs
                            // Counters cover one logging interval
                            readCalls = 0L
                            readBytes = 0L
                        }
                    }
                } finally {
                    // Runs however the loop ends, including an exception from native code;
                    // failures are ignored because stop may already have stopped the recorder.
                    try {
                        record.stop()
                    } catch (_: Throwable) {
                    }

                    try {
                        record.release()
                    } catch (_: Throwable) {
                    }
                }
            }
            t.name = "rapid-ain-audio-record"
            // As a daemon the thread does not keep the process alive.
            t.isDaemon = true
            t.start()
            thread = t
        }
    }

    /**
     * Takes the recorder and thread under the lock, then does the blocking stop and join outside
     * it so start and stop are not held up meanwhile.
     */
    fun stop() {
        val record: AudioRecord?
        val t: Thread?
        synchronized(lock) {
            if (!running) {
                Logging.w(TAG, "[stop] not running nativeHandle=$nativeHandle")
                return
            }
            running = false
            record = audioRecord
            t = thread

        }
        if (record != null) {
            try {
                // Stopping the recorder here lets a read blocked in the loop return, so the loop
                // can see running is false.
                record.stop()
            } catch (xt: Throwable) {
                Logging.e(TAG, "[stop] AudioRecord.stop failed nativeHandle=$nativeHandle: ${Log.getStackTraceString(xt)}")
            }
        }
        if (t != null) {
            try {
                // Waits at most 1000 ms; a thread still running afterwards is left to end on its
                // own.
                t.join(1000L)
            } catch (xt: Throwable) {
                Logging.w(TAG, "[stop] thread join interrupted nativeHandle=$nativeHandle: ${Log.getStackTraceString(xt)}")
            }
        }
        synchronized(lock) {
            // Identity checks keep a recorder or thread installed by a start that ran during the
            // join from being cleared.
            if (audioRecord === record) {
                audioRecord = null
            }
            if (thread === t) {
                thread = null
            }
        }

        Logging.i(TAG, "[stop] stopped nativeHandle=$nativeHandle")
    }
}
