/*
 * Records a device's video and audio frame stream into a cached mp4 file through a native
 * recorder, then closes that file and can copy it to shared media storage or to a private file.
 * start() creates the cache file, picks a recorder from the frame size and codec, and moves the
 * lifecycle state from STARTING to RECORDING. appendVideo and appendAudio run under one
 * ReentrantLock: they wait for a key frame, detect timestamp gaps and switch to synthetic
 * timestamps, and merge small key frames before writing. When managedDownloadExport is set, each
 * frame instead goes straight through, with a check that timestamps move forward and a failure
 * flag that sticks for the session. The finish variants take the same lock to close the recorder
 * and run the optional finalizer, and only a successful finish makes the cache ready, which export
 * requires. Status callbacks and stop notifications are posted to the main thread.
 */
package com.brirolin.core.media.render

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.FileUtil
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.address
import com.brirolin.core.video.Mp4Core
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.VideoFileBaseRecorder
import com.tg.data.media.VideoFileMp4WriterRecorder
import com.tg.data.media.VideoFileScaleJpgRecorder
import com.tg.data.media.VideoFileScaleRecorder
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs

/**
 * Records the device-level stream to a local mp4 file and exports it when requested.
 */
@Suppress("UNUSED")
class DeviceScreenRecord constructor(context: Context) {

    /**
     * onStart runs on the thread that called start(), while stateLock is held, once the native
     * recorder has begun. onStop is posted to the main thread, and only when the state was
     * RECORDING at stop time.
     */
    interface RecordingLifecycleObserver {
        fun onStart()
        fun onStop()
    }

    /**
     * onStart is posted whenever a key frame arms writing, and onComplete is posted only by the
     * two asynchronous finish overloads. stopSilently and finishForDownload never call onComplete.
     */
    interface RecordStatusObserver {
        fun onStart()
        fun onComplete(success: Boolean, filePath: String)
        /**
         * Called on the main thread with the accumulated recording duration.
         */
        fun onDurationUpdate(durationMillis: Long)
    }

    /**
     * Used for the cache directory lookup and for the media-scanner broadcasts in finish and
     * export.
     */
    private val appContext: Context = context
    /**
     * Serializes appendVideo, appendAudio and finish, so no frame write can overlap the native
     * end() call. The lifecycle state is guarded separately by stateLock.
     */
    private val lock: Lock = ReentrantLock()
    /**
     * Filled in init and used only to tag log lines.
     */
    var instanceIdentity: String = ""
    /**
     * A copy-on-write set, so the main-thread onStop loop can iterate while other threads add or
     * remove observers; adding the same observer twice keeps one entry.
     */
    private val lifecycleObservers = CopyOnWriteArraySet<RecordingLifecycleObserver>()
    private val stateLock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds small frames waiting to be merged by recordIFrameBuild. It is touched only under lock
     * and cleared by start and by every flush.
     */
    private val pendingFrames: MutableList<AVFrames> = ArrayList()

    /**
     * Replaced on each start and stays null before the first one, so the null-safe write calls
     * below skip writing until start has run.
     */
    private var recorder: VideoFileBaseRecorder? = null

    // Codec id handed to the native recorder
    private var codecId = 0

    /**
     * Must be set before start. Both nonzero picks a scale, scale-jpg or base recorder, and either
     * one zero picks the mp4 writer recorder.
     */
    var width: Int = 0
    var height: Int = 0

    /**
     * Optional post-processor; applied at [finish] when the file is finalized.
     */
    internal var fileFinalizer: RecordingFileFinalizer? = null
    /**
     * When true, frames take the write-through download path, the file name gets a UUID suffix,
     * finish rejects the file after a failed write, and finish sends no media-scanner broadcast.
     */
    internal var managedDownloadExport = false
    /**
     * Read only when both sizes are nonzero and usesAltCodec() is false.
     */
    var isScale = false
    /**
     * Gives the generated setter its own JVM name; otherwise it would have the same JVM signature
     * as the explicit setRecordStatusObserver below.
     */
    @set:JvmName("assignRecordStatusObserver")
    var recordStatusObserver: RecordStatusObserver? = null

    fun setRecordStatusObserver(observer: RecordStatusObserver?) {
        recordStatusObserver = observer
    }
    /**
     * Notified before the observers in lifecycleObservers, on both start and stop.
     */
    var recordingLifecycleObserver: RecordingLifecycleObserver? = null
    /**
     * Raw device timestamp of the last accepted video frame. A value of 0 means no frame has been
     * accepted yet, so the first frame computes no difference.
     */
    private var lastVideoTimestamp: Long = 0
    /**
     * Together with lastTimelapse, this is passed to the discontinuity check for the next frame.
     */
    private var lastSortNo: Int = 0
    private var lastTimelapse: Boolean = false
    private var lastAudioTimestamp: Long = 0
    /**
     * Used only by the download path. It stays null until the first successful write and then
     * serves as the lower bound that later timestamps must exceed.
     */
    private var lastWrittenVideoTimestamp: Long? = null
    /**
     * Sticky for the whole session; only start clears it.
     */
    private var writeFailed = false
    /**
     * Rebased output timestamps. They are used only after syntheticTimestamps is set, and grow by
     * the raw frame differences.
     */
    private var videoRecordTimestamp: Long = 0
    private var audioRecordTimestamp: Long = 0
    /**
     * Assigned by start and kept after finish, so callbacks can report the path and export can
     * copy the file.
     */
    private var outputFile: File? = null

