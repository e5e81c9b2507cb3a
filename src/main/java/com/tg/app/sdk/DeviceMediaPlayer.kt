/*
 * Plays one device's video in one of three modes (live stream, cloud playback or SD-card
 * playback). It builds the media source that matches currentPlayerMode, wires it into a single
 * DeviceMediaRender on a texture view, and forwards first-frame, timestamp, size and play-state
 * events to the listeners. Setup runs through createDeviceMediaRender: the device facade is
 * created and told to connect, then the source is built, then the render. switchPlayMode later
 * stops the old source and builds a new source and render. Cloud seeks are queued with a request
 * id and a source generation, and each is dispatched only once timezone, decryption and data
 * source are ready and playback is not paused. On a successful connect the class also fetches
 * SD-card state and device abilities, which set the talkback audio mode, the sample rate and the
 * capture codec.
 */
package com.tg.app.sdk

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.TextureView
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.util.Consumer

import com.alibaba.fastjson.JSON
import com.ixdevex.icam.core.remote.instruct.SdCardStatePrefetchCache
import com.brirolin.ai.iot.core.media.capture.video.CameraId
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.ui
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.captor.MediaCaptor
import com.brirolin.core.media.render.AudioMode
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.MediaSource
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.core.media.source.impl.local.DeviceStorageMediaSource
import com.brirolin.core.universal.instructions.BasicInstruction
import com.brirolin.core.universal.instructions.StorageInstruction
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.camera.OnSpeakCommandCallback
import com.tg.app.helper.SplicedStreamLayout
import com.tg.app.playback.CloudPlaybackSeekConfigPolicy
import com.tg.app.playback.CloudPlaybackSeekReadyPolicy
import com.tg.app.widget.ZoomPanTextureView
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.media.AudioRecorder
import com.tg.data.media.AvSyncController
import com.tg.data.media.OnMediaPlayListener
import com.tg.oss.TimelapseFilesHelper

import java.util.Locale
import java.util.TimeZone

/**
 * activity is read from the application's current activity when the object is built, not when it
 * is used. device may start null; createDeviceMediaRender then tries to take it from the activity
 * intent.
 */
