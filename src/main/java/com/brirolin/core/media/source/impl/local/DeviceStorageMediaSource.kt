/*
 * Plays recordings stored on a connected camera. Start, stop, seek, speed and pause commands go
 * through the camera handle or the instruction channel, and each one also raises a control event
 * on the customized IoT device. On a reconnect, onBeforeMediaTransportStart stores the last
 * rendered timestamp as a floor, and startVideo asks the camera to play from that point.
 * shouldPublishPlaybackUtc then holds back timestamps until one lands near the floor or the gate
 * times out. A generation counter goes up on each resume and each reset, so callers can drop work
 * tied to an older position; the gate fields change together under one lock.
 */
package com.brirolin.core.media.source.impl.local

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.functions.Observer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.IoTControlEvent
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.impl.DeviceMediaSource
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog
import com.tg.data.media.OnICameraPlaybackListener
import java.util.Calendar
import java.util.Date
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class DeviceStorageMediaSource(deviceFacade: DeviceFacade) : DeviceMediaSource(deviceFacade) {
    /**
     * The only effect of this mode is the boolean given to playback_PlayRecord: true for SINGLE,
     * false for CONTINUOUS.
     */
    enum class ProductionMode {
        CONTINUOUS,  // 连续生产
        SINGLE       // 单次生产
    }

    /**
     * Called by playbackListener with each device timestamp after it has been converted to
     * milliseconds.
     */
    var onReceiveNextPart: Consumer<Long>? = null
    /**
     * startVideo attaches this and stopShow detaches it. It emits an End frame so downstream
     * consumers see the recording stream close.
     */
    private val onVideoTransportFinished = Observer {
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][OnEventVideoTransportFinished]")
        notifyVideoFrame(MediaFrame.End())
    }

    /**
     * Resume position set by onBeforeMediaTransportStart. startVideo reads it once and clears it,
     * and zero means use playbackUtc instead.
     */
    @Volatile
    private var pendingSeekTime: Long = 0L
    /**
     * The resume gate is active while this is above zero. It is cleared when the gate opens, when
     * it times out, on a non-resuming start and on resetPlaybackState.
     */
    @Volatile
    private var resumeGateFloor: Long = 0L
    /**
     * Goes up by one on every resume to a position and on every resetPlaybackState. A captured
     * value that no longer matches means a newer seek or reconnect has happened.
     */
    @Volatile
    private var discontinuityGeneration: Long = 0L
    /**
     * Guards the combined updates of pendingSeekTime, resumeGateFloor, discontinuityGeneration and
     * playbackUtc.
     */
    private val lock = Any()

    /**
     * 回看需要的特殊字段
     */
    private var playbackUtc: Long = todayStartUtc()
    /**
     * Channel sent with every play, speed, pause and stop command. seekNewChannel replaces it.
     */
    var cameraIndex: Int = 0

    var productionMode = ProductionMode.CONTINUOUS

    /**
     * Timestamp of the latest rendered video frame while production is enabled. It becomes the
     * resume position after a reconnect.
     */
    @Volatile
    private var lastRenderedUtc: Long = 0L

    init {
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][init] created.")
    }

    /**
     * The device reports seconds, so 1,000 becomes 1,000,000 ms before it is logged, reported and
     * forwarded.
     */
    private val playbackListener = OnICameraPlaybackListener { timestamp ->
        val utcMs = timestamp * 1000L
        val timeToStr = utcMs.asTime()
        Statistics.create("client_media_monitor", "收到了时间帧")
            .deviceId(deviceId)
            .ext("$timeToStr")
            .enqueue()
        val sdf = DateUtil.getStrToTime(utcMs)
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][OnDeviceSeek][onUtcTimestampUpdate] format = $sdf   ($utcMs)"
        )
        onReceiveNextPart?.accept(utcMs)
        starterUtcTimestamp = utcMs
    }

    override fun playType(): Int {
        return 3
    }

    @Deprecated(
        message = "Use onReceiveNextPart instead",
        replaceWith = ReplaceWith(".onReceiveNextPart = xxx"),
        level = DeprecationLevel.ERROR
    )
    /**
     * Only assigns the property. Because the deprecation level is ERROR, any call site fails to
     * compile.
     */
    fun observeOnNextPartStarted(onReceiveNextPart: Consumer<Long>) {
        this.onReceiveNextPart = onReceiveNextPart
    }

    override fun isPlaybackResumeGateActive(): Boolean {
        synchronized(lock) {
            return resumeGateFloor > 0L
        }
    }

    private var pausedState = false

    /**
     * A fresh start clears lastRenderedUtc, so the gate stays off. Example: resuming with
     * lastRenderedUtc 60,000 sets pendingSeekTime, playbackUtc and the floor to 60,000 and moves
     * the generation from 3 to 4. Resuming before any frame was rendered gives 0, so the gate
     * stays off and startVideo falls back to playbackUtc.
     */
    override fun onBeforeMediaTransportStart(resuming: Boolean) {
        val resumeSeekTime = synchronized(lock) {
            if (!resuming) {
                lastRenderedUtc = 0L
            }

            val seekTime = if (resuming) lastRenderedUtc else 0L
            pendingSeekTime = seekTime

            if (seekTime > 0L) {
                playbackUtc = seekTime
                resumeGateFloor = seekTime
                discontinuityGeneration += 1L
            } else {
                resumeGateFloor = 0L
            }

            seekTime
        }

        if (resumeSeekTime > 0L) {
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][reconnect-resume] lastRenderedUtc=$resumeSeekTime (${resumeSeekTime.asTime()}), generation=$discontinuityGeneration"
            )

            // The buffer is cleared only when resuming to a real position, not on a fresh start.
            deviceFacade.cameraDoNotUseMe?.playback_clearBuffer()
        }
    }

    override fun playbackDiscontinuityGeneration(): Long {
        return discontinuityGeneration
    }

    override fun playbackResumeGateTimeoutMs(): Long = RESUME_GATE_TIMEOUT_MS

    /**
     * A timer from an older generation, or one that fires after the gate has already opened,
     * changes nothing and returns false. True means this call opened the gate.
     */
    override fun onPlaybackResumeGateTimeout(generation: Long): Boolean {
        synchronized(lock) {
            if (generation != discontinuityGeneration || resumeGateFloor <= 0L) {
                return false
            }

            TGLog.w(
                TAG,
                "[${instanceIdentity}][${deviceId}][reconnect-resume][gate-timeout] floor=$resumeGateFloor (${resumeGateFloor.asTime()}), generation=$generation"
            )
            resumeGateFloor = 0L
            return true
        }
    }

    /**
     * Runs the action under the lock only if the generation still matches. JVM monitors are
     * reentrant, so an action that calls resetPlaybackState on the same thread bumps the
     * generation, and the final check then returns false.
     */
    override fun runForPlaybackDiscontinuityGeneration(generation: Long, action: () -> Unit): Boolean {
        synchronized(lock) {
            if (generation != discontinuityGeneration) {
                return false
            }

            action()
            return generation == discontinuityGeneration
        }
    }

    /**
     * With a floor of 60,000, the accepted range is 59,800 to 65,000. For example, 65,001 is
     * dropped as a forward jump and 59,700 is dropped as preroll. A value of 59,850 opens the gate
     * and becomes playbackUtc.
     */
    override fun shouldPublishPlaybackUtc(timestamp: Long): Boolean {
        synchronized(lock) {
            val floor = resumeGateFloor
            if (floor <= 0L) {
                return true
            }

            when {
                timestamp > floor + RESUME_MAX_FORWARD_JUMP_MS -> {
                    TGLog.w(
                        TAG,
                        "[${instanceIdentity}][${deviceId}][reconnect-resume][drop-forward-jump] timestamp=$timestamp (${timestamp.asTime()}), floor=$floor (${floor.asTime()})"
                    )
                    return false
                }

                timestamp + RESUME_TIMESTAMP_TOLERANCE_MS < floor -> {
                    TGLog.i(
                        TAG,
                        "[${instanceIdentity}][${deviceId}][reconnect-resume][preroll] timestamp=$timestamp (${timestamp.asTime()}), floor=$floor (${floor.asTime()})"
                    )
                    return false
                }

                else -> {
                    resumeGateFloor = 0L
                    playbackUtc = timestamp
                    TGLog.i(
                        TAG,
                        "[${instanceIdentity}][${deviceId}][reconnect-resume][gate-open] timestamp=$timestamp (${timestamp.asTime()}), floor=$floor (${floor.asTime()})"
                    )
                    return true
                }
            }
        }
    }

    /**
     * Audio stays silent while the gate is holding back timestamps, so sound cannot run ahead of
     * the resumed video.
     */
    override fun shouldRenderPlaybackAudio(): Boolean {
        return !isPlaybackResumeGateActive()
    }

    /**
     * Zero or negative timestamps, and frames rendered while production is disabled, never change
     * the resume position.
     */
    override fun onVideoFrameRenderedUtc(utcTimestamp: Long) {
        if (utcTimestamp > 0L && produceEnabled) {
            lastRenderedUtc = utcTimestamp
        }
    }

    /**
     * The flag is set before the command is sent. The response is only logged, so paused() reports
     * the request, not a confirmation from the device.
     */
    fun pause() {
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][pause] ")

        pausedState = true

        instructPause()
    }

    private fun instructPause() {
        // Pause and resume send the same instruction id and differ only in the second argument: 0
        // here and 8 in instructResume.
        deviceFacade.instruct
            .create(794)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0, 0, 0, 0, cameraIndex))
            .send(::onInstructPauseResponse)
        TGLog.i(TAG, "[instructPause] sent.")
    }

    fun paused(): Boolean {
        return pausedState
    }

    fun resume() {
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][resume] ")
        pausedState = false
        instructResume()
    }

    private fun instructResume() {
        deviceFacade.instruct
            .create(794)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0, 8, 0, 0, cameraIndex))
            .send(::onInstructResumeResponse)
        TGLog.i(TAG, "[instructResume] sent.")
    }

    /**
     * The control event is raised even when there is no camera handle or the camera is
     * disconnected.
     */
    override fun startAudio() {
        deviceFacade.customizedIoTDevice?.onControlEvent(
            IoTControlEvent.ON_PLAYBACK_AUDIO_START
        )
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][startAudio] ")
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) {
            camera.startAudio()
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][startAudio] instruction sent."
            )
        } else {
            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][startAudio] not connected.")
        }
    }


    /**
     * A pending resume position wins over playbackUtc. It is cleared even if nothing is sent, so a
     * later call uses playbackUtc, which the resume already set to the same value.
     */
    override fun startVideo() {
        val seekTime = pendingSeekTime.takeIf { it > 0L }
        val playbackTime = seekTime ?: playbackUtc

        pendingSeekTime = 0L

        deviceFacade.customizedIoTDevice?.onControlEvent(
            IoTControlEvent.ON_PLAYBACK_VIDEO_START,
            playbackTime
        )
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) {
            // A non-positive time sends no command, but the start event has already been raised
            // above.
            if (playbackTime <= 0) return // 参数非法
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][startVideo] seekTime = $playbackTime, productionMode = $productionMode"
            )
            camera.setPlaybackListener(playbackListener)
            camera.onEventVideoPlaybackFinished = onVideoTransportFinished
            camera.playback_PlayRecord(
                playbackTime,
                productionMode == ProductionMode.SINGLE,
                cameraIndex
            ) // 回放录像
            // A new playback begins at the device's default speed, so the currently selected speed
            // is sent again.
            setSpeed(internalSpeed)
        }
    }

    /**
     * The base class records the speed before the produceEnabled check, so startVideo still
     * applies it later.
     */
    override fun setSpeed(speed: Speed) {
        super.setSpeed(speed)
        if (!produceEnabled) {
            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][setSpeed] video not enabled.")
            return
        }
        val speedValue = speed.toValue()
        deviceFacade.customizedIoTDevice?.onControlEvent(
            IoTControlEvent.ON_PLAYBACK_SPEED_CHANGE,
            speedValue
        )
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) {
            deviceFacade.cameraDoNotUseMe?.playback_speed(speedValue, cameraIndex)
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][setSpeed] instruction sent, speedValue = $speedValue"
            )
        }
    }

    /**
     * Connectivity is checked through deviceFacade.connected() rather than camera.isConnected.
     */
    override fun stopAudio() {
        deviceFacade.customizedIoTDevice?.onControlEvent(
            IoTControlEvent.ON_PLAYBACK_AUDIO_END
        )
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][stopAudio] ")
        if (deviceFacade.connected()) {
            deviceFacade.cameraDoNotUseMe?.stopAudio()
            TGLog.i(
                TAG, "[${instanceIdentity}][${deviceId}][stopAudio] instruction sent."
            )
        } else {
            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][stopAudio] not connected.")
        }
    }

    override fun stopVideo() {
        stopShow(cameraIndex)
    }

    /**
     * Sends no play command itself. The new position reaches the camera through playbackUtc the
     * next time startVideo runs.
     */
    fun seek(streamIndex: Long) {
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][seek] ${streamIndex} ( ${streamIndex.asTime()} )"
        )
        resetPlaybackState(streamIndex)
        deviceFacade.cameraDoNotUseMe?.let {
            if (it.isConnected) it.playback_clearBuffer()
        }
        deviceFacade.customizedIoTDevice?.onControlEvent(
            IoTControlEvent.ON_PLAYBACK_SEEK,
            streamIndex
        )
        enableVideoProduce(true)
    }

    fun seekNewChannel(streamIndex: Long, channel: Int) {
        // The stop uses the old index, so it targets the channel that was playing before the
        // switch.
        stopShow(cameraIndex)
        this.cameraIndex = channel
        resetPlaybackState(streamIndex)
        TGLog.i(
            TAG,
            "${instanceIdentity}][${deviceId}][seek] ${streamIndex} ( ${streamIndex.asTime()} ) "
        )
        enableVideoProduce(true)
    }

    /**
     * Raising the generation makes any pending gate timeout or generation-bound action for the old
     * position do nothing.
     */
    fun resetPlaybackState(utc: Long) {
        synchronized(lock) {
            discontinuityGeneration += 1L
            playbackUtc = utc
            lastRenderedUtc = 0L
            pendingSeekTime = 0L
            resumeGateFloor = 0L
        }
    }

    /**
     * The listener and the finished handler are detached only while connected; otherwise they stay
     * attached.
     */
    private fun stopShow(cameraIndex: Int) {
        deviceFacade.customizedIoTDevice?.onControlEvent(
            IoTControlEvent.ON_PLAYBACK_VIDEO_END
        )
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][stopVideo] ")
        if (deviceFacade.connected()) {
            deviceFacade.cameraDoNotUseMe?.setPlaybackListener(null)
            deviceFacade.cameraDoNotUseMe?.playback_stopShow(cameraIndex)
            deviceFacade.cameraDoNotUseMe?.onEventVideoPlaybackFinished = null
            TGLog.i(
                TAG, "[${instanceIdentity}][${deviceId}][stopVideo] instruction sent."
            )
        } else {
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][stopVideo] not connected."
            )
        }
    }

    companion object {
        private const val TAG = "_MediaSource_Local_"
        /**
         * Together these constants bound what opens the gate: at most 200 ms before the floor and
         * at most 5000 ms after it. If no timestamp fits within 10 s, the gate is dropped.
         */
        private const val RESUME_TIMESTAMP_TOLERANCE_MS = 200L
        private const val RESUME_MAX_FORWARD_JUMP_MS = 5000L
        private const val RESUME_GATE_TIMEOUT_MS = 10_000L

        /**
         * 暂停录像分段数据
         */
        private fun onInstructPauseResponse(p: Resp<ByteArray>) {
            // Only logs the outcome. It does not retry and does not change pausedState.
            if (p.success) {
                TGLog.i(
                    TAG,
                    "[instructPause][onResponse] success"
                )
            } else {
                TGLog.i(
                    TAG,
                    "[instructPause][onResponse] error ${p.code}, ${p.message}"
                )
            }
        }

        /**
         * 恢复录像分段数据
         */
        private fun onInstructResumeResponse(p: Resp<ByteArray>) {
            // Only logs the outcome. It does not retry and does not change pausedState.
            if (p.success) {
                TGLog.i(
                    TAG,
                    "[instructResume][onResponse] success"
                )
            } else {
                TGLog.i(
                    TAG,
                    "[instructResume][onResponse] error ${p.code}, ${p.message}"
                )
            }
        }

        /**
         * Start of the current day in the default time zone, in milliseconds. It is the default
         * playbackUtc until a seek or resume sets one.
         */
        private fun todayStartUtc(): Long {
            // 获取当前日期和时间
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = Date()

            // 设置日历的时间为当天的零点
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)

            return calendar.time.time
        }
    }
}