    /**
     * Set by the first video gap and left on until the next start, so every later video and audio
     * frame gets a rebased timestamp.
     */
    private var syntheticTimestamps = false
    /**
     * Handle returned by recorder.begin. 0 means not started or a native failure, and finish
     * always resets it to 0.
     */
    private var recordIndex: Long = 0
    private var keyFrameSeen = false
    /**
     * Moves IDLE→STARTING→RECORDING→STOPPING and is read and written only inside stateLock.
     * start() treats STOPPING the same as IDLE.
     */
    private var state = STATE_IDLE
    /**
     * Set to true by finish only when the file is non-empty and finalization succeeded. export
     * refuses to run until it is true.
     */
    var isCacheReady = false
    /**
     * Set for the duration of a copy, so a second export call made meanwhile returns false.
     */
    private var exporting = false
    /**
     * Nonzero from start until the first video frame passes the key-frame gate; the elapsed time
     * is logged once and then the field is cleared.
     */
    private var recordLaunchTime: Long = 0

    /**
     * Sum of the raw timestamp differences between accepted video frames. A gap contributes 0.
     */
    private var durationMs: Long = 0L

    /**
     * True from a successful begin until finish resets recordIndex.
     */
    val isStarted: Boolean
        get() = recordIndex != 0L

    internal val recordedBytes: Long
        get() = outputFile?.length() ?: 0L

    init {
        instanceIdentity = address()
    }

    /**
     * Must be called before start, which passes codecId to begin and uses it to choose the
     * recorder. For example, 10 stays 10, 78 becomes 1, 79 becomes 12 and 80 becomes 13; any other
     * value passes through unchanged. Inputs 10 and 79 both end up matching usesAltCodec().
     */
    fun setCodecId(codecId: Int) {
        this.codecId = when (codecId) {
            10 -> codecId
            78 -> 1
            79 -> 12
            80 -> 13
            else -> codecId
        }
    }

    fun addRecordingLifecycleObserver(observer: RecordingLifecycleObserver) {
        lifecycleObservers.add(observer)
    }

    fun removeRecordingLifecycleObserver(observer: RecordingLifecycleObserver) {
        lifecycleObservers.remove(observer)
    }

    /**
     * Promotes only from STARTING. If a stop has already moved the state to STOPPING, no onStart
     * is sent. Observers run while stateLock is held.
     */
    private fun notifyLifecycleStart() {
        synchronized(stateLock) {
            if (state != STATE_STARTING) {
                return
            }
            state = STATE_RECORDING
            recordingLifecycleObserver?.onStart()
            for (observer in lifecycleObservers) {
                observer.onStart()
            }
        }
    }

    /**
     * From STARTING the state moves to STOPPING without notifying; from RECORDING it moves to
     * STOPPING and posts onStop. Any other state does nothing, so repeated stop calls notify at
     * most once.
     */
    private fun scheduleStopNotification() {
        val shouldNotify = synchronized(stateLock) {
            when (state) {
                STATE_STARTING -> {
                    state = STATE_STOPPING
                    false
                }

                STATE_RECORDING -> {
                    state = STATE_STOPPING
                    true
                }

                else -> false
            }
        }
        if (!shouldNotify) {
            return
        }
        // Posted after stateLock is released, so observers run on the main thread without holding
        // it.
        mainHandler.post {
            recordingLifecycleObserver?.onStop()
            for (observer in lifecycleObservers) {
                observer.onStop()
            }
        }
    }

