package com.tg.app.activity.base

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.base.BaseActivity
import com.zaldefen.view.BottomFullDialog
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.app.helper.RewardAdAutoClaimTestHelper
import com.tg.app.helper.SplicedStreamLayout
import com.tg.app.playback.MessageVideoPlaybackRequestGate
import com.tg.app.sdk.SplicedVideoTextureView
import com.tg.app.view.SplicedStreamDivider
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.SystemBanner
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.media.AvSyncController
import com.tg.raldavo.ui.RaldaVoLayout
import com.tg.message.helper.MessageDetailNativeAdDelegate
import java.io.File
import java.util.TimeZone
import kotlin.math.min

@Suppress("LeakingThis")
abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    companion object {
        private const val TAG = "BaseVideoMsgActivity"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        const val TAG_HOMEWORK = "snapshot"

        /**
         * 消息录像窗口时长（30s）
         */
        private const val MESSAGE_RECORD_WINDOW_MS = 30_000L
    }

    protected lateinit var binding: VB

    lateinit var views: BaseVideoMsgViews
        protected set

    private var isAiSentry = false

    private var currentRecord: CloudVideoIndex.Record? = null

    private var rendered = false

    private var isLand = false

    private var videoWidth = 0
    private var videoHeight = 0
    private var actualContainerWidth = 0
    private var mDeviceFeature: DeviceFeature? = null
    private var mDeviceSettingsInfo: DeviceSettingsInfo? = null
    // 当前选中的拼接流半区索引；-1 表示未初始化
    private var selectedSplicedHalf = -1
    var startTime: Long? = 0
    private var startPts = 0L
    lateinit var deviceId: String
    var channelNumber = 1

    private var avSyncController = AvSyncController()

    // Current playback timestamp
    private var currentTimeStamp: Long = 0

    // 视频录像开始时间戳
    private var currentVideoStart: Long = 0

    private var isMuteOn = false

    var isVideoLoadSuccess = false

    private var timeZone: TimeZone = TimeZone.getDefault()
    private var seekBarElapsedSeconds = 0
    /**
     * Range of the seek bar in milliseconds, and the length of the preview window.
     */
    private val PROGRESS_WINDOW_MS = 5_000L  // 前5秒窗口用于seek进度显示
    val seekBarHandler = Handler(Looper.getMainLooper())
    private val videoRetryTimeoutMs = 5000L  // 视频加载超时时间（5秒）
    private val maxRetryCount = 2  // 最大重试次数
    private var currentRetryCount = 0
    private val messageVideoPlaybackRequestGate = MessageVideoPlaybackRequestGate()
    private var videoRetryRequestGeneration = -1L
    /**
     * -1 means no message video query is pending.
     */
    private var pendingMessageVideoQueryGeneration = -1L
    private var messageVideoPlaybackCallbacksSuspended = false
    private var messageVideoPlaybackWasPaused = false
    private var restartMessageVideoPlaybackOnResume = false
    private var messageCloudActionLocksShowing = false
    /**
     * Runs 5 s after a load request. It retries at most maxRetryCount (2) times, and the restart
     * runs only after the source reports that stop has finished.
     */
    private val videoRetryRunnable = Runnable {
        TGLog.w(TAG, "[video-load] ⚠️ 视频加载超时（5秒），重新发送加载请求...")
        // Skip a retry that no longer applies: the video already loaded or failed, the playback UI
        // is hidden, or the user paused.
        if (isVideoLoadSuccess || isVideoLoadFailed ||
            !shouldShowMessageVideoPlaybackUi() || isUserPaused
        ) {
            TGLog.i(TAG, "[video-load] stale retry ignored")
            cancelVideoRetry()
            return@Runnable
        }
        
        // 检查重试次数
        if (currentRetryCount >= maxRetryCount) {
            TGLog.e(TAG, "[video-load] ⚠️ 已达到最大重试次数($maxRetryCount)，停止重试")
            cancelVideoRetry()
            return@Runnable
        }
        
        // 增加重试计数
        currentRetryCount++
        TGLog.i(TAG, "[video-load] 第 $currentRetryCount 次重试加载")
        // runCatching keeps an exception from stop from escaping the main-looper handler.
        runCatching {
            cloudStorageMediaSource.stop{
                TGLog.i(TAG, "[video-load] stop finished reset")
                displayMessage()
            }
        }.onFailure {
            TGLog.e(TAG, "[video-load] messageVideoRetry: $it")
        }
    }
    
    /**
     * 取消视频重试机制（视频成功加载或达到最大重试次数时调用）
     */
    private fun cancelVideoRetry() {
        seekBarHandler.removeCallbacks(videoRetryRunnable)
        // -1 means no retry request is pending.
        videoRetryRequestGeneration = -1L
        // 不重置 currentRetryCount
        TGLog.i(TAG, "[playRecord] cancelled video retry mechanism")
    }

    /**
     * Ticks once per second for the 5 s preview. For example, after the 3rd tick the progress is
     * 3000 of 5000 ms and the text reads "00:03/00:05".
     */
    private val seekBarUpdateRunnable: Runnable = object : Runnable {
        override fun run() {
            // 只播放 5 秒，播完暂停并显示底部重播按钮
            if (seekBarElapsedSeconds < 5) {
                seekBarElapsedSeconds++
                val clamped = seekBarElapsedSeconds.coerceAtMost(5)
                views.seekBar?.apply {
                    setRange(0f, PROGRESS_WINDOW_MS.toFloat())
                    setProgress((clamped * 1000).coerceAtMost(PROGRESS_WINDOW_MS.toInt()).toFloat())
                }
                views.progressText?.text = "${String.format("%02d:%02d", clamped / 60, clamped % 60)}/00:05"
                if (clamped >= 5) {
                    // If the user has paused, stop here. Nothing is rescheduled, and the replay
                    // button is not shown.
                    if (isUserPaused) {
                        return
                    }
                    // 5秒播完，暂停播放并显示重播按钮
                    deviceMediaRender_1.play(false)
                    // Renders 2 to 4 are paused only for the channels in use, as given by
                    // channelNumber.
                    if (channelNumber > 1) deviceMediaRender_2.play(false)
                    if (channelNumber > 2) deviceMediaRender_3.play(false)
                    if (channelNumber > 3) deviceMediaRender_4.play(false)
                    cloudStorageMediaSource.pause()
                    isPlaying = false
                    onMessageVideoPlaybackStopped("preview-complete", true)
                    
                    // 更新SeekBar显示
                    views.seekBar?.apply {
                        setRange(0f, PROGRESS_WINDOW_MS.toFloat())
                        setProgress(PROGRESS_WINDOW_MS.toFloat())
                    }
                    views.progressText?.text = "00:05/00:05"
                    
                    // 显示重播按钮
                    views.replayBg?.post {
                        views.replayBg?.visibility = View.VISIBLE
                    }
                } else {
                    // Reschedules itself only while fewer than 5 ticks have elapsed.
                    seekBarHandler.postDelayed(this, 1000L)
                }
            }
        }
    }

    /**
     * 禁用 ScrollView 滚动的触摸监听器
     */
    private val disableScrollTouchListener = View.OnTouchListener { _, event ->
        true  // 返回 true 表示事件已消费，不传递到 ScrollView
    }

    lateinit var deviceMediaRender_1: DeviceMediaRender
    lateinit var deviceMediaRender_2: DeviceMediaRender
    lateinit var deviceMediaRender_3: DeviceMediaRender
    lateinit var deviceMediaRender_4: DeviceMediaRender

    lateinit var cloudStorageMediaSource: CloudStorageMediaSource
    var mDeviceItem: DeviceItem? = null
    lateinit var downloader: CloudStorageDownloader

    /**
     * The DCIM folder under the external storage root.
     */
    private var albumPath: String =
        Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM
    private var rootScrollView: ScrollView? = null

    var isUserPaused: Boolean = false

    var isVideoLoadFailed: Boolean = false

    // ── 拼接流相关视图 ──
    private var splicedTexture: SplicedVideoTextureView? = null
    /** 拼接流分隔线 */
    private var splicedDivider: SplicedStreamDivider? = null
    /** 拼接流模式底部全屏按钮 */
    private var splicedBottomFullscreenButton: ImageButton? = null

    private var messageDetailNativeAdDelegate: MessageDetailNativeAdDelegate? = null

    private var bottomFullDialog: BottomFullDialog? = null

    private var directDownloadDialog: BottomAlertDialog? = null

    private var errorFeedbackDialog: TGAlertDialog? = null

    var itemsBean : MessageDataBean.ItemsBean? = null

    var isPlaying : Boolean = false

    private val playIconHandler = Handler(Looper.getMainLooper())

    private val hidePlayIconRunnable = Runnable {
        views.ivPlay?.gone()
    }

    /**
     * Each request gets a new generation, and later callbacks are checked against it by canCommit.
     */
    private fun beginMessageVideoPlaybackRequest(): Long {
        val generation = messageVideoPlaybackRequestGate.beginRequest()
        TGLog.i(TAG, "[message-playback-request] begin generation=$generation")
        return generation
    }

    private fun bindRewardAdBanner(layout: RaldaVoLayout, banner: SystemBanner?) {
        // Only a shown reward-ad banner (adBanner == 1) is bound. Any other banner, or null, hides
        // the layout.
        if (banner != null && banner.show == true && banner.adBanner == 1) {
            RaldaVoLayout.onSystemBannerRefreshed(this, true)
            RewardAdAutoClaimTestHelper.tryAutoClaimFromBanner(banner, "message_video")
            layout.bindRewardAd(
                banner.taskId, banner.buttonLink, "ad_message_entry_click",
                banner.title, null, banner.adAppId, banner.adSlotId
            )
            layout.prepareRewardAdDisplay()
            return
        }
        layout.visibility = View.GONE
        TGLog.i("BannerTag", "[bindRewardAdBanner][video] hide: banner invalid or not reward banner, content=$banner")
    }

    /**
     * Example: a 1080 px screen minus a 20 dp margin (60 px at density 3) gives 1020. A 1920x1080
     * video then gives 1020*1080/1920 = 573, using integer division. With 2 channels the total is
     * 573*2 + 1 dp (3 px) = 1149.
     */
    private fun calculateProperPlayerHeight(): Int {
        // Falls back to R.dimen.player_height when there is no device item or when the helper
        // throws.
        var playbackHeight = try {
            val deviceItem = mDeviceItem
            if (deviceItem != null) {
                getPlaybackHeight(mDeviceFeature, deviceItem, this)
            } else {
                resources.getDimension(R.dimen.player_height).toInt()
            }
        } catch (e: Exception) {
            TGLog.w(TAG, "getPlaybackHeight failed: ${e.message}")
            resources.getDimension(R.dimen.player_height).toInt()
        }
        TGLog.d(TAG, "[player-height] containerHeight from helper: $playbackHeight")
        val screenWidth = UIUtil.getScreenWidth(this)
        val marginPx = DimenUtil.dp2px(this, 20f)
        val containerWidth = screenWidth - marginPx
        // Spliced messages use the stacked layout height and skip the video-size scaling below.
        if (isSplicedMessage()) {
            return SplicedStreamLayout.getStackedHeight(this, mDeviceItem, containerWidth)
        }
        TGLog.d(
            TAG,
            "[player-height] screenWidth=$screenWidth, marginPx=$marginPx, containerWidth=$containerWidth" +
                ", actualContainerWidth=$actualContainerWidth"
        )
        var videoBasedHeight = resources.getDimension(R.dimen.player_height).toInt()
        val videoWidth = this.videoWidth
        if (videoWidth > 0) {
            val videoHeight = this.videoHeight
            if (videoHeight > 0) {
                playbackHeight = containerWidth * videoHeight / videoWidth
                TGLog.d(
                    TAG,
                    "[player-height] videoSize=${videoWidth}x$videoHeight, playbackHeight from video: $playbackHeight"
                )
                videoBasedHeight = playbackHeight
            }
        }
        // When the video size is known, both values equal the scaled height. Otherwise this takes
        // the smaller of the helper height and the default dimension.
        val singleHeight = min(playbackHeight, videoBasedHeight)
        // Clamped to 1..4 to match the four renders, with a 1 dp gap between stacked channels.
        val channels = channelNumber.coerceIn(1, 4)
        val totalHeight = singleHeight * channels + DimenUtil.dp2px(this, 1f) * (channels - 1)
        TGLog.i(TAG, "[player-height] single=$singleHeight, channels=$channels, total=$totalHeight")
        return totalHeight
    }

    /**
     * A result is applied only if its generation is still current, playback is allowed, and the
     * activity is not suspended, finishing or destroyed.
     */
    private fun canCommitMessageVideoPlayback(requestGeneration: Long, stage: String): Boolean {
        val playbackAllowed = shouldStartMessageVideoPlayback()
        val ownerActive = !messageVideoPlaybackCallbacksSuspended && !isFinishing && !isDestroyed
        val canCommit = messageVideoPlaybackRequestGate.canCommit(requestGeneration, playbackAllowed, ownerActive)
        if (!canCommit) {
            TGLog.i(
                TAG,
                "[message-playback-request] ignore stage=$stage, requestGeneration=$requestGeneration" +
                    ", currentGeneration=${messageVideoPlaybackRequestGate.currentGeneration()}" +
                    ", playbackAllowed=$playbackAllowed, ownerActive=$ownerActive" +
                    ", callbacksSuspended=$messageVideoPlaybackCallbacksSuspended"
            )
        }
        return canCommit
    }

    private fun clearMessageVideoQueryPending(generation: Long) {
        // Clear only when the generations match, so an older query finishing late cannot clear the
        // pending mark of a newer one.
        if (pendingMessageVideoQueryGeneration == generation) {
            pendingMessageVideoQueryGeneration = -1L
        }
    }

    private fun configureMediaSource() {
        cloudStorageMediaSource = CloudStorageMediaSource(this, deviceId).apply {
            observeFirstFrameReceived {
                TGLog.i(TAG, "[first-received] ")
            }
            enableVideoProduce(true)
            enableAudioProduce(true)
        }
        cloudStorageMediaSource.setObtainStatusObserver(object : CloudStorageMediaSource.ObtainStatusObserver {
            override fun onComplete() {
                TGLog.d(TAG, "[ObtainStatus-Observer][onComplete] ")
                onMessageVideoSourceLoadCompleted()
            }

            override fun onDataSourceChanged(dataSource: CloudStorageMediaSource.DataSource) {
                TGLog.d(
                    TAG,
                    "[ObtainStatus-Observer][onDataSourceChanged] ${dataSource.startTime?.asTime()} ----> " +
                        "${dataSource.endTime?.asTime()}"
                )
            }

            override fun onError(time: Long, code: Int, message: String) {
                TGLog.e(
                    TAG,
                    "[ObtainStatus-Observer][onError] time = ${time.asTime()}, code = $code, message = $message "
                )
                // The failed state is shown only while nothing has loaded yet, so an error after
                // success leaves the video UI alone.
                if (!isVideoLoadSuccess) {
                    TGLog.i(TAG, "[onError] show load failed due to source error: code=$code, message=$message")
                    ui {
                        showVideoLoadFailedState()
                    }
                }
            }

            override fun onStart(time: Long) {
                TGLog.d(TAG, "[ObtainStatus-Observer][onStart] time = ${time.asTime()}")
            }

            override fun onSuccess(time: Long) {
                // A success arriving after the failed state was shown is ignored, so the failed UI
                // is not overwritten.
                if (!isVideoLoadFailed) {
                    TGLog.d(TAG, "[ObtainStatus-Observer][onSuccess] time = ${time.asTime()}")
                    isVideoLoadSuccess = true
                    // Loading succeeded, so the pending timeout retry is cancelled.
                    cancelVideoRetry()
                    // With the playback UI hidden, progress and mute controls stay hidden even
                    // after a successful load.
                    if (!shouldShowMessageVideoPlaybackUi()) {
                        views.seekBar?.gone()
                        views.progressText?.gone()
                        views.btnMute?.gone()
                    } else {
                        // When the cloud check passes, the 5 s preview progress is hidden.
                        // Otherwise it is shown. The mute button is shown in both cases.
                        if (CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean, true)) {
                            views.seekBar?.gone()
                            views.progressText?.gone()
                        } else {
                            views.seekBar?.visible()
                            views.progressText?.visible()
                        }
                        views.btnMute?.visible()
                    }
                }
            }
        })
    }

}
