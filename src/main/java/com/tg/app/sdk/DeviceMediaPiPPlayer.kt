/*
 * Plays a two-channel picture-in-picture view on top of NewLinkDeviceMediaPlayer. Channel 0 stays
 * with the base player. Channel 1 gets its own live source (camera index 1, transport channel 6)
 * and its own render, which passes only camera-index-1 frames. In live mode, mediaSyncStart starts
 * the main source and render at once and defers channel 1. Channel 1 then starts either when a 100
 * ms main-looper delay fires or when the main first frame renders, whichever comes first while a
 * start is still pending. The flags liveSessionActive, liveTransportStoppedForPause and
 * liveRecoverySuppressedForStorageQuery gate that deferred start, and pause and resume use them to
 * tear down and rebuild both transports. The PiP render is lateinit, so createDeviceMediaRender or
 * switchDeviceMediaRender must run before play, pause, resize, screenshot or recording calls,
 * which use it without checking.
 */
package com.tg.app.sdk

import android.app.Activity
import androidx.core.util.Consumer
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.ViewGroup
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.MediaSource
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.core.media.source.impl.live.ChannelDeviceLiveMediaSource
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.core.media.source.impl.local.DeviceStorageMediaSource
import com.tg.app.widget.ZoomPanTextureView
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.media.AvSyncController

/**
 * The activity defaults to whatever the application reports as its current activity when the
 * object is built. Both arguments are handed to the base player.
 */