    /**
     * Returns false while another start is in progress. Returns true without creating a new file
     * when already RECORDING.
     */
    fun start(): Boolean {
        synchronized(stateLock) {
            if (state == STATE_STARTING) {
                return false
            }
            if (state == STATE_RECORDING) {
                return true
            }
            // STARTING is claimed before the slow file and native work, so a concurrent start call
            // returns false instead of opening a second recorder.
            state = STATE_STARTING
        }

        // The name comes from the current time to the millisecond. In managed mode a random UUID
        // is appended, so two recordings started in the same millisecond still get different
        // files.
        val mp4FileName = "video_record_" + SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(
            Date()
        ) + (if (managedDownloadExport) "-" + UUID.randomUUID() else "") + ".mp4"
        TGLog.i(TAG, "[start] MP4_CACHE_FILE_NAME: $mp4FileName")
        // The path is whatever FileUtil.getDiskFileDir returns for this name; its parent
        // directories are created below if they are missing.
        outputFile = File(
            FileUtil.getDiskFileDir(appContext, mp4FileName).absolutePath
        )
        if (outputFile!!.parentFile != null) {
            if (!outputFile!!.parentFile.exists()) {
                outputFile!!.parentFile.mkdirs()
            }
        }
        // A leftover file with the same name is removed, so the native recorder starts from an
        // empty file.
        if (outputFile!!.exists()) {
            TGLog.i(TAG, "[start] remove exist cache.")
            outputFile!!.delete()
        }
        // Init the native recorder service
        Mp4Core.init()
        // Create recorder
        recorder = if (width != 0 && height != 0) {
            // For example, 1280x720 with codecId 12 gives the scale-jpg recorder, and codecId 1
            // with isScale true gives the scale recorder. A width or height of 0 gives the mp4
            // writer recorder whatever the codec.
            if (usesAltCodec()) {
                VideoFileScaleJpgRecorder().apply { setWidth(this@DeviceScreenRecord.width);setHeight(this@DeviceScreenRecord.height) }
            } else {
                if (isScale) {
                    VideoFileScaleRecorder().apply { setWidth(this@DeviceScreenRecord.width);setHeight(this@DeviceScreenRecord.height) }
                } else {
                    VideoFileBaseRecorder().apply { setHeight(this@DeviceScreenRecord.height);setWidth(this@DeviceScreenRecord.width) }
                }
            }
        } else {
            VideoFileMp4WriterRecorder().apply { setWidth(this@DeviceScreenRecord.width);setHeight(this@DeviceScreenRecord.height) }
        }

        // begin opens the native file and returns a nonzero handle on success.
        recordIndex = recorder!!.begin(outputFile!!.absolutePath, codecId)

        // native create error
        if (recordIndex == 0L) {
            // The state is rolled back only if it is still STARTING, so a stop that arrived in the
            // meantime keeps STOPPING.
            synchronized(stateLock) {
                if (state == STATE_STARTING) {
                    state = STATE_IDLE
                }
            }
            return false
        }

        // onStart observers run before the per-session fields below are reset.
        notifyLifecycleStart()
        // Clears every per-session field, including the sticky failure flag and
        // synthetic-timestamp mode.
        keyFrameSeen = false
        pendingFrames.clear()
        isCacheReady = false
        durationMs = 0
        lastVideoTimestamp = 0
        lastSortNo = 0
        lastTimelapse = false
        syntheticTimestamps = false
        lastAudioTimestamp = 0
        audioRecordTimestamp = 0
        videoRecordTimestamp = 0
        lastWrittenVideoTimestamp = null
        writeFailed = false
        recordLaunchTime = System.currentTimeMillis()
        TGLog.i(
            TAG,
            "[" + instanceIdentity + "][start] started, recordIndex = " + recordIndex + ", codec = " + codecId + " RecorderName = " + recorder!!.name
        )
        TGLog.i(
            TAG,
            "[" + instanceIdentity + "][start] width = " + width + ", height = " + height
        )
        return true
    }