open class DeviceMediaPlayer(
    open val activity: Activity? = TGApplicationBase.getInstance().currentActivity,
    open var device: DeviceItem? = null
) {
    companion object {
        const val TAG = "DeviceMediaPlayer"
        const val DEBUG_TAG = "DeviceMediaPlayer_Debug"
        const val CLOUD_TAG = "DeviceMediaPlayer_CLOUD"
        const val CLOUD_SWITCH = "DeviceMediaPlayer_seekFromSwitchCloudPlayerChannel"
        /**
         * An end frame counts as an explicit-files empty completion only if it arrives within this
         * many milliseconds after the cloud data source last changed.
         */
        private const val EXPLICIT_FILES_EMPTY_COMPLETE_WINDOW_MS = 3_000L
        /**
         * isSeekTrimEmptyError matches this code or the message below (trimmed, case-insensitive);
         * either one alone is enough.
         */
        const val ERROR_CODE_SEEK_TRIM_EMPTY = 0x503
        private const val ERROR_MESSAGE_SEEK_TRIM_EMPTY = "Seek trimmed all data"

        /**
         * 当前页面模式
         * 直播
         */
        const val PLAYER_MODE_LIVE = 0

        /**
         * 云回放
         */
        const val PLAYER_MODE_CLOUD = 1

        /**
         * SD卡播放
         */
        const val PLAYER_MODE_SDCARD = 2

        /**
         * None of the mode switches handle this value: getMediaSource returns null for it, and
         * mediaSyncStart and mediaSyncStop only log an error.
         */
        const val PLAYER_MODE_NONE = -1

        /**
         * Fills the parent and centres in it; createMediaRender passes it to render.attach when a
         * container is supplied.
         */
        @JvmStatic
        fun createCenterLayoutParams(): RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }

    }

    /**
     * The record from the latest seek call. seekFromSwitchCloudPlayerChannel reuses it, and the
     * explicit-files empty-completion check reads its tag, files and playTime.
     */
    var cloudRecord: IHomeRecord? = null
    /**
     * Set in createDeviceFacade. disconnect, talkback and the connect observer use it, so calling
     * them first throws an uninitialized-property exception unless they check isInitialized.
     */
    lateinit var deviceFacade: DeviceFacade
    /**
     * Replaced every time createMediaRender runs. mute, configureMediaCaptorAudio and the release
     * path check isInitialized, but resume, pause, resize, mediaSyncStop and the seek resets use
     * it directly.
     */
    private lateinit var deviceMediaRender: DeviceMediaRender
    /**
     * Only the source for currentPlayerMode is used, chosen in getMediaSource. Sources built for
     * earlier modes stay referenced in their fields after a switch.
     */
    var deviceLiveMediaSource: DeviceLiveMediaSource? = null
    private var deviceStorageMediaSource: DeviceStorageMediaSource? = null
    private var cloudStorageMediaSource: CloudStorageMediaSource? = null
    private var mediaCaptor: MediaCaptor? = null
    var speakCommandCallback: OnSpeakCommandCallback? = null
    /**
     * The channel-0 view. init and switchDeviceMediaRender resolve it, and each call keeps the
     * current view when the passed list has no entry for channel 0.
     */
    var textureView: ZoomPanTextureView? = null
    private var videoCaptureConfigure: VideoCaptureConfigure? = null
    /**
     * Written from the live source's frame-rate callback and read elsewhere, so it is volatile for
     * visibility across threads.
     */
    @Volatile
    var frameRate: Int = 0
    /**
     * Eight times the live source's reported bitrate value, stored as a Long.
     */
    @Volatile
    var videoSize: Long = 0L

    /**
     * Null until mute is first called. createMediaRender copies the value into every new render,
     * so a mute survives render swaps.
     */
    private var requestedAudioMute: Boolean? = null

    var cloudPlaybackStatusListener: CloudPlaybackStatusListener? = null

    /**
     * While true, a queued cloud seek stays pending. pause sets it in cloud mode; resume and
     * scheduleCloudSeek clear it.
     */
    private var cloudPlaybackPaused = false

    /**
     * In cloud mode this holds the last rendered timestamp, taken only while no seek is in
     * progress, or the target of the last dispatched seek. A value of 0 stops
     * seekFromSwitchCloudPlayerChannel from re-seeking.
     */
    var currentTimestamp = 0L

    /**
     * Four slots, but onVideoSizeChanged only writes index 0; the other indices stay 0 unless a
     * caller sets them.
     */
    val videoWidths = mutableListOf(0, 0, 0, 0)

    val videoHeights = mutableListOf(0, 0, 0, 0)

    /**
     * Every distinct decoded size, in the order first seen. Appending copies the array, and
     * findResolutionFromEnd searches from the newest entry.
     */
    var resolutionArray = arrayOf<Pair<Int, Int>>()

    /**
     * Keyed by player mode: the first decoded size seen in each mode is kept and later sizes are
     * ignored.
     */
    var resolutionMap = mutableMapOf<Int, Pair<Int, Int>>()

    /**
     * A one-shot latch. It is cleared by render resets, by a new render, by mediaSyncStart on
     * channel -1 or 0, and after a queue gap.
     */
    @Volatile
    private var firstVideoFrameUiDispatched = false

    /**
     * Run once per latch cycle, the first time a live, cloud or storage video frame reaches
     * dispatchFirstVideoFrameForUi.
     */
    var onFirstFrameRenderedForUi: Runnable? = null

    var onVideoDelayUpdateForDebug: Consumer<Double>? = null

    /**
     * The same controller is assigned to every render this class creates, so sync state is shared
     * across render swaps.
     */
    val avSyncController = AvSyncController()

    /**
     * This and the following lastCloudPlayback fields describe the current cloud data source.
     * onDataSourceChanged resets them all together; they decide whether an end frame means empty
     * completion and fill its detail string.
     */
    private var lastCloudPlaybackDataSource: CloudStorageMediaSource.DataSource? = null

    private var lastCloudPlaybackFirstFrameReceived = false

    private var lastCloudPlaybackNonEndVideoFrameReceived = false

    private var lastCloudPlaybackRenderStarted = false

    private var lastCloudPlaybackObtainSuccess = false

    private var lastCloudPlaybackObtainCompleted = false

    private var lastCloudPlaybackEmptyCompletionDispatched = false

    private var lastCloudPlaybackDataSourceChangedElapsedMs = 0L

    /**
     * -1 means all channels; otherwise the zero-based channel (the one-based input minus one).
     * Timestamp updates reach the listener only when it is -1 or 0.
     */
    var currentChannel = -1

    var channelNumber = 1

    /**
     * Taken from the prefetch cache or from a storage query. It is pushed to listeners once per
     * instance, guarded by sdCardStateDispatched.
     */
    private var sdCardState: StorageInstruction.SdCardState? = null

    /**
     * Once set, storageInstructionState never queries again, even if the first query failed.
     * Nothing in this class clears it.
     */
    private var sdCardStateRequestAttempted = false

    private var sdCardStateDispatched = false

    /**
     * Set only while live input is paused for a storage-record query. Only then does
     * resumeLiveTransportAfterStorageQuery restart live production.
     */
    private var liveTransportPausedForStorageQuery = false

    /**
     * Both mode fields start at 0, which is PLAYER_MODE_LIVE.
     */
    var lastPlayerMode = 0

    var currentPlayerMode = 0

    private var timeZone: TimeZone = TimeZone.getDefault()

    /**
     * True while a seek is in flight. It blocks timestamp dispatch and currentTimestamp updates.
     * resetStartSeek clears it after a delay, and invalidatePendingCloudSeek clears it at once.
     */
    @Volatile
    var startSeek = false

    var resolutionPair: Pair<Int, Int>? = null

    var deviceInfoListener: DeviceInfoListener? = null

    var mediaPlayListener: OnMediaPlayListener? = null

    /**
     * A sequence number, so that only the newest delayed clear of startSeek takes effect.
     */
    private var resetStartSeekSeq = 0

    /**
     * Bumped on each scheduled cloud seek and on each invalidation. A queued or delayed request
     * whose id differs from this is stale.
     */
    private var cloudSeekRequestId = 0L

    /**
     * Bumped for each new cloud source. Timezone and decryption callbacks that captured an older
     * generation are ignored.
     */
    private var cloudSourceGeneration = 0L

    /**
     * Readiness flags for the current cloud source. Both are reset when a source is created, and
     * both must be set, together with a prepared data source, before a seek is dispatched.
     */
    private var cloudSourceDecryptionReady = false

    private var cloudSourceTimezoneReady = false

    private var pendingCloudSeekRequest: PendingCloudSeekRequest? = null

    /**
     * True when the Microphone ability contains "aec" in any case. It decides the captor audio
     * mode and whether a successful talkback mutes playback.
     */
    private var deviceSupportAec = false

    // 保存音频采样率
    private var mSampleRate = 8000

    /**
     * A talkback start requested before the facade was connected or the captor existed.
     * startPendingTalkbackIfNeeded replays it, with the stored camera index, once both are ready.
     */
    private var pendingTalkbackStart = false

    private var pendingTalkbackCameraIndex = 0

    /**
     * A queued cloud seek. dataSourcePrepared is mutable so that the data source is set once even
     * when the seek itself has to wait for later callbacks.
     */
    data class PendingCloudSeekRequest(
        val requestId: Long,
        val sourceGeneration: Long,
        val record: IHomeRecord,
        val channel: Int,
        val seekTime: Long,
        var dataSourcePrepared: Boolean = false
    )

    /**
     * The time fields are nullable and default to 0. toDataSource treats null as 0.
     */
    data class IHomeRecord(
        var playTime: Long? = 0,
        var startTime: Long? = 0,
        var endTime: Long? = 0,
        var storageId: String? = "",
        var tag: String? = "",
        var files: List<String>? = emptyList()
    ) {
        /**
         * When set, passed to CloudPlaybackSeekConfigPolicy along with the record fields to pick
         * the source's seek reserved second.
         */
        var seekReservedSecondOverride: Int? = null

        /**
         * When true, the reflective trim-gate opening runs right after the seek is dispatched.
         */
        var allowExplicitTransitionPreroll: Boolean = false

        companion object {
            private const val DEFAULT_EVENT_DURATION = 30_000L
        }

        /**
         * A missing or non-increasing end time becomes start plus 30 s. For example, start 1,000
         * with end 0 or end 1,000 gives end 31,000, while start 1,000 with end 5,000 keeps 5,000.
         */
        fun toDataSource(): CloudStorageMediaSource.DataSource {
            val startTimeValue = startTime ?: 0L
            val endTimeValue = endTime ?: 0L
            val resolvedEndTime = if (endTimeValue > startTimeValue) {
                endTimeValue
            } else {
                startTimeValue + DEFAULT_EVENT_DURATION
            }
            return CloudStorageMediaSource.DataSource(
                startTimeValue,
                resolvedEndTime,
                storageId,
                tag,
                files
            )
        }
    }

    /**
     * Reports cloud source errors, and explicit-files events whose data finished without a single
     * non-end video frame.
     */
    interface CloudPlaybackStatusListener {
        fun onSourceError(timeMillis: Long, code: Int, message: String)

        fun onExplicitFilesCompletedWithoutFrames(timeMillis: Long, detail: String)
    }

    /**
     * Only channel 0 is resolved; a missing list entry keeps the current textureView, or creates
     * one if there is none yet.
     */
    open fun init(activity: Activity, textureViewList: List<ZoomPanTextureView>?) {
        textureView = resolveTextureView(activity, textureViewList, 0, textureView)
    }

    /**
     * The channel is ignored; there is one render and so one recorder.
     */
    open fun screenRecord(channel: Int): DeviceScreenRecord? = deviceMediaRender.screenRecord()

    /**
     * Never returns null: when the map has no entry for the key, it builds a pair from channel 0's
     * size, which is (0, 0) before any size is decoded.
     */
    fun getCurResolutionPair(channel: Int): Pair<Int, Int>? {
        return resolutionMap[channel] ?: Pair(
            getVideoWidth(0),
            getVideoHeight(0)
        )
    }

    /**
     * First looks for an exact match from the end, so the most recently added equal pair wins.
     * Only when the array holds exactly one pair does a match on width or height alone count. For
     * example, [(1920,1080)] with (1920,720) returns (1920,1080); with two entries the same query
     * returns null.
     */
    fun findResolutionFromEnd(width: Int, height: Int): Pair<Int, Int>? {
        for (i in resolutionArray.size - 1 downTo 0) {
            val pair = resolutionArray[i]
            if (pair.first == width && pair.second == height) {
                return pair // 返回符合条件的对（即倒数第一个符合条件的对）
            }
        }
        if (resolutionArray.size == 1) {
            val pair = resolutionArray[0]
            if (pair.first == width || pair.second == height) {
                return pair
            }
        }
        return null // 如果没有符合条件的对，则返回null
    }

    /**
     * Returns 0 for channels at or beyond the list size, and only index 0 is ever written here.
     */
    fun getVideoHeight(channel: Int): Int {
        if (videoHeights.isNotEmpty() && channel < videoHeights.size) {
            return videoHeights[channel]
        } else {
            return 0
        }
    }

    /**
     * Same bounds rule as getVideoHeight, for widths.
     */
    fun getVideoWidth(channel: Int): Int {
        if (videoWidths.isNotEmpty() && channel < videoWidths.size) {
            return videoWidths[channel]
        } else {
            return 0
        }
    }

    /**
     * Applies only to the channel-0 source of the current mode; a value for which Speed.fromValue
     * gives null is ignored.
     */
    open fun setSpeed(speed: Int) {
        val speedEnum = Speed.fromValue(speed)
        speedEnum?.let {
            getMediaSource(0)?.setSpeed(it)
        }
    }

    /**
     * The channel argument is unused; the observer goes to the single render's recorder.
     */
    open fun setRecordStatusObserver(
        observer: DeviceScreenRecord.RecordStatusObserver,
        channel: Int = 0
    ) {
        deviceMediaRender.screenRecord().setRecordStatusObserver(observer)
    }

    /**
     * finish completes asynchronously, and its Boolean result only decides which log line is
     * written.
     */
    open fun screenRecordEnd(savePath: String, channel: Int = 0) {
        TGLog.i(TAG, "screenRecordEnd")
        deviceMediaRender.screenRecord().finish(savePath) {
            if (it) {
                TGLog.i(TAG, "Screen recording saved to: $savePath")
            } else {
                TGLog.e(TAG, "Failed to save screen recording")
            }
        }
    }

    /**
     * 开始录屏
     * @param channel Int
     */
    open fun screenRecordStart(channel: Int = 0) {
        TGLog.i(TAG, "screenRecordEnd")

        // The isStarted check stops a second start call from restarting a recording already in
        // progress.
        if (!deviceMediaRender.screenRecord().isStarted) {
            deviceMediaRender.screenRecord().start()
        }
    }

    /**
     * Returns true only for the first call since the last reset, and runs the UI callback only in
     * that case. The storage source relies on the return value to report timestamp 0 once.
     */
    fun dispatchFirstVideoFrameForUi(source: String): Boolean {
        if (firstVideoFrameUiDispatched) {
            return false
        }
        firstVideoFrameUiDispatched = true
        TGLog.i(
            TAG,
            "[video-frame-ready] source=$source, uiCallback=$onFirstFrameRenderedForUi"
        )
        onFirstFrameRenderedForUi?.run()
        return true
    }

    fun resetFirstVideoFrameUiDispatch() {
        firstVideoFrameUiDispatched = false
    }

    fun hasVideoFrameReadyForUi(): Boolean = firstVideoFrameUiDispatched

    /**
     * Sets startSeek with no delayed clear; it stays true until resetStartSeek or
     * invalidatePendingCloudSeek runs.
     */
    fun markSeekPending() {
        startSeek = true
    }

    /**
     * The cached SD state is pushed before connecting. LAN mode is on if lanMode or the hub's
     * local AP connect is enabled. The observer and StorageInstruction are set before connect,
     * because a SUCCESS status calls storageInstructionState (which uses storageInstruction with
     * !!) and queryDeviceAbilities. A DeviceViewActivity connects the facade itself.
     */
    private fun createDeviceFacade() {
        sdCardState = SdCardStatePrefetchCache.get(device?.uuid)
        if (sdCardState != null) {
            TGLog.i(
                TAG,
                "[sdcard-prefetch] reuse cached state, uuid=${device?.uuid}, total=${sdCardState?.total}, free=${sdCardState?.free}"
            )
            dispatchSdCardState()
        }
        val isLanModel = lanMode || CameraHub.getInstance().isEnableLocalApConnect
        // The hub result is asserted non-null, so a null facade throws here before any observer is
        // registered.
        this.deviceFacade = DeviceFacadeHub.getInstance().getDeviceFacade(device?.uuid, isLanModel)!!
        this.deviceFacade.enableLanMode(isLanModel)
        // On each SUCCESS status the SD state query and the abilities query run again; the SD
        // query is then limited by its own flags.
        this.connectStatusObserver = Consumer { connectStatus ->
            TGLog.i(TAG, "[connect-status] ${connectStatus.status}")
            onDeviceConnectStatusChanged(connectStatus.status)
            if (connectStatus.status == Status.SUCCESS) {
                TGLog.i(TAG, "[connect-status] device connected")
                storageInstructionState()
                queryDeviceAbilities()
            }
        }
        this.deviceFacade.observeConnectStatus(this.connectStatusObserver)
        storageInstruction = StorageInstruction(this.deviceFacade)
        TGLog.i(TAG, "[connect-status] device connected2: ${this.deviceFacade.connected()} deviceFacade = ${this.deviceFacade}")
        if (activity is DeviceViewActivity) {
            (activity as DeviceViewActivity).connectFacade()
        } else {
            this.deviceFacade.connect()
        }
    }

    /**
     * An empty hook for subclasses, called on every connect status change before the SUCCESS
     * handling.
     */
    open fun onDeviceConnectStatusChanged(status: Status) = Unit

    /**
     * An empty hook for subclasses, called first in every render's first-frame callback.
     */
    open fun onMainMediaFirstFrameRendered() = Unit

    private var lanMode = false

    /**
     * Each call posts a clear of startSeek 2 s later, and only the newest post acts. Calls at 0 s
     * and 1 s make the first post (sequence 1 against 2) do nothing at 2 s; the second clears the
     * flag at 3 s.
     */
    fun resetStartSeek() {
        resetStartSeekSeq += 1
        val flagNow = resetStartSeekSeq
        TGThreadPool.executeOnUiThreadDelayed({
            if (flagNow == resetStartSeekSeq) {
                startSeek = false
            }
        },2000)
    }

    private var storageInstruction: StorageInstruction? = null

    /**
     * Registered in createDeviceFacade and removed in disconnect; releaseForPlayerViewSwap checks
     * it before disconnecting.
     */
    private lateinit var connectStatusObserver: Consumer<ConnectStatus>

    /**
     * An open factory for subclasses. activity and device are asserted non-null here.
     */
    open fun newCloudStorageMediaSource(): CloudStorageMediaSource {
        return CloudStorageMediaSource(
            activity!!,
            device!!.uuid
        )
    }

    /**
     * The order matters. Invalidation first drops any seek queued for the old source. The
     * generation bump makes late callbacks from older sources stale. Assigning
     * cloudStorageMediaSource before the async callbacks lets isCurrentCloudSource match this
     * source.
     */
    open fun createCloudStorageMediaSource() {
        invalidatePendingCloudSeek("create-cloud-source")
        cloudSourceGeneration += 1L
        val sourceGeneration = cloudSourceGeneration
        cloudSourceDecryptionReady = false
        cloudSourceTimezoneReady = false
        currentTimestamp = 0L
        val mediaSource = newCloudStorageMediaSource()

        mediaSource.observeFirstFrameReceived {
            lastCloudPlaybackFirstFrameReceived = true
            TGLog.i(CLOUD_TAG, "云回放[first-received] ")
        }

        // End frames go to the empty-completion check and return early, so they neither count as
        // video nor trigger the first-frame UI dispatch.
        mediaSource.observeVideoFrame { frame ->
            TGLog.i(CLOUD_TAG, "云回放[video-frame] ${frame.data}")
            if (frame.data.isEnd) {
                dispatchExplicitFilesEmptyCompletionFromEndFrame()
                return@observeVideoFrame
            }
            lastCloudPlaybackNonEndVideoFrameReceived = true
            dispatchFirstVideoFrameForUi("cloud-video-frame")
        }

        mediaSource.enableVideoProduce(true)
        mediaSource.enableAudioProduce(true)

        cloudStorageMediaSource = mediaSource
        mediaSource.setObtainStatusObserver(object: CloudStorageMediaSource.ObtainStatusObserver {
            // The callback is moved onto the UI thread and checked against the current source and
            // generation, so it cannot mark decryption ready for a replaced source.
            override fun onInitSuccess() {
                TGThreadPool.executeOnUiThread {
                    if (!isCurrentCloudSource(mediaSource, sourceGeneration)) {
                        TGLog.i(
                            CLOUD_TAG,
                            "[cloud-seek-gate] ignore stale decryption callback, " +
                                "sourceGeneration=$sourceGeneration, currentSourceGeneration=$cloudSourceGeneration"
                        )
                        return@executeOnUiThread
                    }
                    cloudSourceDecryptionReady = true
                    TGLog.i(CLOUD_TAG, "[cloud-seek-gate] decryption ready, sourceGeneration=$sourceGeneration")
                    prepareAndDispatchPendingCloudSeek()
                }
            }

            override fun onStart(time: Long) {
                TGLog.i(TAG, "[ObtainStatus-Observer][onStart] time = ${time.asTime(timeZone)}")
            }

            override fun onComplete() {
                lastCloudPlaybackObtainCompleted = true
                TGLog.i(TAG, "[ObtainStatus-Observer][onComplete] ")
            }

            // Reports a first timestamp of 0 on each successful obtain; the real play time comes
            // later from render timestamp updates.
            override fun onSuccess(time: Long) {
                lastCloudPlaybackObtainSuccess = true
                TGLog.i(TAG, "[ObtainStatus-Observer][onSuccess] time = ${time.asTime(timeZone)}")
                mediaPlayListener?.onMediaPlayFirstTimestamp(0)
            }

            // Starts a fresh diagnostic window: the elapsed time is stamped and every per-source
            // flag is cleared, so the empty-completion check judges only this data source.
            override fun onDataSourceChanged(dataSource: CloudStorageMediaSource.DataSource) {
                lastCloudPlaybackDataSource = dataSource
                lastCloudPlaybackDataSourceChangedElapsedMs = SystemClock.elapsedRealtime()
                lastCloudPlaybackFirstFrameReceived = false
                lastCloudPlaybackNonEndVideoFrameReceived = false
                lastCloudPlaybackRenderStarted = false
                lastCloudPlaybackObtainSuccess = false
                lastCloudPlaybackObtainCompleted = false
                lastCloudPlaybackEmptyCompletionDispatched = false
                val startTimeToB = dataSource.startTime?.asTime(timeZone)
                val endTimeToB = dataSource.endTime?.asTime(timeZone)
                TGLog.i(
                    TAG,
                    "[ObtainStatus-Observer][onDataSourceChanged] $startTimeToB ----> $endTimeToB"
                )
            }

            // Every error goes to cloudPlaybackStatusListener; the seek-trim-empty case only adds
            // an extra error log first.
            override fun onError(time: Long, code: Int, message: String) {
                val timeString = time.asTime(timeZone)
                TGLog.i(TAG, "[ObtainStatus-Observer][onError] time = $timeString, code = $code, message = $message ")
                if (isSeekTrimEmptyError(code, message)) {
                    val readableTime = time.asTime(timeZone)
                    TGLog.e(
                        TAG,
                        "[trace][sdk_seek_trim_empty_callback] timeMs=$time, time=$readableTime, code=$code, " +
                            "codeHex=${String.format(Locale.US, "0x%X", code)}, message=$message, " +
                            "lastDataSource=${formatCloudPlaybackDataSource(lastCloudPlaybackDataSource)}, " +
                            "currentPlayerMode=$currentPlayerMode, startSeek=$startSeek"
                    )
                }
                cloudPlaybackStatusListener?.onSourceError(time, code, message)
            }
        })

        val deviceId = device!!.uuid
        // Whether or not the response carries a timezone, timezone readiness is set. A null or
        // unformattable zone keeps the previous one, and the gated seek proceeds anyway.
        DeviceInfoQuery.requireTimezone(deviceId) { response ->
            TGThreadPool.executeOnUiThread {
                if (!isCurrentCloudSource(mediaSource, sourceGeneration)) {
                    TGLog.i(
                        CLOUD_TAG,
                        "[cloud-seek-gate] ignore stale timezone callback, " +
                            "sourceGeneration=$sourceGeneration, currentSourceGeneration=$cloudSourceGeneration"
                    )
                    return@executeOnUiThread
                }
                val deviceTimezone = response.data
                deviceTimezone?.format()?.let {
                    timeZone = it
                    mediaSource.timeZone = it
                }
                cloudSourceTimezoneReady = true
                TGLog.i(
                    CLOUD_TAG,
                    "[cloud-seek-gate] timezone ready, sourceGeneration=$sourceGeneration, " +
                        "timezone=${timeZone.id}, success=${response.success}"
                )
                // After readiness is set, any queued seek is tried first, then today's index is
                // queried using the device's date.
                prepareAndDispatchPendingCloudSeek()
                val date = DateUtil.getTodayDate(timeZone)
                queryCloudPlayback(date)
            }
        }
    }

    /**
     * Bumping the id also makes any seek still waiting in scheduleCloudSeek's 500 ms delay stale,
     * not just the queued one. It also clears startSeek at once.
     */
    private fun invalidatePendingCloudSeek(reason: String) {
        cloudSeekRequestId += 1L
        if (pendingCloudSeekRequest != null) {
            TGLog.i(
                CLOUD_TAG,
                "[cloud-seek-gate] invalidate pending request, reason=$reason, latestRequestId=$cloudSeekRequestId"
            )
        }
        pendingCloudSeekRequest = null
        startSeek = false
    }

    private fun isCurrentCloudSource(
        source: CloudStorageMediaSource,
        sourceGeneration: Long
    ): Boolean {
        // Compares by identity and by generation, so a new source object or a newer generation
        // each make older callbacks stale.
        return cloudStorageMediaSource === source && cloudSourceGeneration == sourceGeneration
    }

    /**
     * Called from the decryption callback, the timezone callback, scheduleCloudSeek and resume;
     * each call advances the pending request as far as readiness allows. A stale request or a mode
     * other than cloud discards it; a paused player keeps it.
     */
    private fun prepareAndDispatchPendingCloudSeek() {
        val pending = pendingCloudSeekRequest ?: return
        val mediaSource = cloudStorageMediaSource ?: return
        if (!CloudPlaybackSeekReadyPolicy.isCurrentRequest(
                cloudSourceGeneration,
                pending.sourceGeneration,
                cloudSeekRequestId,
                pending.requestId
            ) || currentPlayerMode != PLAYER_MODE_CLOUD
        ) {
            TGLog.i(
                CLOUD_TAG,
                "[cloud-seek-gate] discard stale pending request, requestId=${pending.requestId}"
            )
            pendingCloudSeekRequest = null
            return
        }
        if (cloudPlaybackPaused) {
            TGLog.i(CLOUD_TAG, "[cloud-seek-gate] wait for resume, requestId=${pending.requestId}")
            return
        }
        // The policy gets timezone readiness and the prepared flag. Once the data source is set
        // the flag is recorded, so later calls pass the flag back instead of relying on state of
        // their own.
        if (CloudPlaybackSeekReadyPolicy.shouldPrepareDataSource(
                cloudSourceTimezoneReady,
                pending.dataSourcePrepared
            )
        ) {
            val reservedSecond = resolveCloudSeekReservedSecond(pending.record)
            TGLog.i(
                CLOUD_TAG,
                "[cloud-seek-config] playTime=${pending.seekTime.asTime(timeZone)}, " +
                    "startTime=${pending.record.startTime?.asTime(timeZone)}, " +
                    "tag=${pending.record.tag}, filesCount=${pending.record.files?.size ?: 0}, " +
                    "seekReservedSecondOverride=${pending.record.seekReservedSecondOverride}, " +
                    "seekReservedSecond=$reservedSecond, requestId=${pending.requestId}, " +
                    "sourceGeneration=${pending.sourceGeneration}"
            )
            // The reserved second is set before setDataSource, so the new data source is
            // configured with it.
            mediaSource.setSeekReservedSecond(reservedSecond)
            mediaSource.setDataSource(pending.record.toDataSource())
            pending.dataSourcePrepared = true
        }
        if (!CloudPlaybackSeekReadyPolicy.shouldDispatchSeek(
                cloudSourceTimezoneReady,
                cloudSourceDecryptionReady,
                pending.dataSourcePrepared
            )
        ) {
            TGLog.i(
                CLOUD_TAG,
                "[cloud-seek-gate] wait, requestId=${pending.requestId}, " +
                    "timezoneReady=$cloudSourceTimezoneReady, " +
                    "decryptionReady=$cloudSourceDecryptionReady, " +
                    "dataSourcePrepared=${pending.dataSourcePrepared}"
            )
            return
        }
        // The pending request is cleared before seeking, so a reentrant call during the steps
        // below finds nothing to dispatch twice.
        pendingCloudSeekRequest = null
        TGLog.i(
            CLOUD_TAG,
            "[cloud-seek-gate] dispatch, requestId=${pending.requestId}, " +
                "seekTime=${pending.seekTime.asTime(timeZone)}"
        )
        mediaSource.seek(pending.seekTime)
        if (pending.record.allowExplicitTransitionPreroll) {
            allowExplicitTransitionPrerollFrames(mediaSource)
        }
        currentTimestamp = pending.seekTime
        // The request keeps the one-based channel; here it becomes zero-based for the render
        // reset, while -1 stays -1.
        deviceMediaRenderReset(if (pending.channel != -1) pending.channel - 1 else -1)
        mediaSource.resume()
        deviceMediaRender.resume()
        TGLog.i(CLOUD_TAG, "[cloud-seek-gate] resumed after seek, requestId=${pending.requestId}")
        // After seeking, the source and render are resumed, and startSeek is cleared 2 s later so
        // timestamps flow again.
        resetStartSeek()
    }

    /**
     * Unpauses, takes a new request id and captures the generation, then waits 500 ms. Another
     * schedule or an invalidation in that window makes this one stale. For example, a seek at 0 ms
     * and another at 300 ms queue only the second.
     */
    private fun scheduleCloudSeek(record: IHomeRecord, channel: Int, seekTime: Long) {
        cloudPlaybackPaused = false
        cloudSeekRequestId += 1L
        val requestId = cloudSeekRequestId
        val sourceGeneration = cloudSourceGeneration
        TGThreadPool.executeOnUiThreadDelayed(
            {
                if (!CloudPlaybackSeekReadyPolicy.isCurrentRequest(
                        cloudSourceGeneration,
                        sourceGeneration,
                        cloudSeekRequestId,
                        requestId
                    ) || currentPlayerMode != PLAYER_MODE_CLOUD
                ) {
                    TGLog.i(
                        CLOUD_TAG,
                        "[cloud-seek-gate] skip stale request, requestId=$requestId, " +
                            "latestRequestId=$cloudSeekRequestId, sourceGeneration=$sourceGeneration, " +
                            "currentSourceGeneration=$cloudSourceGeneration, currentPlayerMode=$currentPlayerMode"
                    )
                    return@executeOnUiThreadDelayed
                }
                pendingCloudSeekRequest = PendingCloudSeekRequest(
                    requestId = requestId,
                    sourceGeneration = sourceGeneration,
                    record = record,
                    channel = channel,
                    seekTime = seekTime
                )
                TGLog.i(
                    CLOUD_TAG,
                    "[cloud-seek-gate] request queued, requestId=$requestId, " +
                        "sourceGeneration=$sourceGeneration, " +
                        "timezoneReady=$cloudSourceTimezoneReady, " +
                        "decryptionReady=$cloudSourceDecryptionReady"
                )
                prepareAndDispatchPendingCloudSeek()
            },
            500
        )
    }

    /**
     * The choice is delegated entirely to CloudPlaybackSeekConfigPolicy, using the record's times,
     * tag, files and override.
     */
    private fun resolveCloudSeekReservedSecond(record: IHomeRecord): Int {
        return CloudPlaybackSeekConfigPolicy.resolveSeekReservedSecond(
            record.playTime,
            record.startTime,
            record.tag,
            record.files,
            record.seekReservedSecondOverride
        )
    }

    // 通过反射打开 SDK 内部各通道的 seek 裁剪开关
    private fun allowExplicitTransitionPrerollFrames(source: CloudStorageMediaSource): Boolean {
        // Looks up a declared method "a" taking an int on the source's runtime class, and calls it
        // for channels 0 to 3. On each non-null result it calls that object's own declared "a"
        // taking a boolean, with true. getDeclaredMethod only sees methods declared on that exact
        // class. Any exception is caught and logged, and false is returned.
        return runCatching {
            val getVideoTrimGate = source.javaClass.getDeclaredMethod(
                "a",
                Int::class.javaPrimitiveType
            ).apply {
                isAccessible = true
            }
            var openedGateCount = 0
            repeat(4) { channel ->
                val gate = getVideoTrimGate.invoke(source, channel) ?: return@repeat
                gate.javaClass.getDeclaredMethod(
                    "a",
                    Boolean::class.javaPrimitiveType
                ).apply {
                    isAccessible = true
                }.invoke(gate, true)
                // Counts only channels whose lookup gave a non-null object, for the log line.
                openedGateCount++
            }
            TGLog.i(
                CLOUD_TAG,
                "[cloud-explicit-preroll] opened seek trim gates, channels=$openedGateCount"
            )
            true
        }.onFailure { error ->
            TGLog.e(
                CLOUD_TAG,
                "[cloud-explicit-preroll] failed to open seek trim gates: $error"
            )
        }.getOrDefault(false)
    }

    /**
     * Gives "null" when there is no data source yet, else its text plus start and end in the
     * current timezone.
     */
    private fun formatCloudPlaybackDataSource(dataSource: CloudStorageMediaSource.DataSource?): String {
        return dataSource?.let {
            "$it, start=${it.startTime?.asTime(timeZone)}, end=${it.endTime?.asTime(timeZone)}"
        } ?: "null"
    }

    /**
     * A result of 0 or less means the end frame is not an empty completion, and it is only logged.
     */
    private fun dispatchExplicitFilesEmptyCompletionFromEndFrame() {
        val timeMillis = resolveExplicitFilesEmptyCompletionTimeMs()
        if (timeMillis <= 0L) {
            TGLog.i(
                CLOUD_TAG,
                "[cloud-gap-debug][cloud-end-frame-ignore] " +
                    formatCloudPlaybackExplicitEmptyCompletionDetail()
            )
            return
        }
        // Set before notifying, so later end frames for the same data source are ignored by the
        // check.
        lastCloudPlaybackEmptyCompletionDispatched = true
        val detail = formatCloudPlaybackExplicitEmptyCompletionDetail()
        TGLog.w(
            TAG,
            "[cloud-gap-debug][explicit-files-empty-complete] timeMs=$timeMillis, " +
                "time=${timeMillis.asTime(timeZone)}, trigger=end-frame, detail=$detail"
        )
        cloudPlaybackStatusListener?.onExplicitFilesCompletedWithoutFrames(timeMillis, detail)
    }

    private fun formatCloudPlaybackExplicitEmptyCompletionDetail(): String {
        val startAt = lastCloudPlaybackDataSourceChangedElapsedMs
        // Shows -1 when no data source change has been seen yet.
        val ageMs = if (startAt > 0L) SystemClock.elapsedRealtime() - startAt else -1L
        return "record=${cloudRecord}, currentTimestamp=${currentTimestamp.asTime(timeZone)}, " +
            "lastDataSource=${formatCloudPlaybackDataSource(lastCloudPlaybackDataSource)}, " +
            "firstFrameReceived=$lastCloudPlaybackFirstFrameReceived, " +
            "nonEndVideoFrameReceived=$lastCloudPlaybackNonEndVideoFrameReceived, " +
            "renderStarted=$lastCloudPlaybackRenderStarted, " +
            "obtainSuccess=$lastCloudPlaybackObtainSuccess, " +
            "obtainCompleted=$lastCloudPlaybackObtainCompleted, " +
            "emptyCompletionDispatched=$lastCloudPlaybackEmptyCompletionDispatched, " +
            "ageMs=$ageMs, startSeek=$startSeek"
    }

    /**
     * Returns a non-zero time only in cloud mode, for an explicit-files event whose obtain
     * completed, with no non-end frame seen, nothing dispatched yet, and an end frame within 3 s
     * of the change. For example, a change at 10,000 ms and an end at 12,500 ms returns playTime;
     * an end at 13,500 ms returns 0. A playTime of 0 also yields 0.
     */
    private fun resolveExplicitFilesEmptyCompletionTimeMs(): Long {
        val record = cloudRecord ?: return 0L
        if (currentPlayerMode != PLAYER_MODE_CLOUD) {
            return 0L
        }
        if (!TimelapseFilesHelper.isExplicitFilesEvent(record.tag, record.files)) {
            return 0L
        }
        if (!lastCloudPlaybackObtainCompleted) {
            return 0L
        }
        if (lastCloudPlaybackNonEndVideoFrameReceived ||
            lastCloudPlaybackEmptyCompletionDispatched
        ) {
            return 0L
        }
        val changedAt = lastCloudPlaybackDataSourceChangedElapsedMs
        if (changedAt <= 0L) {
            return 0L
        }
        val ageMs = SystemClock.elapsedRealtime() - changedAt
        // The range is inclusive at both ends, so ages from 0 through 3,000 ms pass.
        if (ageMs !in 0..EXPLICIT_FILES_EMPTY_COMPLETE_WINDOW_MS) {
            return 0L
        }
        return record.playTime ?: currentTimestamp
    }

    /**
     * Accepts a null message; the comparison then gives false, and only the code can match.
     */
    private fun isSeekTrimEmptyError(code: Int, message: String?): Boolean {
        return code == ERROR_CODE_SEEK_TRIM_EMPTY ||
            message?.trim()?.equals(ERROR_MESSAGE_SEEK_TRIM_EMPTY, ignoreCase = true) == true
    }

    private fun queryCloudPlayback(date: String) {
        val deviceId = device!!.uuid
        val cloudVideoIndex = CloudVideoIndex(deviceId)
        cloudVideoIndex.query(date) { index ->
        }
    }

    /**
     * Builds the SD-card source in continuous mode. Each new part reports its start timestamp.
     * Only video frames with subType 0 can trigger the first-frame UI dispatch, and timestamp 0 is
     * reported only when that dispatch fires. The render's own first-rendered event is ignored in
     * this mode.
     */
    open fun createDeviceStorageMediaSource() {
        TGLog.i(TAG, "createDeviceStorageMediaSource 卡回放 ")
        val frontStorageSource = DeviceStorageMediaSource(deviceFacade)
        frontStorageSource.productionMode = DeviceStorageMediaSource.ProductionMode.CONTINUOUS
        frontStorageSource.onReceiveNextPart = Consumer {
            TGLog.i(TAG, "开始播放：" + DateUtil.getStrToTime(it))
            mediaPlayListener?.onMediaPlayFirstTimestamp(it)
        }
        frontStorageSource.observeFirstFrameReceived {
            TGLog.i(TAG, "卡回放[first-received] ")
        }
        frontStorageSource.observeSourceObtainStatus {
            TGLog.i(TAG, "卡回放[obtain-status] ${it.success} -${it.code} - ${it.message}")
        }
        frontStorageSource.observeVideoFrame {
            TGLog.i(TAG, "卡回放[video-frame] ${it.data}")
            if (it.data.subType == 0) {
                if (dispatchFirstVideoFrameForUi("storage-video-frame")) {
                    mediaPlayListener?.onMediaPlayFirstTimestamp(0L)
                }
            }
        }
        deviceStorageMediaSource = frontStorageSource
    }

    /**
     * The live source reports the first frame to the UI latch, and updates videoSize and frameRate
     * from its callbacks.
     */
    open fun createDeviceLiveMediaSource() {
        val liveMediaSource = DeviceLiveMediaSource(deviceFacade)
        liveMediaSource.observeFirstFrameReceived {
            TGLog.i(TAG, "实时播放[first-received] ")
        }
        liveMediaSource.observeVideoFrame {
            dispatchFirstVideoFrameForUi("live-video-frame")
        }
        liveMediaSource.onBitrate = Consumer {
            videoSize = (it * 8).toLong()
            TGLog.d(TAG, "实时播放[bitrate] $videoSize kbps")
        }
        liveMediaSource.onFrameRate = Consumer {
            frameRate = it.toInt()
            TGLog.d(TAG, "实时播放[frame-rate] $frameRate fps")
        }

        deviceLiveMediaSource = liveMediaSource
    }

    /**
     * The order matters. textureView is resolved even if this method returns early. A missing
     * device (also not found in the intent extra) or an empty container list stops it before any
     * facade is built. Otherwise the facade comes first, then the source (which needs the facade),
     * then the render (which needs the source).
     */
    open fun createDeviceMediaRender(
        activity: Activity,
        textureViewList: List<ZoomPanTextureView>?,
        playerContainers: List<ViewGroup>?
    ) {
        init(activity, textureViewList)

        if (device == null) {
            device = activity.intent?.getParcelableExtra("ext_device_info")
        }

        if (device == null) {
            TGLog.e(TAG, "createDeviceMediaRender mDevice is null, please check!")
            return
        }

        if (playerContainers.isNullOrEmpty()) {
            TGLog.e(TAG, "createDeviceMediaRender playerContainers is null or empty, please check!")
            return
        }

        // Only the first container is used; any others are ignored.
        val playerContainer = playerContainers[0]
        createDeviceFacade()
        createDeviceMediaSource()
        TGLog.i(TAG, "createDevicePiPMediaRender playerContainer = $playerContainer + textureView = $textureView")
        createMediaRender(activity, playerContainer)
    }

    /**
     * The talkback state is handled on the UI thread. Success without device AEC mutes playback
     * unless communication mode is forced, and this mute is also stored for future renders.
     * Failure stops both capture kinds and reports not allowed. Audio is configured and any
     * pending talkback is replayed as soon as the captor is stored.
     */
    private fun createMediaCaptor(codecTypeArg: CodecType?) {
        val appContext = TGApplicationBase.getApplicationContext()
        val context: Context = activity ?: appContext
        // A null codec falls back to AVC, and the application context stands in when there is no
        // activity.
        val captor = MediaCaptor(this.deviceFacade, context, codecTypeArg ?: CodecType.AVC)
        captor.onTalkbackState = Consumer {
            ui {
                TGLog.i(TAG + "_" + "TALK", "status = ${it.success}")
                if (it.success) {
                    when {
                        !deviceSupportAec -> {
                            if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
                                TGLog.i(TAG, "对讲开启成功\n已强制启用客户端AEC")
                            } else {
                                TGLog.i(TAG, "对讲开启成功\n设备不支持AEC，暂关闭音频播放")
                                mute(true)
                            }
                        }
                        AudioRecorder.FORCE_MODE_IN_COMMUNICATION -> TGLog.i(TAG, "双向对讲开启成功\n已强制启用客户端AEC")
                        else -> TGLog.i(TAG, "双向对讲开启成功\n已根据能力配置启用客户端AEC")
                    }
                    speakCommandCallback?.onSuccess()
                } else {
                    TGLog.i(TAG, "对讲开启失败：${it.message}")
                    captor.stopCaptureVideo()
                    captor.stopCaptureAudio()
                    speakCommandCallback?.onNotAllowed()
                }
            }
        }
        this.mediaCaptor = captor
        configureMediaCaptorAudio()
        startPendingTalkbackIfNeeded()
    }

    /**
     * Builds only the source for the current mode; an unknown mode only logs, so
     * getMediaSource(0)!! in createMediaRender would then throw.
     */
    private fun createDeviceMediaSource() {
        when (currentPlayerMode) {
            PLAYER_MODE_LIVE -> createDeviceLiveMediaSource()
            PLAYER_MODE_CLOUD -> createCloudStorageMediaSource()
            PLAYER_MODE_SDCARD -> createDeviceStorageMediaSource()

            else -> {
                TGLog.e(TAG, "Unknown player mode: $currentPlayerMode")
            }
        }
    }

    /**
     * Runs after captor creation and again after every abilities query. With device AEC the captor
     * uses communication mode, and the render's output switches too if a render exists; otherwise
     * the captor uses normal mode. The sample rate is whatever the abilities last set.
     */
    private fun configureMediaCaptorAudio() {
        val captor = this.mediaCaptor ?: return

        val mode = if (deviceSupportAec) AudioMode.MODE_IN_COMMUNICATION else AudioMode.MODE_NORMAL
        TGLog.i(TAG, "[videoChatPreviewConfigure] audioMode = $mode")
        if (deviceSupportAec) {
            if (::deviceMediaRender.isInitialized) {
                deviceMediaRender.setAudioOutputChannel(AudioMode.MODE_IN_COMMUNICATION)
                TGLog.i(TAG, "[videoChatPreviewConfigure] SET RENDER AEC")
            }
        }
        val audioCaptor = captor.audioCaptor
        audioCaptor.setMode(mode)
        audioCaptor.setSampleRate(mSampleRate)
        audioCaptor.observeStatus {
            TGLog.i(TAG + "_" + "TALK", "audioCaptor:${it.success}")
        }
    }

    /**
     * The channel is only logged; the result depends only on currentPlayerMode.
     */
    open fun getMediaSource(channel: Int): MediaSource? {
        TGLog.i(TAG, "channel = $channel")
        return when (currentPlayerMode) {
            PLAYER_MODE_LIVE -> deviceLiveMediaSource
            PLAYER_MODE_CLOUD -> cloudStorageMediaSource
            PLAYER_MODE_SDCARD -> deviceStorageMediaSource

            else -> {
                TGLog.e(TAG, "Unknown player mode: $currentPlayerMode")
                null
            }
        }
    }

    /**
     * A DeviceViewActivity handles the request itself. Otherwise an already known state is
     * re-dispatched (still once-only), and a fresh query runs at most once per instance. A
     * successful result is cached by device uuid for later players.
     */
    private fun storageInstructionState() {
        val viewActivity = activity as? DeviceViewActivity
        if (viewActivity != null) {
            viewActivity.requestLatestSdCardState("player-connected")
            return
        }
        if (sdCardState != null || sdCardStateRequestAttempted) {
            if (sdCardState != null) {
                dispatchSdCardState()
            }
            return
        }
        sdCardStateRequestAttempted = true
        // Non-null here because createDeviceFacade builds it before connecting, and only the
        // connect observer leads here.
        storageInstruction!!.state { resp ->
            if (resp.success) {
                sdCardState = resp.data

                val state = sdCardState?.state
                val total = sdCardState?.total
                val free = sdCardState?.free

                TGLog.i(TAG, "SD Card State: $state, total: $total, Free: $free")
                if (sdCardState != null) {
                    SdCardStatePrefetchCache.put(device?.uuid, sdCardState)
                    dispatchSdCardState()
                }
            }
        }
    }

    /**
     * Sends the state to the listener and to the activity at most once per instance, even if a
     * later query brings newer data.
     */
    private fun dispatchSdCardState() {
        val state = sdCardState ?: return
        if (sdCardStateDispatched) {
            return
        }
        sdCardStateDispatched = true
        deviceInfoListener?.updateSdkState(state)
        (activity as? DeviceViewActivity)?.applyStorageInstructionSdCardState(state)
    }

    /**
     * Stores a back-camera configuration with the given size, then builds the captor with the
     * codec; the stored configuration is not passed to the captor here.
     */
    private fun videoChatPreviewConfigure(codecTypeArg: CodecType?, width: Int, height: Int) {
        // 创建一个VideoCaptureConfigure对象videoCaptureConfigure，并配置摄像头模式、视频宽度和高度。
        videoCaptureConfigure =
            VideoCaptureConfigure(CameraId.FACING_BACK, width = width, height = height)

        createMediaCaptor(codecTypeArg)
    }

    /**
     * Builds a captor with the default codec only when the facade and the render both exist and no
     * captor does.
     */
    private fun ensureMediaCaptorForTalkback() {
        if (mediaCaptor == null && ::deviceFacade.isInitialized && ::deviceMediaRender.isInitialized) {
            TGLog.i(TAG + "_" + "TALK", "create mediaCaptor for talkback before ability query completed")
            createMediaCaptor(null)
        }
    }

    /**
     * A start before the facade is connected, or before a captor can be built, is stored and
     * replayed later. A stop cancels any stored start. Audio capture is then toggled only when its
     * state differs: start while not capturing begins, stop while capturing ends, and repeated
     * calls do nothing.
     */
    open fun talkback(start: Boolean, cameraIndex: Int = 0) {
        val captor = mediaCaptor
        TGLog.i(TAG + "_" + "TALK", "start = $start mediaCaptor?.audioCapturing = ${captor?.audioCapturing}")
        if (!start) {
            pendingTalkbackStart = false
        }

        if (start && (!::deviceFacade.isInitialized || !deviceFacade.connected())) {
            pendingTalkbackStart = true
            pendingTalkbackCameraIndex = cameraIndex
            TGLog.i(TAG + "_" + "TALK", "deviceFacade not ready, pending talkback start, cameraIndex = $cameraIndex")
            return
        }

        if (start && this.mediaCaptor == null) {
            pendingTalkbackStart = true
            pendingTalkbackCameraIndex = cameraIndex
            // 用缓存能力补建 MediaCaptor
            applyCachedAudioAbilities()
            ensureMediaCaptorForTalkback()
            if (this.mediaCaptor == null) {
                TGLog.i(TAG + "_" + "TALK", "mediaCaptor not ready, pending talkback start, cameraIndex = $cameraIndex")
                return
            }
        }

        if (start) {
            // The camera index is set on the facade before capture starts, for every start call.
            deviceFacade.cameraDoNotUseMe?.setCameraIndex(cameraIndex)
        }

        if (mediaCaptor?.audioCapturing == true) {
            if (!start) {
                mediaCaptor?.stopCaptureAudio()
            }
        } else {
            if (start) {
                mediaCaptor?.startCaptureAudio()
            }
        }
    }

    /**
     * The pending flag is cleared before calling talkback; if talkback still cannot start it sets
     * the flag again.
     */
    private fun startPendingTalkbackIfNeeded() {
        if (!pendingTalkbackStart) return
        if (!::deviceFacade.isInitialized || !deviceFacade.connected() || mediaCaptor == null) {
            TGLog.i(
                TAG + "_" + "TALK",
                "pending talkback waits, connected=${if (::deviceFacade.isInitialized) deviceFacade.connected() else false}, mediaCaptor=${mediaCaptor}"
            )
            return
        }
        val cameraIndex = pendingTalkbackCameraIndex
        pendingTalkbackStart = false
        TGLog.i(TAG + "_" + "TALK", "resume pending talkback, cameraIndex = $cameraIndex")
        talkback(true, cameraIndex)
    }

    /**
     * Always targets the live source; the channel is unused.
     */
    open fun switchVideoResolution(channel: Int, resolution: Int) {
        switchLiveVideoResolutionIfChanged(deviceLiveMediaSource, resolution)
    }

    /**
     * The channel is one-based, or -1 for all. The mode and record are set without creating a
     * source, so the existing field for that mode is used. Cloud seeks are queued and gated;
     * SD-card seeks run at once; other modes only reset the render after 500 ms.
     */
    fun seek(record: IHomeRecord, playerMode: Int, channel: Int = -1) {
        TGLog.i(CLOUD_SWITCH, "seek-time = $record, channel = $channel")
        lastPlayerMode = currentPlayerMode
        currentPlayerMode = playerMode
        // For example, channel 2 becomes currentChannel 1, and -1 stays -1.
        val tmpChannel = if (channel == -1) channel else channel - 1
        currentChannel = tmpChannel
        startSeek = true
        cloudRecord = record
        when (playerMode) {
            PLAYER_MODE_SDCARD -> {
                invalidatePendingCloudSeek("seek-sdcard")
                startSeek = true
                //seek to the current channel and seek all channels

                if (channel == -1) {
                    record.playTime?.let {
                        deviceStorageMediaSource?.seek(it)  //seek all channels
                    }
                } else {
                    record.playTime?.let {
                        // The storage source gets the one-based channel, while the render reset
                        // below gets the zero-based one.
                        deviceStorageMediaSource?.seekNewChannel(it, channel)
                    }
                }
                deviceMediaRenderReset(tmpChannel)
                resetStartSeek()
            }
            PLAYER_MODE_CLOUD -> {
                // A null playTime seeks to 0; the raw channel is kept and converted when the seek
                // is dispatched.
                scheduleCloudSeek(record, channel, record.playTime ?: 0L)
            }

            else -> {
                invalidatePendingCloudSeek("seek-player-mode-$playerMode")
                startSeek = true
                // 模式失败也要保证startseek值会复位，防止一直为true
                TGThreadPool.executeOnUiThreadDelayed({
                    deviceMediaRenderReset(tmpChannel)
                    resetStartSeek()
                }, 500)
            }
        }
    }

    /**
     * Only acts in cloud mode with a known record and a non-zero current timestamp, re-seeking the
     * same record to where playback was.
     */
    fun seekFromSwitchCloudPlayerChannel(channel: Int = -1) {
        TGLog.i(
            CLOUD_SWITCH,
            "[seekFromSwitchCloudPlayerChannel] currentPlayerMode = $currentPlayerMode currentTimestamp=$currentTimestamp cloudRecord=$cloudRecord"
        )
        if (currentPlayerMode == PLAYER_MODE_CLOUD && currentTimestamp != 0L && cloudRecord != null) {
            TGLog.i(CLOUD_SWITCH, "channel = $channel")
            currentChannel = if (channel != -1) channel - 1 else -1
            startSeek = true
            scheduleCloudSeek(cloudRecord!!, channel, currentTimestamp)
        }
    }

    /**
     * A Screen ability formatted "codec:WxH" chooses the capture codec and size: "h264:640x480"
     * gives AVC at 640x480, any other codec gives MJPEG, and missing or non-numeric parts fall
     * back to 320 and 240. Without Screen, a captor is built with the default codec at 320x240.
     * When properties or abilities are null no captor is built here, but configuration and any
     * pending talkback still run.
     */
    private fun queryDeviceAbilities() {
        val basicInstruction = BasicInstruction(deviceFacade)
        basicInstruction.queryProperties { resp ->
            val deviceProperties = resp.data
            deviceProperties?.run {
                abilities?.run {
                    applyAudioAbilityValues(
                        this["Microphone"] ?: this["microphone"],
                        this["AudioFmt"] ?: this["audiofmt"]
                    )

                    // 若设备支持远程配置
                    if (containsKey("Screen") && this["Screen"].orEmpty().isNotEmpty()) {
                        val configure = this.get("Screen").orEmpty()
                        TGLog.i(TAG, "[queryScreenConfigure] configure = $configure")
                        val split: List<String> = configure.split(":")
                        val codecTypeArg = if (split.size > 0) split[0] else "h264"
                        val resolution = if (split.size > 1) split[1] else "320x240"
                        val split2 = resolution.split("x")
                        val width = split2.getOrNull(0)?.toIntOrNull() ?: 320
                        val height = split2.getOrNull(1)?.toIntOrNull() ?: 240
                        resolutionPair = Pair(width, height)
                        val codecType = when (codecTypeArg) {
                            "h264" -> CodecType.AVC
                            else -> CodecType.MJPEG
                        }
                        TGLog.i(TAG, "[queryScreenConfigure] width = $width")
                        TGLog.i(TAG, "[queryScreenConfigure] height = $height")
                        TGLog.i(TAG, "[queryScreenConfigure] codecType = $codecType")
                        if (mediaCaptor == null) {
                            TGLog.i(TAG, "[queryScreenConfigure] create mediaCaptor")
                            videoChatPreviewConfigure(codecType, width, height)
                        }
                    } else {
                        TGLog.i(TAG, "[queryScreenConfigure] not configured.")
                        videoChatPreviewConfigure(null, 320, 240)
                    }
                }
            }

            configureMediaCaptorAudio()
            startPendingTalkbackIfNeeded()
        }
    }

    /**
     * Parses the device's stored abilities string as JSON, with either key spelling. A parse
     * failure is logged and leaves AEC and the sample rate unchanged.
     */
    private fun applyCachedAudioAbilities() {
        val abilitiesJson = device?.abilities
        if (abilitiesJson.isNullOrEmpty()) return
        runCatching {
            val abilities = JSON.parseObject(abilitiesJson)
            applyAudioAbilityValues(
                abilities.getString("Microphone") ?: abilities.getString("microphone"),
                abilities.getString("AudioFmt") ?: abilities.getString("audiofmt")
            )
        }.onFailure { e ->
            TGLog.w(TAG, "[applyCachedAudioAbilities] parse failed: ${e.message}")
        }
    }

    /**
     * The values are lower-cased first. Only "g711a:16000:16:1" sets 16000 and only
     * "g711u:8000:16:1" sets 8000; any other format, or a format without four parts, keeps the
     * previous rate. For example, "G711A:16000:16:1" gives 16000.
     */
    private fun applyAudioAbilityValues(microphone: String?, audioFmt: String?) {
        if (!microphone.isNullOrEmpty()) {
            deviceSupportAec = microphone.lowercase(Locale.getDefault()).contains("aec")
            TGLog.i(TAG, "[queryScreenConfigure] Microphone.configure = $microphone")
        }

        if (!audioFmt.isNullOrEmpty()) {
            val segment = audioFmt.lowercase(Locale.getDefault()).split(":")
            if (segment.size == 4) {
                val codec = segment[0]
                val sampleRate = segment[1].toIntOrNull() ?: 0
                val bitWidth = segment[2].toIntOrNull() ?: 0
                val channel = segment[3].toIntOrNull() ?: 0

                when {
                    codec == "g711a" && sampleRate == 16000 && bitWidth == 16 && channel == 1 -> mSampleRate = 16000
                    codec == "g711u" && sampleRate == 8000 && bitWidth == 16 && channel == 1 -> mSampleRate = 8000
                }
            }
            TGLog.i(TAG, "[queryScreenConfigure] Audio.configure = $audioFmt")
        }
    }


    /**
     * Uses channel -1, which resets the first-frame latch and starts the render.
     */
    open fun mediaSyncStart() {
        mediaSyncStart(-1)
    }

    open fun mediaSyncClear() {
        TGLog.i(TAG, "mediaSyncClear")
        mediaSyncStop()
    }

    /**
     * In cloud mode a queued seek takes over: its dispatch resumes the source and render itself
     * once ready, so this method returns without resuming.
     */
    open fun resume() {
        TGLog.i(TAG, "resume")
        if (currentPlayerMode == PLAYER_MODE_CLOUD) {
            cloudPlaybackPaused = false
            if (pendingCloudSeekRequest != null) {
                prepareAndDispatchPendingCloudSeek()
                return
            }
        }
        when (currentPlayerMode) {
            PLAYER_MODE_LIVE -> Unit
            PLAYER_MODE_SDCARD -> deviceStorageMediaSource?.resume()
            PLAYER_MODE_CLOUD -> cloudStorageMediaSource?.resume()
        }
        deviceMediaRender.resume()
    }

    /**
     * Besides pausing the source and render, this stops video and audio capture, which ends any
     * talkback.
     */
    open fun pause() {
        TGLog.i(TAG, "pause")
        TGLog.trace(TAG)
        when (currentPlayerMode) {
            PLAYER_MODE_LIVE -> Unit
            PLAYER_MODE_SDCARD -> deviceStorageMediaSource?.pause()
            PLAYER_MODE_CLOUD -> {
                cloudPlaybackPaused = true
                cloudStorageMediaSource?.pause()
            }
        }

        deviceMediaRender.pause()
        mediaCaptor?.stopCaptureVideo()
        mediaCaptor?.stopCaptureAudio()
    }

    /**
     * 查询存储记录前暂停直播输入。
     */
    open fun prepareForStorageRecordQuery(reason: String) {
        // Acts only in live mode. The flag lets the matching resume call tell a pause made here
        // from one made elsewhere.
        if (currentPlayerMode != PLAYER_MODE_LIVE) return
        liveTransportPausedForStorageQuery = true
        TGLog.i(TAG, "[storage-query-transition] pause live transport, reason=$reason")
        deviceLiveMediaSource?.enableProduce(false)
    }

    /**
     * 查询存储记录后恢复直播输入。
     */
    open fun resumeLiveTransportAfterStorageQuery(reason: String): Boolean {
        // Resumes through mediaSyncStart, which also clears the flag, resets the first-frame latch
        // and starts the render.
        if (currentPlayerMode != PLAYER_MODE_LIVE || !liveTransportPausedForStorageQuery) {
            TGLog.i(
                TAG,
                "[storage-query-transition] skip live resume, reason=$reason, " +
                    "mode=$currentPlayerMode, paused=$liveTransportPausedForStorageQuery"
            )
            return false
        }
        liveTransportPausedForStorageQuery = false
        TGLog.i(TAG, "[storage-query-transition] resume live transport, reason=$reason")
        mediaSyncStart()
        return true
    }

    /** 切换播放视图前释放旧播放器：停止渲染与采集，清空回调并断开连接。 */
    open fun releaseForPlayerViewSwap() {
        // Each stop step runs in its own runCatching, so one failure does not skip the rest.
        // Listeners are cleared before disconnecting, and disconnect also invalidates any queued
        // cloud seek.
        TGLog.i(TAG, "[player-view-swap] release old player, mode=$currentPlayerMode")
        runCatching {
            mediaSyncStop()
        }.onFailure { e ->
            TGLog.w(TAG, "[player-view-swap] mediaSyncStop failed: ${e.message}")
        }
        runCatching {
            if (::deviceMediaRender.isInitialized) {
                deviceMediaRender.play(false)
                deviceMediaRender.pause()
            }
        }.onFailure { e ->
            TGLog.w(TAG, "[player-view-swap] render stop failed: ${e.message}")
        }
        runCatching {
            mediaCaptor?.stopCaptureVideo()
            mediaCaptor?.stopCaptureAudio()
        }.onFailure { e ->
            TGLog.w(TAG, "[player-view-swap] captor stop failed: ${e.message}")
        }
        onFirstFrameRenderedForUi = null
        mediaPlayListener = null
        deviceInfoListener = null
        cloudPlaybackStatusListener = null
        speakCommandCallback = null
        runCatching {
            if (::deviceFacade.isInitialized && ::connectStatusObserver.isInitialized) {
                disconnect()
            }
        }.onFailure { e ->
            TGLog.w(TAG, "[player-view-swap] disconnect failed: ${e.message}")
        }
    }

    /**
     * Delegates to the current render.
     */
    open fun resize() {
        deviceMediaRender.resize()
    }

    /**
     * Needs both the facade and the observer to be initialized; releaseForPlayerViewSwap checks
     * this, other callers must ensure it.
     */
    fun disconnect() {
        invalidatePendingCloudSeek("disconnect")
        TGLog.i(TAG, "disconnect deviceFacade = $deviceFacade")
        deviceFacade.disconnect()
        deviceFacade.unObserveConnectStatus(connectStatusObserver)
    }

    /**
     * Leaving cloud mode invalidates a queued cloud seek even when the mode is unchanged.
     * mediaSyncStop must run while currentPlayerMode still names the old mode, because it picks
     * the source to stop from that field. Then the new source and render are built, and cloud or
     * SD playback seeks to 0.
     */
    fun switchPlayMode(activity: Activity, textureViewList: List<ZoomPanTextureView>?, playerContainers: List<ViewGroup>?, playerMode: Int) {
        TGLog.i(TAG, "switchPlayMode playerMode = $playerMode currentPlayerMode = $currentPlayerMode activity = $activity")

        if (playerMode != PLAYER_MODE_CLOUD) {
            invalidatePendingCloudSeek("switch-player-mode-$playerMode")
        }

        if (currentPlayerMode == playerMode) {
            TGLog.w(TAG, "switchPlayMode currentPlayerMode is already $currentPlayerMode, no need to switch.")
            return
        }
        liveTransportPausedForStorageQuery = false

        // 终止上一个播放模式的播放
        mediaSyncStop()

        // 切换播放器模式
        lastPlayerMode = currentPlayerMode
        currentPlayerMode = playerMode

        createDeviceMediaSource()

        // 创建渲染层
        switchDeviceMediaRender(activity, textureViewList, playerContainers)

        when (playerMode) {
            PLAYER_MODE_LIVE -> {
            }
            PLAYER_MODE_CLOUD -> {
                cloudStorageMediaSource?.seek(0L)
                deviceMediaRenderReset(-1)
            }
            PLAYER_MODE_SDCARD -> deviceStorageMediaSource?.seek(0L)
        }
    }

    /**
     * In cloud mode every channel resets the render; in other modes only -1 or 0 does. Each reset
     * also clears the first-frame UI latch.
     */
    open fun deviceMediaRenderReset(channel: Int) {
        TGLog.i(TAG, "deviceMediaRenderReset")
        if (currentPlayerMode == PLAYER_MODE_CLOUD || (channel == -1 || channel == 0)) {
            resetFirstVideoFrameUiDispatch()
            deviceMediaRender.reset()
        }
    }

    /**
     * Posts a full reset 500 ms later on the UI thread.
     */
    fun deviceThreeMediaRenderReset() {
        TGLog.i(TAG, "deviceThreeMediaRenderReset")
        TGThreadPool.executeOnUiThreadDelayed({
                                                  deviceMediaRenderReset(-1)
                                              }, 500)
    }

    /**
     * Only index 0 has a view; any other index returns null.
     */
    open fun getTextureView(currentPlayer: Int): ZoomPanTextureView? {
        return if (currentPlayer == 0) {
            textureView
        } else {
            null
        }
    }

    /**
     * The argument is ignored. A spliced view rebuilds the screenshot using channel 0's decoded
     * size, and when it does not return a bitmap the raw screenshot is used.
     */
    open fun getTextureViewBmp(integer: Int? = 0): Bitmap? {
        val bitmap = deviceMediaRender.screenshot()
        val splicedTextureView = textureView as? SplicedVideoTextureView
        return splicedTextureView?.restoreStackedScreenshot(bitmap, videoWidths[0], videoHeights[0]) ?: bitmap
    }

    /**
     * The index is only logged; the listener goes to the current render.
     */
    open fun setTextureListener(integer: Int? = 0, surfaceTextureListener: TextureView.SurfaceTextureListener) {
        TGLog.i(TAG, "setTextureListener currentPlayer = $integer")
        deviceMediaRender.setSurfaceTextureListener(surfaceTextureListener)
    }

    /**
     * Clears the first-frame latch so the next frame after the gap notifies the UI again, then
     * restarts the render.
     */
    open fun resumeMediaRenderAfterQueueGap() {
        TGLog.i(DEBUG_TAG, "resumeMediaRenderAfterQueueGap: mode=$currentPlayerMode")
        resetFirstVideoFrameUiDispatch()
        deviceMediaRender.play(true)
    }

    /**
     * Stops production on the current mode's source only, then stops the render.
     */
    open fun mediaSyncStop() {
        TGLog.i(DEBUG_TAG, "mediaSyncStop: $currentPlayerMode")
        TGLog.trace(DEBUG_TAG)

        when (currentPlayerMode) {
            PLAYER_MODE_LIVE -> deviceLiveMediaSource?.enableProduce(false)
            PLAYER_MODE_CLOUD -> cloudStorageMediaSource?.enableProduce(false)
            PLAYER_MODE_SDCARD -> deviceStorageMediaSource?.enableProduce(false)
            else -> {
                TGLog.e(TAG, "Unknown player mode: $currentPlayerMode")
            }
        }

        deviceMediaRender.play(false)
    }

    /**
     * Channel -1 or 0 also resets the first-frame latch and starts the render; other channels only
     * enable production.
     */
    open fun mediaSyncStart(channel: Int) {
        TGLog.i(DEBUG_TAG, "mediaSyncStart: $currentPlayerMode " +
                "deviceLiveMediaSource = $deviceLiveMediaSource " +
                "deviceMediaRender = $deviceMediaRender channel = $channel")
        if (currentPlayerMode == PLAYER_MODE_LIVE) {
            liveTransportPausedForStorageQuery = false
        }
        if (channel == -1 || channel == 0) {
            resetFirstVideoFrameUiDispatch()
        }

        when (currentPlayerMode) {
            PLAYER_MODE_LIVE -> deviceLiveMediaSource?.enableProduce(true)
            PLAYER_MODE_CLOUD -> cloudStorageMediaSource?.enableProduce(true)
            PLAYER_MODE_SDCARD -> deviceStorageMediaSource?.enableProduce(true)
            else -> {
                TGLog.e(DEBUG_TAG, "Unknown player mode: $currentPlayerMode")
            }
        }

        if (channel == -1 || channel == 0) {
            deviceMediaRender.play(true)
        }
    }

    /**
     * Has no effect before a captor exists.
     */
    fun setAudioPlayInCommunicationMode(isCommunicationMode: Boolean) {
        if (isCommunicationMode) {
            mediaCaptor?.audioCaptor?.setMode(AudioMode.MODE_IN_COMMUNICATION)
        } else {
            mediaCaptor?.audioCaptor?.setMode(AudioMode.MODE_NORMAL)
        }
    }

    /**
     * The request is stored even without a render, so createMediaRender applies it later.
     */
    open fun mute(mute: Boolean) {
        requestedAudioMute = mute
        if (::deviceMediaRender.isInitialized) {
            deviceMediaRender.mute(mute)
        }
    }

    /**
     * Requires an initialized render.
     */
    fun setMainMediaRenderPlaying(playing: Boolean) {
        deviceMediaRender.play(playing)
    }

    /**
     * The old render's source stops producing and the render stops before the replacement is
     * built. With no containers the new render is not attached to any container.
     */
    open fun switchDeviceMediaRender(activity: Activity, textureViewList: List<ZoomPanTextureView>?, playerContainers: List<ViewGroup>?) {
        val mediaSource = deviceMediaRender.mediaSource

        // disable mediaSource
        mediaSource?.enableProduce(false)

        // 渲染层中止
        deviceMediaRender.play(false)

        textureView = resolveTextureView(activity, textureViewList, 0, textureView)

        // 创建渲染层
        if (playerContainers == null || playerContainers.isEmpty()) {
            createMediaRender(activity)
        } else {
            val playerContainer = playerContainers[0]
            createMediaRender(activity, playerContainer)
        }
    }

    /**
     * Each call builds a new render for getMediaSource(0), which must be non-null. The render gets
     * a fill mode for spliced single streams, the stored mute, a camera-index-0 frame filter, the
     * shared sync controller and all callbacks. It replaces deviceMediaRender, and the first-frame
     * latch is reset.
     */
    private fun createMediaRender(activity: Activity, splicedViewContainer: ViewGroup? = null) {
        TGLog.i(TAG, "createMediaRender textureView = $textureView")
        resetFirstVideoFrameUiDispatch()
        val render: DeviceMediaRender
        if (textureView == null) {
            render = DeviceMediaRender(activity, getMediaSource(0)!!)
        } else {
            // 先把 textureView 从旧的父容器中移除
            if (textureView!!.parent != null) {
                // A view can belong to only one parent, so it is detached from the old container
                // first; the target container is also emptied.
                val parent = textureView?.parent
                (parent as ViewGroup).removeView(textureView)
                splicedViewContainer?.removeAllViews()
            }

            render = DeviceMediaRender(activity, getMediaSource(0)!!, textureView!!)
        }

        if (DeviceItemHelper.isSplicedSingleStream(device)) {
            render.scaleMode = DeviceMediaRender.ScaleMode.FILL
        }
        requestedAudioMute?.let(render::mute)

        render.setOnVideoDelayUpdate {
            onVideoDelayUpdateForDebug?.accept(it)
        }

        render.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(0)

        splicedViewContainer?.let {
            render.attach(it, createCenterLayoutParams())
        }
        // SD-card playback skips this timestamp-0 report because its storage source reports from
        // frame data instead.
        render.observeFirstFrameRendered {
            onMainMediaFirstFrameRendered()
            val listener = mediaPlayListener
            val uiCallback = onFirstFrameRenderedForUi
            TGLog.i(TAG, "[first-rendered] mediaPlayListener = $listener, uiCallback = $uiCallback")
            if (currentPlayerMode == PLAYER_MODE_SDCARD) {
                TGLog.i(TAG, "[first-rendered] ignored for storage playback; wait for observeVideoFrame")
                return@observeFirstFrameRendered
            }
            mediaPlayListener?.onMediaPlayFirstTimestamp(0)
        }

        render.avSyncController = avSyncController

        render.setRenderStatusObserver(object : DeviceMediaRender.RenderStatusObserver {
            override fun onStart() {
                // Recorded only in cloud mode, for the empty-completion detail.
                if (currentPlayerMode == PLAYER_MODE_CLOUD) {
                    lastCloudPlaybackRenderStarted = true
                }
                TGLog.i(TAG, "renderStatusObserver start")
                mediaPlayListener?.onMediaPlayChanged(true)
            }

            override fun onComplete() {
                TGLog.i(TAG, "renderStatusObserver end")
                mediaPlayListener?.onMediaPlayChanged(false)
            }
        })
        // The callback always returns true.
        render.setOnMediaCodecControlCallback {
            return@setOnMediaCodecControlCallback true
        }

        render.setOnVideoSizeChanged {
            val currentPlayerMode = currentPlayerMode
            TGLog.i(DEBUG_TAG, "[onVideoSizeChanged] size = $it 视频分辨率: ${it.first} x ${it.second}")

            // Only positive sizes update channel 0's size, the spliced layout, the mode map (first
            // size per mode) and the distinct-size array. The listener is called even for invalid
            // sizes.
            if (it.first > 0 && it.second > 0) {
                videoWidths[0] = it.first
                videoHeights[0] = it.second

                SplicedStreamLayout.rememberDecodedSize(activity, device, it.first, it.second)
                val splicedTextureView = textureView as? SplicedVideoTextureView
                splicedTextureView?.setDecodedSize(it.first, it.second)

                val pair = Pair(it.first, it.second)
                if (!resolutionMap.containsKey(currentPlayerMode)) {
                    resolutionMap[currentPlayerMode] = pair
                    TGLog.i(DEBUG_TAG, "[onVideoSizeChanged] 添加新分辨率到 Map: mode=$currentPlayerMode, resolution=$pair")
                }

                if (!resolutionArray.contains(pair)) {
                    resolutionArray += pair
                    TGLog.i(DEBUG_TAG, "[onVideoSizeChanged] 添加新分辨率到数组: $pair, 数组大小: ${resolutionArray.size}")
                } else {
                    TGLog.i(DEBUG_TAG, "[onVideoSizeChanged] 分辨率已存在于数组中，跳过: $pair")
                }
            } else {
                TGLog.w(TAG, "[onVideoSizeChanged] Invalid video size: $it")
            }
            deviceInfoListener?.videoSizeChanged(0, it.first, it.second)
        }

        this.deviceMediaRender = render

        // Playback time goes to the listener only when no seek is in flight and the channel is -1
        // or 0. In cloud mode the same non-seeking timestamps update currentTimestamp for later
        // re-seeks.
        render.setOnTimestampUpdate {
            // 只有未在 seek 且为默认通道时才派发播放时间
            if (!startSeek && (currentChannel == -1 || currentChannel == 0)) {
                mediaPlayListener?.onMediaCloudPlayUpdated(it)
            }
            if (currentPlayerMode == PLAYER_MODE_CLOUD && !startSeek) {
                currentTimestamp = it
            }
        }
    }

    /**
     * Precedence is the list entry for the channel, then the fallback, then a new view. Spliced
     * single-stream devices get one from SplicedStreamRenderConfig, asserted non-null.
     */
    fun resolveTextureView(
        activity: Activity,
        textureViewList: List<ZoomPanTextureView>?,
        channel: Int,
        fallback: ZoomPanTextureView?
    ): ZoomPanTextureView {
        return textureViewList?.getOrNull(channel)
            ?: fallback
            ?: if (DeviceItemHelper.isSplicedSingleStream(device)) {
                SplicedStreamRenderConfig.create(activity)!!
            } else {
                ZoomPanTextureView(activity)
            }
    }

    fun switchLiveVideoResolutionIfChanged(source: DeviceLiveMediaSource?, resolution: Int) {
        if (source == null) {
            return
        }
        // Locking on the source makes the compare and the switch one step for every caller that
        // also synchronizes on that source, so the resolution is switched only when it differs.
        synchronized(source) {
            // 直播播放源切换码率
            if (source.currentVideoResolution() != resolution) {
                source.switchVideoResolution(resolution)
            }
        }
    }
}