open class DeviceMediaPiPPlayer @JvmOverloads constructor(
    override val activity: Activity? = TGApplicationBase.getInstance().currentActivity,
    device: DeviceItem? = null
) : NewLinkDeviceMediaPlayer(activity, device) {
    companion object {
        const val TAG = "PIP_DeviceMediaPlayer"
        /**
         * Wait between starting the main live channel and the deferred start of channel 1. A main
         * first-rendered callback that arrives earlier starts channel 1 sooner and cancels this
         * timer.
         */
        private const val SECONDARY_CHANNEL_START_DELAY_MS = 100L
    }

    /**
     * Render for channel 1, created only in createDevicePiPMediaRender. Methods that use it
     * without an isInitialized check throw if they run before a render was created.
     */
    private lateinit var devicePiPMediaRender: DeviceMediaRender
    /**
     * Created in createDeviceLiveMediaSource. getMediaSource(1) returns it only in live mode with
     * channelNumber 2.
     */
    private lateinit var devicePiPLiveMediaSource: DeviceLiveMediaSource
    /**
     * Texture for channel 1, taken from index 1 of the player container list in init and in
     * switchDeviceMediaRender.
     */
    var textureViewMini: ZoomPanTextureView? = null
    var onMiniFirstFrameRenderedForUi: Runnable? = null
    var onLiveStreamDetectionResetForUi: Runnable? = null
    override var device: DeviceItem? = device
    /**
     * All deferred starts and cancellations go through this main-looper handler, so the start
     * runnable and the main-first-rendered callback both run on the main thread.
     */
    private val miniLiveFrameHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var simulatedMiniChannelRecovered = false
    private var simulatedMiniRecoveryPending = false

    @kotlin.jvm.Volatile
    private var miniFirstVideoFrameUiDispatched = false

    /**
     * Timing controller used by the PiP render only in live mode, so the mini stream is not synced
     * against the main controller. Other modes use the shared avSyncController.
     */
    private val secondaryAvSyncController = AvSyncController()

    @kotlin.jvm.Volatile
    private var liveConnectionReady = false
    /**
     * True from a live dual-channel mediaSyncStart until mediaSyncStop or a view swap. The
     * deferred secondary start refuses to run while it is false.
     */
    private var liveSessionActive = false
    /**
     * Set when pause tore down the live transports. resume then restarts them through
     * mediaSyncStart instead of only resuming the renders.
     */
    private var liveTransportStoppedForPause = false

    @kotlin.jvm.Volatile
    private var liveRecoverySuppressedForStorageQuery = false
    /**
     * True only while a channel-1 start is scheduled. startSecondaryLiveChannelIfEligible clears
     * it, so the delayed runnable and the main-first-rendered post start channel 1 at most once
     * per schedule.
     */
    private var secondaryLiveStartPending = false

    /**
     * Called on every main video frame, not just the first.
     */
    var onMainLiveFrameForUi: Runnable? = null
    /**
     * Called on every mini video frame, not just the first.
     */
    var onMiniLiveFrameForUi: Runnable? = null

    @Volatile
    private var mainLiveFrameReceived = false

    @Volatile
    private var miniLiveFrameReceived = false

    /**
     * Kept as a field so removeCallbacks matches the same instance that postDelayed queued.
     */
    private val secondaryLiveStartRunnable = Runnable {
        startSecondaryLiveChannelIfEligible("delay")
    }
    private val simulatedMiniRecoveryRunnable = Runnable {
        simulatedMiniRecoveryPending = false
    }

    init {
        // Set here and again after super.init. The channel-1 branches in getMediaSource,
        // switchVideoResolution and the live start all require channelNumber to equal 2.
        this.channelNumber = 2
    }

    override fun init(activity: Activity, mainPlayerContainer: List<ZoomPanTextureView>?) {
        super.init(activity, mainPlayerContainer)
        channelNumber = 2
        // Index 1 of mainPlayerContainer is the mini view. The current textureViewMini is passed
        // in alongside it.
        textureViewMini = resolveTextureView(activity, mainPlayerContainer, 1, textureViewMini)
    }

    /**
     * Also drops any queued simulated recovery. Logs only when a start was actually pending.
     */
    private fun cancelSecondaryLiveChannelStart(reason: String) {
        cancelSimulatedMiniChannelRecovery()
        val wasPending = secondaryLiveStartPending
        secondaryLiveStartPending = false
        miniLiveFrameHandler.removeCallbacks(secondaryLiveStartRunnable)
        if (wasPending) {
            TGLog.i(TAG, "[secondary-live-start] canceled, reason=$reason")
        }
    }

    private fun shouldSimulateMiniChannelNoStream(): Boolean {
        return false
    }

    // 实时画面：主码流 cameraIndex 0，副码流 cameraIndex 1（传输通道 6）
    override fun createDeviceLiveMediaSource() {
        // Clears frame and first-frame flags before new sources exist, so frames from the new
        // session register as first frames.
        resetSimulatedMiniChannelState("create-live-source")
        resetMainLiveFrameState()
        resetMiniLiveFrameState()
        resetMiniFirstVideoFrameUiDispatch()
        deviceLiveMediaSource =
            ChannelDeviceLiveMediaSource(deviceFacade).apply {
                setCameraIndex(0)
                observeFirstFrameReceived {
                    TGLog.i(TAG, "实时播放[first-received] ")
                }
                observeVideoFrame {
                    onMainLiveFrameReceived("video-frame")
                    // The first-frame UI callback fires only on a key frame.
                    if (it.data.isKeyFrame) {
                        dispatchFirstVideoFrameForUi("pip-main-live-key-frame")
                    }
                }
                onBitrate = Consumer {
                    // Stores eight times the reported value, so 250 becomes 2000, which the log
                    // prints as kbps.
                    this@DeviceMediaPiPPlayer.videoSize = (8 * it).toLong()
                    TGLog.i(TAG, "实时播放-[bitrate] ${this@DeviceMediaPiPPlayer.videoSize} kbps")
                }
                onFrameRate = Consumer {
                    this@DeviceMediaPiPPlayer.frameRate = it.toInt()
                    TGLog.d(TAG, "实时播放[frame-rate] ${this@DeviceMediaPiPPlayer.frameRate} fps")
                }
            }

        // Second live source for the mini view. It is created here but only produces once
        // enableProduce(true) is called.
        devicePiPLiveMediaSource = ChannelDeviceLiveMediaSource(deviceFacade).apply {
            observeFirstFrameReceived {
                TGLog.i(TAG, "副实时播放[first-received] ")
            }
            setVideoTransportChannel(6)
            cameraIndex = 1
            observeVideoFrame {
                // 实时分屏副码流短暂黑屏验证：模拟通道1没有出流。
                if (!shouldSimulateMiniChannelNoStream()) {
                    onMiniLiveFrameReceived("video-frame")
                    if (it.data.isKeyFrame) {
                        dispatchMiniFirstVideoFrameForUi("mini-live-key-frame")
                    }
                }
            }
        }
    }

    override fun createDeviceStorageMediaSource() {
        super.createDeviceStorageMediaSource()
        (getMediaSource(0) as? DeviceStorageMediaSource)?.observeVideoFrame { mediaFrame ->
            val subType = mediaFrame.data.subType
            TGLog.i(TAG, "卡回放[pip-video-frame] subType=$subType data=${mediaFrame.data}")
            if (subType != 0) {
                dispatchMiniFirstVideoFrameForUi("mini-storage-video-frame-$subType")
            }
        }
    }

    override fun getMediaSource(channel: Int): MediaSource? {
        TGLog.i(TAG, "channel = $channel")
        // Example: live mode (0) with two channels sends channel 1 to the PiP source. Playback
        // mode 1 sends channel 1 to the base. createDevicePiPMediaRender uses this with !!, so a
        // null result throws there.
        if (channelNumber == 2 && channel == 1 && currentPlayerMode == 0) {
            return devicePiPLiveMediaSource
        }
        return super.getMediaSource(channel)
    }

    // 实时画面
    override fun createDeviceMediaRender(
        activity: Activity,
        mainPlayerContainer: List<ZoomPanTextureView>?,
        containers: List<ViewGroup>?
    ) {
        super.createDeviceMediaRender(activity, mainPlayerContainer, containers)

        // With no containers the base creates no source, so no render either. With one, the PiP
        // render is created without a container.
        if (containers.isNullOrEmpty()) {
            return
        }

        // With exactly one container this yields null, and the PiP render is built unattached.
        val container = containers.getOrNull(1)

        createDevicePiPMediaRender(activity, container)
    }

    // 创建画中画实时视频显示render
    private fun createDevicePiPMediaRender(
        activity: Activity,
        playerContainer: ViewGroup? = null
    ) {
        val textureView = textureViewMini
        TGLog.i(TAG, "createDevicePiPMediaRender playerContainer = $playerContainer + textureViewMini = $textureView")
        resetMiniFirstVideoFrameUiDispatch()
        devicePiPMediaRender =
            if (textureView == null) {
                DeviceMediaRender(activity, getMediaSource(1)!!)
            } else {
                // Detaches the view from its current parent and empties the target container
                // before the new render attaches it.
                if (textureView.parent != null) {
                    (textureView.parent as ViewGroup).removeView(textureViewMini)
                    playerContainer?.removeAllViews()
                }
                DeviceMediaRender(activity, getMediaSource(1)!!, textureView)
            }.apply {
                // Passes only frames tagged with camera index 1 to this render.
                videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(1)

                playerContainer?.let {
                    attach(it, DeviceMediaPlayer.createCenterLayoutParams())
                }

                // The mini render never plays sound. mute is still forwarded to it.
                enableAudio(false)
                setAvSyncController(secondaryAvSyncController)
                setOnMediaCodecControlCallback { true }
                observeFirstFrameRendered {
                    TGLog.i(
                        TAG,
                        "[first-rendered] mediaPlayListener = $mediaPlayListener, " +
                                "miniUiCallback = $onMiniFirstFrameRenderedForUi"
                    )
                    // Fallback for the UI callback. It does nothing if a key frame or storage
                    // frame already dispatched it since the last reset.
                    dispatchMiniFirstVideoFrameForUi("mini-storage-rendered-fallback")
                    mediaPlayListener?.onMediaPlayFirstTimestamp(0L)
                }
            }
        devicePiPMediaRender.setOnVideoSizeChanged { size ->
            TGLog.i(TAG, "[onVideoSizeChanged] size = $size 视频分辨率: ${size.first} x ${size.second}")

            // Only positive dimensions are stored in slot 1. The listener still receives the raw
            // values, invalid ones included.
            if (size.first > 0 && size.second > 0) {
                videoWidths[1] = size.first
                videoHeights[1] = size.second
            } else {
                TGLog.w(TAG, "[onVideoSizeChanged] Invalid video size: $size")
            }
            deviceInfoListener?.videoSizeChanged(1, size.first, size.second)
        }

        devicePiPMediaRender.setOnTimestampUpdate {
            // Playback progress is reported only in modes 1 and 2, only when channel 1 is current
            // and no seek is in progress.
            if (currentPlayerMode == 1 || 2 == currentPlayerMode) {
                if (startSeek || currentChannel != 1) {
                    return@setOnTimestampUpdate
                }
                mediaPlayListener?.onMediaCloudPlayUpdated(it)
            }
        }
    }

    override fun deviceMediaRenderReset(channel: Int) {
        super.deviceMediaRenderReset(channel)
        // Mode 1 always resets the PiP render. In other modes only channels -1 and 1 do, so mode 0
        // with channel 0 returns early.
        if (currentPlayerMode != 1 && channel != -1 && channel != 1) {
            return
        }
        devicePiPMediaRender.reset()
    }

    // 返回当前屏幕的bmp
    override fun getTextureViewBmp(channel: Int?): Bitmap? {
        // Channel 1 is captured from the PiP render. null and every other value go to the base.
        return when (channel) {
            1 -> {
                devicePiPMediaRender.screenshot()
            }

            else -> {
                super.getTextureViewBmp(channel)
            }
        }
    }

    // 根据通道获取绑定的播放控件渲染
    override fun getTextureView(channel: Int): ZoomPanTextureView? {
        return when (channel) {
            1 -> {
                textureViewMini
            }

            else -> {
                super.getTextureView(channel)
            }
        }
    }

    // 切换视频分辨率
    override fun switchVideoResolution(channel: Int, resolutions: Int) {
        TGLog.i(TAG, "switchVideoResolution resolutions = $resolutions, channel = $channel")
        // Only two-channel mode routes channel 1 to the mini source. Every other case switches
        // channel 0, even a request for channel 1 when channelNumber is 1.
        if (channel == 1 && this.channelNumber == 2) {
            switchLiveVideoResolutionIfChanged(devicePiPLiveMediaSource, resolutions)
            return
        }
        super.switchVideoResolution(0, resolutions)
    }

    // --------------- 播放操作控制 --------------- //

    /**
     * 同步播放
     */
    override fun mediaSyncStart() {
        // -1 means every channel.
        mediaSyncStart(-1)
    }

    override fun mediaSyncStart(channel: Int) {
        val isLive = currentPlayerMode == 0
        if (isLive) {
            liveRecoverySuppressedForStorageQuery = false
        }
        // Chosen before either branch, so a later playback start moves the PiP render back onto
        // the shared controller.
        devicePiPMediaRender.setAvSyncController(
            if (isLive) {
                secondaryAvSyncController
            } else {
                avSyncController
            }
        )
        if (isLive && this.channelNumber == 2) {
            // Drops a start left from an earlier session, so only the schedule made below can
            // start channel 1.
            cancelSecondaryLiveChannelStart("new-live-session")
            resetSimulatedMiniChannelState("new-live-session")
            liveSessionActive = true
            liveTransportStoppedForPause = false

            if (shouldSimulateMiniChannelNoStream()) {
                devicePiPLiveMediaSource.enableProduce(false)
                devicePiPMediaRender.play(false)
            }

            // The UI reset callback runs before the frame flags are cleared.
            onLiveStreamDetectionResetForUi?.run()
            resetMainLiveFrameState()
            resetMiniLiveFrameState()
            resetMiniFirstVideoFrameUiDispatch()

            // 先启动主码流，副码流延后启动
            deviceLiveMediaSource?.enableProduce(true)
            setMainMediaRenderPlaying(true)
            // Channel 1 starts at least 100 ms later, or earlier if onMainMediaFirstFrameRendered
            // arrives first.
            scheduleSecondaryLiveChannelStart()
            TGLog.w(
                TAG,
                "[dual-live-start] main started, connectionReady=$liveConnectionReady"
            )
        } else {
            // Non-live or single-channel path: the base starts its channels, then the PiP render
            // plays for -1 or 1.
            super.mediaSyncStart(channel)
            if (channel == -1 || channel == 1) {
                resetMiniFirstVideoFrameUiDispatch()
                devicePiPMediaRender.play(true)
            }
        }
    }

    override fun resumeMediaRenderAfterQueueGap() {
        super.resumeMediaRenderAfterQueueGap()
        // Re-arms the mini first-frame callback, so the first frame after the gap is reported
        // again.
        resetMiniFirstVideoFrameUiDispatch()
        devicePiPMediaRender.play(true)
    }

    override fun mediaSyncClear() {
        // Cancelled before the base clears, so a queued start cannot replay channel 1 afterwards.
        cancelSecondaryLiveChannelStart("media-sync-clear")
        super.mediaSyncClear()
        devicePiPMediaRender.play(false)
    }

    /**
     * 停止同步播放
     */
    override fun mediaSyncStop() {
        // Cleared first, so a deferred start that is already queued fails its liveSessionActive
        // check.
        liveSessionActive = false
        liveTransportStoppedForPause = false
        cancelSecondaryLiveChannelStart("media-sync-stop")
        resetSimulatedMiniChannelState("media-sync-stop")
        super.mediaSyncStop()
        // Only the live mini source is stopped here. In other modes the PiP render is simply
        // stopped.
        if (currentPlayerMode == 0 && this.channelNumber == 2) {
            devicePiPLiveMediaSource.enableProduce(false)
        }
        devicePiPMediaRender.play(false)
    }

    override fun pause() {
        cancelSecondaryLiveChannelStart("pause")
        // Live teardown happens only once per pause, and not while a storage query has suppressed
        // live recovery.
        if (currentPlayerMode == 0 &&
            channelNumber == 2 &&
            liveSessionActive &&
            !liveTransportStoppedForPause &&
            !liveRecoverySuppressedForStorageQuery
        ) {
            liveTransportStoppedForPause = true
            // Calls the base stop rather than this class's override, so liveSessionActive stays
            // true and resume can restart the session.
            super.mediaSyncStop()
            if (::devicePiPLiveMediaSource.isInitialized) {
                devicePiPLiveMediaSource.enableProduce(false)
            }
            if (::devicePiPMediaRender.isInitialized) {
                devicePiPMediaRender.play(false)
            }
            TGLog.i(TAG, "[live-pause] stopped main and mini transports")
        }
        // The renders are paused whether or not the transports were torn down.
        super.pause()
        devicePiPMediaRender.pause()
    }

    override fun resume() {
        super.resume()
        devicePiPMediaRender.resume()
        // After a live teardown, mediaSyncStart(0) takes the dual-live branch, which clears
        // liveTransportStoppedForPause and reschedules channel 1.
        if (currentPlayerMode == 0 &&
            channelNumber == 2 &&
            liveSessionActive &&
            liveTransportStoppedForPause
        ) {
            TGLog.i(TAG, "[live-resume] restart main and mini transports")
            mediaSyncStart(0)
            return
        }
        // Without a teardown, channel 1 is rescheduled only if it has delivered no frame yet.
        if (currentPlayerMode == 0 &&
            channelNumber == 2 &&
            !miniLiveFrameReceived
        ) {
            scheduleSecondaryLiveChannelStart()
        }
    }

    override fun resize() {
        super.resize()
        devicePiPMediaRender.resize()
    }

    override fun mute(muted: Boolean) {
        super.mute(muted)
        devicePiPMediaRender.mute(muted)
    }

    override fun setSpeed(speed: Int) {
        super.setSpeed(speed)
        // If the value maps to no Speed, only the base player's speed changes.
        Speed.fromValue(speed)?.let {
            devicePiPMediaRender.setSpeed(it)
        }
    }

    override fun setTextureListener(channel: Int?, surfaceTextureListener: TextureView.SurfaceTextureListener) {
        when (channel) {
            1 -> {
                devicePiPMediaRender.setSurfaceTextureListener(surfaceTextureListener)
            }

            else -> {
                super.setTextureListener(channel, surfaceTextureListener)
            }
        }
    }

    // 切换屏幕分屏数量等操作
    override fun switchDeviceMediaRender(
        activity: Activity,
        mainPlayerContainer: List<ZoomPanTextureView>?,
        containers: List<ViewGroup>?
    ) {
        TGLog.i(TAG, "switchDeviceMediaRender")
        super.switchDeviceMediaRender(activity, mainPlayerContainer, containers)

        // The old mini render is stopped before a new one replaces it. The old one is not
        // otherwise released here.
        devicePiPMediaRender.play(false)

        textureViewMini = resolveTextureView(activity, mainPlayerContainer, 1, textureViewMini)

        // containers[1] is used only when at least two containers exist. Otherwise the new render
        // is unattached.
        if (!containers.isNullOrEmpty() && containers.size > 1) {
            createDevicePiPMediaRender(activity, containers[1])
        } else {
            createDevicePiPMediaRender(activity, null)
        }
    }

    override fun releaseForPlayerViewSwap() {
        // UI callbacks are dropped first, so late frames cannot reach views that are being swapped
        // out.
        onMiniFirstFrameRenderedForUi = null
        onLiveStreamDetectionResetForUi = null
        onMainLiveFrameForUi = null
        onMiniLiveFrameForUi = null
        liveSessionActive = false
        liveTransportStoppedForPause = false
        cancelSecondaryLiveChannelStart("release-for-player-view-swap")
        resetSimulatedMiniChannelState("release-for-player-view-swap")
        // Each stop step catches its own failure, so super.releaseForPlayerViewSwap always runs.
        try {
            if (::devicePiPLiveMediaSource.isInitialized) {
                devicePiPLiveMediaSource.enableProduce(false)
            }
        } catch (t: Throwable) {
            TGLog.w(TAG, "[player-view-swap] mini source stop failed: ${t.message}")
        }
        try {
            if (::devicePiPMediaRender.isInitialized) {
                devicePiPMediaRender.play(false)
                devicePiPMediaRender.pause()
            }
        } catch (t: Throwable) {
            TGLog.w(TAG, "[player-view-swap] mini render stop failed: ${t.message}")
        }
        super.releaseForPlayerViewSwap()
    }

    override fun screenRecordStart(currentPlayer: Int) {
        TGLog.i(TAG, "screenRecordStart currentPlayer: $currentPlayer, starting screen recording...")
        if (currentPlayer == 1) {
            // A second start call while recording is already running is ignored.
            if (!devicePiPMediaRender.screenRecord().isStarted) {
                devicePiPMediaRender.screenRecord().start()
            }
        } else {
            super.screenRecordStart(currentPlayer)
        }
    }

    override fun screenRecordEnd(absolutePath: String, currentPlayer: Int) {
        if (currentPlayer == 1) {
            // The result only goes to the log. Callers learn of success only through an observer
            // set with setRecordStatusObserver.
            devicePiPMediaRender.screenRecord().finish(absolutePath) { success ->
                if (success) {
                    TGLog.i(TAG, "Screen recording saved to: $absolutePath")
                } else {
                    TGLog.e(TAG, "Failed to save screen recording")
                }
            }
        } else {
            super.screenRecordEnd(absolutePath, currentPlayer)
        }
    }

    override fun screenRecord(channel: Int): DeviceScreenRecord? {
        return if (channel == 1) {
            devicePiPMediaRender.screenRecord()
        } else {
            super.screenRecord(channel)
        }
    }

    override fun setRecordStatusObserver(observer: DeviceScreenRecord.RecordStatusObserver, channel: Int) {
        if (channel == 1) {
            devicePiPMediaRender.screenRecord().setRecordStatusObserver(observer)
        } else {
            super.setRecordStatusObserver(observer, channel)
        }
    }
    // --------------- 播放操作控制 --------------- //

    private fun resetMiniFirstVideoFrameUiDispatch() {
        miniFirstVideoFrameUiDispatched = false
    }

    /**
     * Clears the recovered flag and cancels any queued recovery runnable.
     */
    private fun resetSimulatedMiniChannelState(reason: String) {
        cancelSimulatedMiniChannelRecovery()
        simulatedMiniChannelRecovered = false
        TGLog.i(
            TAG,
            "[dual-stream-simulation] reset, reason=$reason, recoveryEnabled=false"
        )
    }

    fun scheduleSimulatedMiniChannelRecovery() {
        // 当前不做任何处理
    }

    fun cancelSimulatedMiniChannelRecovery() {
        simulatedMiniRecoveryPending = false
        miniLiveFrameHandler.removeCallbacks(simulatedMiniRecoveryRunnable)
    }

    /**
     * Runs the UI callback on every frame but logs only the first one since the last reset.
     */
    private fun onMainLiveFrameReceived(source: String) {
        onMainLiveFrameForUi?.run()
        val wasReceived = mainLiveFrameReceived
        mainLiveFrameReceived = true
        if (!wasReceived) {
            TGLog.w(TAG, "[main-live-frame] first frame received, source=$source")
        }
    }

    /**
     * Same pattern as the main channel, but for channel 1.
     */
    private fun onMiniLiveFrameReceived(source: String) {
        onMiniLiveFrameForUi?.run()
        val wasReceived = miniLiveFrameReceived
        miniLiveFrameReceived = true
        if (!wasReceived) {
            TGLog.w(TAG, "[mini-live-frame] first frame received, source=$source")
        }
    }

    private fun resetMainLiveFrameState() {
        mainLiveFrameReceived = false
    }

    private fun resetMiniLiveFrameState() {
        miniLiveFrameReceived = false
    }

    /**
     * Does nothing outside live mode. The suppression flag is set before channel 1 is stopped and
     * before the base handles the query.
     */
    override fun prepareForStorageRecordQuery(reason: String) {
        if (currentPlayerMode != 0) {
            return
        }

        liveRecoverySuppressedForStorageQuery = true
        cancelSecondaryLiveChannelStart("storage-query-$reason")
        if (::devicePiPLiveMediaSource.isInitialized) {
            devicePiPLiveMediaSource.enableProduce(false)
        }

        TGLog.i(TAG, "[storage-query-transition] suppress live recovery, reason=$reason")
        super.prepareForStorageRecordQuery(reason)
    }

    /**
     * Fires the UI callback at most once until resetMiniFirstVideoFrameUiDispatch clears the flag.
     */
    private fun dispatchMiniFirstVideoFrameForUi(source: String) {
        if (currentPlayerMode == 0 && shouldSimulateMiniChannelNoStream()) {
            return
        }
        if (miniFirstVideoFrameUiDispatched) {
            return
        }
        miniFirstVideoFrameUiDispatched = true
        TGLog.i(
            TAG,
            "[video-frame-ready] source=$source, " +
                    "miniUiCallback=$onMiniFirstFrameRenderedForUi"
        )
        onMiniFirstFrameRenderedForUi?.run()
    }

    private fun scheduleSecondaryLiveChannelStart() {
        if (shouldSimulateMiniChannelNoStream()) {
            secondaryLiveStartPending = false
            miniLiveFrameHandler.removeCallbacks(secondaryLiveStartRunnable)
            TGLog.w(TAG, "[dual-stream-simulation] mini live channel intentionally suppressed")
            return
        }

        // Scheduling needs live mode, two channels, no storage-query suppression and an existing
        // PiP source.
        if (!liveRecoverySuppressedForStorageQuery &&
            currentPlayerMode == 0 &&
            channelNumber == 2 &&
            ::devicePiPLiveMediaSource.isInitialized
        ) {
            // Without a render yet, nothing is scheduled and the pending flag is left as it was.
            if (!::devicePiPMediaRender.isInitialized) {
                return
            }
            // If channel 1 is already playing, any pending start is dropped instead of restarted.
            if (devicePiPMediaRender.playing) {
                cancelSecondaryLiveChannelStart("already-playing")
                return
            }
            secondaryLiveStartPending = true
            // Removed before posting, so repeated calls restart the 100 ms timer instead of
            // queueing two starts.
            miniLiveFrameHandler.removeCallbacks(secondaryLiveStartRunnable)
            miniLiveFrameHandler.postDelayed(
                secondaryLiveStartRunnable,
                SECONDARY_CHANNEL_START_DELAY_MS
            )
            TGLog.i(TAG, "[secondary-live-start] scheduled after ${SECONDARY_CHANNEL_START_DELAY_MS}ms")
        }
    }

    /**
     * Posted to the handler. If the main frame renders at 40 ms, channel 1 starts then, and the
     * 100 ms runnable finds nothing pending.
     */
    override fun onMainMediaFirstFrameRendered() {
        // 主码流首帧上屏后尝试启动副码流
        miniLiveFrameHandler.post {
            startSecondaryLiveChannelIfEligible("main-first-rendered")
        }
    }

    override fun onDeviceConnectStatusChanged(status: Status) {
        // Only records readiness. Starting and stopping sources is left to the lifecycle methods.
        liveConnectionReady = status == Status.SUCCESS
        TGLog.i(
            TAG,
            "[dual-live-connection] status=$status, sources remain controlled by lifecycle"
        )
    }

    private fun startSecondaryLiveChannelIfEligible(reason: String) {
        if (shouldSimulateMiniChannelNoStream()) {
            secondaryLiveStartPending = false
            miniLiveFrameHandler.removeCallbacks(secondaryLiveStartRunnable)
            TGLog.w(TAG, "[dual-stream-simulation] mini live channel intentionally suppressed")
            return
        }

        // Any of these conditions means a stale trigger, such as a start queued before a pause,
        // stop or storage query.
        if (liveRecoverySuppressedForStorageQuery ||
            !secondaryLiveStartPending ||
            !liveSessionActive ||
            liveTransportStoppedForPause ||
            currentPlayerMode != 0 ||
            channelNumber != 2
        ) {
            return
        }
        // Consumes the pending flag and removes the timer, so whichever trigger comes second
        // returns early.
        secondaryLiveStartPending = false
        miniLiveFrameHandler.removeCallbacks(secondaryLiveStartRunnable)
        TGLog.i(
            TAG,
            "[secondary-live-start] start, reason=$reason, mainFrameReceived=$mainLiveFrameReceived"
        )
        resetMiniFirstVideoFrameUiDispatch()
        // Channel 1 starts producing only here or on the live-mode path that restarts it.
        devicePiPLiveMediaSource.enableProduce(true)
        devicePiPMediaRender.play(true)
    }
}