    /**
     * Holds lock for the whole call, and every exit path releases it. The managed branch releases
     * it in finally.
     */
    fun appendVideo(avFrames: AVFrames) {
        lock.lock()
        // In managed mode, no gap detection or frame copy happens here; writeDownloadVideo handles
        // each frame.
        if (managedDownloadExport) {
            try {
                // Caller owns the raw frame; write through without retaining it.
                writeDownloadVideo(avFrames)
            } finally {
                lock.unlock()
            }
            return
        }
        val mediaCodec = avFrames.mediaCodec
        // up date KeyFrame Status
        val oldKeyFrameSeen = keyFrameSeen
        // Here a key frame means flags == 1. The download path uses isKeyFrame instead.
        if (avFrames.flags == 1) {
            keyFrameSeen = true
        }
        // onStart is posted only when writing changes from disarmed to armed. A gap disarms
        // writing, so the next key frame that is not itself the gap frame posts onStart again.
        if (oldKeyFrameSeen != keyFrameSeen && keyFrameSeen) {
            mainHandler.post(java.lang.Runnable {
                if (recordStatusObserver != null) {
                    recordStatusObserver?.onStart()
                }
            })
        }

        // Frames before the first key frame are dropped. appendAudio checks the same flag, so
        // audio is dropped too.
        if (!keyFrameSeen) {
            // not i frame , Does Not start writing
            TGLog.i(
                TAG,
                "[" + instanceIdentity + "] wait for KeyFrame ,timestamp: " + avFrames.timestamp + "  flag : " + avFrames.flags
            )
            lock.unlock()
            return
        }

        val timelapseFrame = isTimelapseFrame(avFrames)
        //1.  Reset when the video is discontinuous, rely on sortNo, mSortNo (previous ts);
        var timeStampDiff: Long = 0
        if (lastVideoTimestamp != 0L) {  // not the first frame
            // The difference can be negative. The policy decides from it, the sort numbers and the
            // timelapse flags whether the stream jumped.
            timeStampDiff = avFrames.timestamp - lastVideoTimestamp
            //the time is not the same
            if (DeviceScreenRecordTimestampPolicy.isVideoTimestampDiscontinuous(
                    timeStampDiff,
                    lastSortNo,
                    avFrames.sortNo,
                    lastTimelapse,
                    timelapseFrame,
                )
            ) {
                // After a gap, writing re-arms only on a key frame. Both tracks switch to
                // synthetic timestamps, seeded by the policy from their current synthetic value
                // and the last raw timestamp.
                keyFrameSeen = false       // start video recording，to checking  I Frame
                videoRecordTimestamp = DeviceScreenRecordTimestampPolicy.initialSyntheticTimestamp(
                    videoRecordTimestamp,
                    lastVideoTimestamp,
                )
                audioRecordTimestamp = DeviceScreenRecordTimestampPolicy.initialSyntheticTimestamp(
                    audioRecordTimestamp,
                    lastAudioTimestamp,
                )
                syntheticTimestamps = true
                TGLog.d(
                    TAG,
                    "[appendVideo] discontinuous video recording timestamp：" + avFrames.timestamp + " lastTimeStamp:" + lastVideoTimestamp + "  lastVideoRecordTimeStamp：" + videoRecordTimestamp
                )
                // Only continue when the current frame is an I frame
                if (avFrames.flags == 1) {
                    keyFrameSeen = true
                }
                // A non-key frame at a gap is dropped. lastVideoTimestamp still holds the time
                // before the gap, so the next frame is compared against that value.
                if (!keyFrameSeen) {
                    lock.unlock()
                    return
                }
                // The key frame after a gap adds nothing to durationMs and is written at the newly
                // seeded synthetic timestamp.
                timeStampDiff = 0
            }
            // For example, frames at 1000 and 1040 add 40. The update is posted for every accepted
            // frame after the first.
            durationMs += timeStampDiff
            mainHandler.post(java.lang.Runnable {
                if (recordStatusObserver != null) {
                    recordStatusObserver?.onDurationUpdate(durationMs)
                }
            })
        }
        // recordLaunchTime is logged only once, for the first frame that passes the key-frame gate
        // after start.
        if (recordLaunchTime != 0L) {
            TGLog.i(TAG, "[record-launch-time]  = " + (System.currentTimeMillis() - recordLaunchTime))
            recordLaunchTime = 0
        }

        //2.   update vars: mSortNo, mLastTimeStamp
        lastVideoTimestamp = avFrames.timestamp
        // Raw values are stored even when synthetic timestamps are written, because gap detection
        // compares raw device times.
        lastSortNo = avFrames.sortNo
        lastTimelapse = timelapseFrame
        // keyframe buffer from device download maybe unstable , concat several pakage to one .
        //3. Recording video files
        if (recordIndex != 0L && mediaCodec != 0) {
            // A new AVFrames is built, so the rebased timestamp and the merge below change it and
            // not the caller's frame.
            val record = AVFrames(avFrames.flags, avFrames.data, avFrames.timestamp)
            record.copyRuntimeMetadataFrom(avFrames)
            // Each accepted frame adds its raw difference; a seeded base of S followed by 40 ms
            // frames gives S, S+40, S+80.
            if (syntheticTimestamps) {
                videoRecordTimestamp += timeStampDiff
                record.timestamp = videoRecordTimestamp
            }
            // A null result means the frame was held for merging. It is written later inside a
            // combined frame that carries the first held frame's timestamp.
            val frame = recordIFrameBuild(record)
            if (frame != null) {
                try {
                    recorder?.writeVideo(record)
                    // The finalizer receives the caller's raw frame and the timestamp actually
                    // written.
                    fileFinalizer?.onVideoWritten(avFrames, record.timestamp)
                } catch (e: Throwable) {
                    lock.unlock()
                    throw e
                }
            } else {
                TGLog.i(TAG, "[appendVideo]recordIFrameBuild error ")
            }
        }
        TGLog.d(
            TAG,
            "[appendVideo] lastTimeStamp:" + lastVideoTimestamp + " flag:" + avFrames.flags + " lastSortNo:" + lastSortNo + " lastVideoRecordTimeStamp:" + videoRecordTimestamp
        )
        lock.unlock()
    }

    /**
     * Raw frame flags of 2 or 3 also count as timelapse, even when isTimelapse is false.
     */
    private fun isTimelapseFrame(avFrames: AVFrames): Boolean {
        return avFrames.isTimelapse ||
            avFrames.rawFrameFlags == 3 ||
            avFrames.rawFrameFlags == 2
    }

    /**
     * Merges small key frames with the frames that follow them. A key frame under PACK_SIZE bytes,
     * and every small frame after it, is held in pendingFrames and null is returned; the next
     * frame of PACK_SIZE bytes or more flushes them all as one frame. The argument is changed in
     * place and returned, so callers write the same object they passed.
     */
    private fun recordIFrameBuild(avFrames: AVFrames): AVFrames? {
        val size = avFrames.data.size
        // With PACK_SIZE 200, a 120-byte key frame is held, a following 80-byte frame is held too,
        // and a 500-byte frame flushes them as one 700-byte frame. A 150-byte non-key frame with
        // nothing held is returned unchanged.
        if (pendingFrames.isEmpty() && avFrames.isKeyFrame && size < PACK_SIZE) {
            pendingFrames.add(avFrames)
            return null
        }
        if (pendingFrames.isNotEmpty() && size < PACK_SIZE) {
            pendingFrames.add(avFrames)
            return null
        }
        //pakage as much as possible , if too big , just write it to the file and drop data over
        if (pendingFrames.isNotEmpty() && size >= PACK_SIZE) {
            // The current frame is appended last, so its bytes end the merged payload.
            var data = ByteArray(0)
            pendingFrames.add(avFrames)
            //Combine in the selected mode
            for (vf in pendingFrames) {
                // Each pass allocates a buffer for the bytes gathered so far plus the next frame,
                // then copies both in.
                val dataByteBuffer = ByteBuffer.allocate(data.size + vf.data.size)
                if (data.isNotEmpty()) {
                    dataByteBuffer.put(data)
                } else {
                    // same to ts, just for this package
                    avFrames.timestamp = vf.timestamp
                    // Only the first held frame supplies the timestamp and flags, so the merged
                    // frame keeps the key-frame flag.
                    avFrames.flags = vf.flags
                }
                dataByteBuffer.put(vf.data)
                data = dataByteBuffer.array()
            }
            avFrames.data = data
            // Cleared after a flush, so the next small key frame starts a new group.
            pendingFrames.clear()
        }
        return avFrames
    }

    /**
     * Appends an audio frame.
     */
    fun appendAudio(avFrames: AVFrames) {
        // The download branch releases the lock in its finally block; the other branch unlocks on
        // each return.
        lock.lock()

        //1. Reset when the audio is discontinuous
        if (managedDownloadExport) {
            try {
                // Audio before the first video key frame, or after any failed write, is dropped.
                // This path does no gap handling and no rebasing.
                if (recordIndex == 0L || !keyFrameSeen || writeFailed) {
                    return
                }
                // Caller owns the raw audio frame; write through without retaining it.
                val ret = recorder?.writeAudio(avFrames) ?: -1
                // A negative code, or -1 when there is no recorder, marks the whole file as
                // failed.
                if (ret < 0) {
                    writeFailed = true
                    TGLog.e(TAG, "[download-write] audio failed code=$ret")
                } else {
                    fileFinalizer?.onAudioWritten(avFrames)
                }
                return
            } catch (e: Exception) {
                writeFailed = true
                TGLog.e(TAG, "[download-write] audio failed: ${e.message}")
                return
            } finally {
                lock.unlock()
            }
        }
        // The previous raw value is kept so it can seed the synthetic base below.
        val lastTimeStamp = lastAudioTimestamp
        var timeStampDiff: Long = 0
        if (lastTimeStamp != 0L) {
            timeStampDiff = avFrames.timestamp - lastAudioTimestamp
            // For example, last 5000 and current 5400 give a difference of 400, which is over 300:
            // the audio base is reseeded, the new raw time is stored and this frame is dropped.
            // 5250 gives 250 and continues. An audio gap does not switch on synthetic mode.
            if (abs(timeStampDiff) - 300 > 0) {
                audioRecordTimestamp = DeviceScreenRecordTimestampPolicy.initialSyntheticTimestamp(
                    audioRecordTimestamp,
                    lastAudioTimestamp,
                )
                TGLog.d(
                    TAG,
                    "[appendAudio] [] lastAudioTimeStamp:$lastAudioTimestamp  $audioRecordTimestamp"
                )
                lastAudioTimestamp = avFrames.timestamp
                lock.unlock()
                return
            }
        }

        // Does Not start writing
        if (!keyFrameSeen) {
            // The key-frame gate is shared with video, so audio before the first key frame is
            // never written.
            lock.unlock()
            return
        }
        // Updated before writing, so the next frame's difference is measured from this one.
        lastAudioTimestamp = avFrames.timestamp
        val record = AVFrames(avFrames.flags, avFrames.data, avFrames.timestamp)
        record.copyRuntimeMetadataFrom(avFrames)
        if (syntheticTimestamps) {
            // If synthetic mode is on but the audio base is still 0, the base is seeded from the
            // previous raw audio time, or from this frame's time when there was none.
            if (audioRecordTimestamp == 0L) {
                val timestampBase =
                    if (lastTimeStamp == 0L) avFrames.timestamp else lastTimeStamp
                audioRecordTimestamp = DeviceScreenRecordTimestampPolicy.initialSyntheticTimestamp(
                    audioRecordTimestamp,
                    timestampBase,
                )
            }
            // The difference is 0 for the first audio frame, so that frame lands exactly on the
            // seeded base.
            audioRecordTimestamp += timeStampDiff
            record.timestamp = audioRecordTimestamp
        }
        TGLog.d(
            TAG,
            "[appendAudio] lastAudioTimeStamp:$lastAudioTimestamp lastAudioRecordTimeStamp:$audioRecordTimestamp"
        )
        // Cache parameters and data after start
        if (recordIndex != 0L) {
            // Here the return code of writeAudio is not checked, unlike the download path.
            recorder?.writeAudio(record)
        }
        lock.unlock()
    }

    /**
     * After setCodecId, this is true for input codes 10 and 79.
     */
    private fun usesAltCodec(): Boolean {
        return codecId == 12 || codecId == 10
    }

    /**
     * Copies in 5 KB chunks and returns false if opening, reading, writing or closing throws. A
     * partly written target is left in place.
     */
    fun copyFile(fileSrc: File?, fileTo: File?): Boolean {
        var isOk = true
        var ins: BufferedInputStream? = null
        var out: BufferedOutputStream? = null
        try {
            ins = BufferedInputStream(FileInputStream(fileSrc))
            out = BufferedOutputStream(FileOutputStream(fileTo))
            val buffer = ByteArray(5 * 1024)
            var len: Int
            while (ins.read(buffer).also { len = it } != -1) {
                out.write(buffer, 0, len)
            }
            out.flush()
        } catch (e: Throwable) {
            isOk = false
            TGLog.i(TAG, "copyFile: err $e")
        } finally {
            try {
                ins?.close()
                out?.close()
            } catch (e: Throwable) {
                isOk = false
                TGLog.i(TAG, "copyFile: err $e")
            }
        }
        return isOk
    }

    /**
     * On Android Q and later, only the target's file name is used; a new MediaStore video row is
     * created under targetRelativePath. On older versions, the file is copied to the exact target
     * path. Any exception returns false.
     */
    fun copyVideoFileToDCIM(
        sourceVideoFile: File?,
        targetVideoFile: File?,
        targetRelativePath: String = Environment.DIRECTORY_DCIM
    ): Boolean {
        TGLog.i(TAG, "DeviceScreenRecord copyVideoFileToDCIM")
        try {
            // 1. 参数有效性检查
            if (sourceVideoFile == null || !sourceVideoFile.exists() || targetVideoFile == null) {
                TGLog.e(TAG, "DeviceScreenRecord copyVideoFileToDCIM invalid source or target.")
                return false
            }

            // 2. 逻辑分支
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TGLog.i(TAG, "DeviceScreenRecord copyVideoFileToDCIM == ")
                TGLog.i(TAG, "DeviceScreenRecord copyVideoFileToDCIM == ")
                val resolver = GlobalApplicationContext.application().contentResolver

                val finalDisplayName = targetVideoFile.name ?: "video.mp4"

                TGLog.i(
                    TAG,
                    "DeviceScreenRecord copyVideoFileToDCIM: targetDisplayName = $finalDisplayName"
                )
                TGLog.i(
                    TAG,
                    "DeviceScreenRecord copyVideoFileToDCIM: targetRelativePath = $targetRelativePath"
                )

                // The row is named after the target file and placed in the relative directory,
                // with type video/mp4.
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, finalDisplayName) // 目标文件名
                    put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        targetRelativePath
                    ) // 目标相对路径
                }

                // insert returns null when no row can be created, which leads to the run block and
                // false.
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                    ?.let { uri ->
                        try {
                            FileInputStream(sourceVideoFile).use { inputStream ->
                                resolver.openOutputStream(uri)?.use { outputStream ->
                                    inputStream.copyTo(outputStream)
                                } ?: throw IOException("DeviceScreenRecord Cannot open source or destination stream.")
                            }
                        } catch (e: Exception) {
                            // The half-written row is removed, and the rethrown exception reaches
                            // the outer catch, which returns false.
                            resolver.delete(uri, null, null)
                            throw e
                        }
                        return true
                    }
                    ?: run {
                        TGLog.e(TAG, "DeviceScreenRecord Failed to create new MediaStore record.")
                        return false
                    }

            } else { // API < 29: plain file copy
                // Before Q, the target's parent directories are created so that the direct file
                // copy can open the target.
                if (targetVideoFile.parentFile != null && !targetVideoFile.parentFile.exists()) {
                    targetVideoFile.parentFile.mkdirs()
                }
                return copyFile(sourceVideoFile, targetVideoFile)
            }

        } catch (ex: Exception) {
            TGLog.e(TAG, "DeviceScreenRecord Error occurred while copying video file.", ex)
            return false
        }
    }

    /**
     * Requires a ready cache, no copy in progress and a non-empty file. sdDirPath is used as the
     * target file path. On success, the cache file is deleted, so a later export call fails at the
     * file check.
     */
    fun export(sdDirPath: String): Boolean {
        if (!isCacheReady) {
            TGLog.i(TAG, "saveVideoToSdCard: cache not ready.")
            return false
        }
        if (exporting) {
            TGLog.i(TAG, "saveVideoToSdCard: already exporting.")
            return false
        }
        TGLog.i(TAG, "saveVideoToSdCard: exporting ...")
        if (outputFile?.exists() == false || outputFile!!.length().toInt() == 0) {
            TGLog.i(TAG, "saveVideoToSdCard: file not exist")
            return false
        }
        exporting = true
        val sdCardVideoFile: File = File(sdDirPath)
        // Parent directories are created here as well, before the copy helper runs.
        if (sdCardVideoFile.parentFile != null && !sdCardVideoFile.parentFile.exists()) {
            sdCardVideoFile.parentFile.mkdirs()
        }
        TGLog.i(TAG, "saveVideoToSdCard: getInstance ")
        val ret = copyVideoFileToDCIM(outputFile, sdCardVideoFile)
        TGLog.i(TAG, "saveVideoToSdCard: ret = $ret")
        TGLog.i(TAG, "saveVideoToSdCard: sdCardVideoFile = $sdCardVideoFile")
        if (!ret) {
            exporting = false
            return false
        }
        // The copied file is announced to the media scanner only after a successful copy.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(sdCardVideoFile)
        appContext.sendBroadcast(intent)
        exporting = false
        outputFile?.delete()
        return true
    }

    /**
     * Finishes the cached recording in the caller thread.
     */
    fun finish(): Boolean {
        TGLog.i(TAG, "[finish] ")
        val ret: Boolean
        // Takes the same lock as the append methods, so end() waits for any frame write in
        // progress.
        lock.lock()
        ret = try {
            // A recorder that never started, or is already finished, returns false without
            // touching the file.
            if (recordIndex != 0L) {
                // Close record
                recorder?.end()
                TGLog.i(TAG, "finishMp4Writer: mp4 writer end on file = $outputFile")
                // A failed download write leaves a corrupt file; reject it.
                if (managedDownloadExport && writeFailed) {
                    // In managed mode, a failed write makes finish return false even though the
                    // native file was closed.
                    isCacheReady = false
                    return false
                }
                // Check file size
                if (outputFile?.exists() == true && outputFile!!.length() > 0) {
                    // Post-finalization; on failure the cache is not reported ready.
                    val finalized = try {
                        // When no finalizer is set, this counts as success.
                        fileFinalizer?.finish(outputFile!!) ?: true
                    } catch (e: Exception) {
                        TGLog.e(TAG, "[finish] file finalization failed: ${e.message}")
                        false
                    }
                    if (!finalized) {
                        isCacheReady = false
                        return false
                    }
                    TGLog.i(TAG, "finishMp4Writer: cache file ok, notify write success")
                    // This is the only place that marks the cache as ready for export.
                    isCacheReady = true
                    // Let the media scanner pick up the file
                    if (!managedDownloadExport) {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data = Uri.fromFile(outputFile)
                        appContext.sendBroadcast(intent)
                    }
                    // Returning inside try still runs the finally block below, so recordIndex is 0
                    // and isStarted is false after every path.
                    return true
                }
                recordIndex = 0
                TGLog.i(TAG, "finishMp4Writer: file not exist")
                false
            } else {
                false
            }
        } finally {
            // Resetting here lets a second finish call fall through to false without calling end()
            // again.
            recordIndex = 0
            lock.unlock()
        }
        return ret
    }

    /**
     * Finishes asynchronously. The consumer runs in a worker thread.
     */
    fun finish(consumer: Consumer<Boolean>) {
        // The stop notification is scheduled at once on the caller's thread, before the background
        // finish completes. The consumer runs on the pool thread before onComplete is posted to
        // the main thread.
        TGLog.i(TAG, "[finish] path = " + outputFile?.absolutePath)
        TGThreadPool.execute(Runnable {
            if (finish()) {
                TGLog.i(TAG, "[finish]  success")
                consumer.accept(true)
                mainHandler.post(java.lang.Runnable {
                    if (recordStatusObserver != null) {
                        recordStatusObserver?.onComplete(
                            true,
                            if (outputFile != null) outputFile!!.absolutePath else ""
                        )
                    }
                })
            } else {
                TGLog.i(TAG, "[finish] finish failed")
                consumer.accept(false)
                mainHandler.post(java.lang.Runnable {
                    if (recordStatusObserver != null) {
                        recordStatusObserver?.onComplete(
                            false,
                            if (outputFile != null) outputFile!!.absolutePath else ""
                        )
                    }
                })
            }
        })
        scheduleStopNotification()
    }

    /**
     * Finishes and exports the recording to [path] when the cache was ready.
     */
    fun finish(path: String, consumer: Consumer<Boolean>) {
        // The result is true only when both finish and export succeed. On success, onComplete
        // reports the cache path, which export has already deleted.
        TGLog.i(TAG, "[finish] path = $path")
        TGThreadPool.execute(Runnable {
            if (finish()) {
                if (export(path)) {
                    TGLog.i(TAG, "[finish] export success")
                    consumer.accept(true)
                    mainHandler.post(java.lang.Runnable {
                        if (recordStatusObserver != null) {
                            recordStatusObserver?.onComplete(
                                true,
                                if (outputFile != null) outputFile!!.absolutePath else ""
                            )
                        }
                    })
                } else {
                    TGLog.i(TAG, "[finish] export failed")
                    consumer.accept(false)
                    mainHandler.post(java.lang.Runnable {
                        if (recordStatusObserver != null) {
                            recordStatusObserver?.onComplete(
                                false,
                                if (outputFile != null) outputFile!!.absolutePath else ""
                            )
                        }
                    })
                }
            } else {
                TGLog.i(TAG, "[finish] finish failed")
                consumer.accept(false)
                mainHandler.post(java.lang.Runnable {
                    if (recordStatusObserver != null) {
                        recordStatusObserver?.onComplete(
                            false,
                            if (outputFile != null) outputFile!!.absolutePath else ""
                        )
                    }
                })
            }
        })
        scheduleStopNotification()
    }

    /**
     * Finishes the managed recording and returns the cache file without exporting it.
     * [isPending] is evaluated after the native close; when it is false the cache is deleted.
     */
    internal fun finishForDownload(
        isPending: () -> Boolean = { true },
        consumer: (File?) -> Unit,
    ) {
        // isPending is checked only after the native close. If it returns false, the cache is
        // deleted even after a successful finish. The consumer is always called on the pool
        // thread, with null on failure, on an exception, or when the recording is no longer
        // pending.
        TGThreadPool.execute {
            var cacheFile: File? = null
            try {
                val finished = finish()
                if (!isPending()) {
                    outputFile?.delete()
                } else if (finished) {
                    cacheFile = outputFile
                }
            } catch (error: Exception) {
                TGLog.e(TAG, "[finishForDownload] native close failed: ${error.message}")
            }
            consumer(cacheFile)
        }
        scheduleStopNotification()
    }

    /**
     * Finishes in the background without reporting to the status observer.
     */
    fun stopSilently() {
        // Observers still get onStop, but onComplete is never posted.
        TGLog.i(TAG, "[stopSilently]")
        TGThreadPool.execute { finish() }
        scheduleStopNotification()
    }

    /**
     * Finishes, copies the cached mp4 to [targetFile], deletes the cache on success,
     * and returns whether both steps succeeded.
     */
    fun finishToPrivateFile(targetFile: File): Boolean {
        // Runs finish() on the caller's thread and ends the lifecycle state without notifying, so
        // observers get no onStop.
        markStoppedSilently()
        if (!finish()) {
            return false
        }
        val source = outputFile ?: return false
        val parent = targetFile.parentFile
        // If the parent directory cannot be created, the method returns false and the cache file
        // is kept.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false
        }
        // A target that cannot be deleted stops the copy, so old content is never mixed with new.
        if (targetFile.exists() && !targetFile.delete()) {
            return false
        }
        val isOk = copyFile(source, targetFile)
        if (isOk) {
            // Only drop the cache once the copy landed.
            source.delete()
        } else {
            // After a failed copy, the partial target is removed and the cache stays in place.
            targetFile.delete()
        }
        return isOk
    }

    /**
     * Ignores finish's result and always deletes the cache. Observers get neither onStop nor
     * onComplete.
     */
    fun discardPrivateRecording() {
        markStoppedSilently()
        finish()
        outputFile?.delete()
        isCacheReady = false
    }

    /**
     * Moves the state to STOPPING without posting onStop, so a later scheduleStopNotification
     * finds STOPPING and does nothing.
     */
    private fun markStoppedSilently() {
        synchronized(stateLock) {
            if (state == STATE_STARTING || state == STATE_RECORDING) {
                state = STATE_STOPPING
            }
        }
    }

    /**
     * Runs on the main thread and reads durationMs at that moment, not at the moment it was
     * posted.
     */
    private fun reportDurationUpdate() {
        recordStatusObserver?.onDurationUpdate(durationMs)
    }

    companion object {
        const val TAG = "DeviceScreenRecord_"
        const val STATE_IDLE = 0
        const val STATE_STARTING = 1
        const val STATE_RECORDING = 2
        const val STATE_STOPPING = 3
        /**
         * Frames shorter than 200 bytes are held by recordIFrameBuild for merging.
         */
        private const val PACK_SIZE = 100 * 2
    }

    // ---------------------------------------------------------------
    // Download path: each frame is written through on its own, with
    // key-frame arming, a failure tombstone and a monotonic guard.
    // ---------------------------------------------------------------

    private fun writeDownloadVideo(frame: AVFrames) {
        // Frames that arrive before start, or that carry mediaCodec 0, are ignored.
        if (recordIndex == 0L || frame.mediaCodec == 0) return
        // Once a write has failed the mp4 is corrupt; never write more through it.
        if (writeFailed) return
        // Writing is armed by the first frame whose isKeyFrame is true. Until then every video
        // frame is dropped, and audio too.
        if (!keyFrameSeen) {
            if (!frame.isKeyFrame) return
            keyFrameSeen = true
            mainHandler.post(java.lang.Runnable {
                if (recordStatusObserver != null) {
                    recordStatusObserver?.onStart()
                }
            })
        }
        // A copy is written, so merging and timestamps never change the caller's frame.
        val downloadFrame = AVFrames(frame.flags, frame.data, frame.timestamp).apply {
            copyRuntimeMetadataFrom(frame)
        }
        // A null result means the frame is being held for merging, and it is written later.
        val record = recordIFrameBuild(downloadFrame) ?: return
        // For example, a previous timestamp of 2000 and a current one of 2000 set writeFailed.
        // After that, every later frame and all audio are dropped, and finish returns false.
        val previousTimestamp = lastWrittenVideoTimestamp
        if (previousTimestamp != null && record.timestamp <= previousTimestamp) {
            // A timestamp that does not move forward marks the file as failed.
            writeFailed = true
            TGLog.e(
                TAG,
                "[download-write] non-monotonic video previous=$previousTimestamp " +
                    "current=${record.timestamp}"
            )
            return
        }
        try {
            recorder?.writeVideo(record)
            fileFinalizer?.onVideoWritten(frame, record.timestamp)
            lastWrittenVideoTimestamp = record.timestamp
            // The first write adds nothing, and later ones add the step: 2000 then 2040 adds 40.
            if (previousTimestamp != null) {
                durationMs += record.timestamp - previousTimestamp
            }
            // The duration update is posted even for the first written frame, when it still
            // reports 0.
            mainHandler.post(java.lang.Runnable { reportDurationUpdate() })
        } catch (e: Exception) {
            writeFailed = true
            TGLog.e(TAG, "[download-write] video failed: ${e.message}")
        }
    }
}
