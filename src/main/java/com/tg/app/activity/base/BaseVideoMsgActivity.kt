/*
 * Plays the cloud recording behind one device event message on an abstract detail screen. A single
 * CloudStorageMediaSource feeds up to four DeviceMediaRender views, one per camera index. onCreate
 * inflates the subclass binding; initView then reads the intent, loads device service info, builds
 * the source and renders, and starts playback. Each playback attempt takes a generation from
 * MessageVideoPlaybackRequestGate, and every asynchronous step re-checks it through
 * canCommitMessageVideoPlayback, so pause, stop and failure cut off work in flight and onResume
 * can restart it. A message with a start time is played as a window from five seconds before the
 * event to at most thirty seconds after it, and a one-second timer caps the visible preview at
 * five seconds.
 */
package com.tg.app.activity.base

import com.brirolin.core.media.render.DeviceScreenRecord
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
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DeviceQuery
import com.tg.app.helper.DeviceFeatureHelper
import com.tg.app.sdk.SplicedStreamRenderConfig
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceFeatureObjectBox
import com.tg.data.bean.DeviceFeature_
import com.tg.data.bean.DeviceSettingsInfo_
import io.objectbox.Box
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import android.text.method.LinkMovementMethod
import android.widget.Toast
import com.blankj.utilcode.util.TimeUtils
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.core.data.structure.Resp
import com.brirolin.feature.device.query.applyService
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.helper.DeviceHelper
import com.tg.appcommon.android.ClickableSpanHelper
import com.tg.appcommon.android.PermissionUtil
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.DeviceServiceStatusBean
import com.tg.icam.appcommon.android.AppUtil
import com.tg.message.msg.ServiceInfoHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.absoluteValue
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.backend.service.http.ClientObserver
import com.tg.app.view.SplicedCoverImageView
import com.tg.data.http.entity.EmptyBean
import com.tg.network.socket.http.TGHttp
import io.reactivex.schedulers.Schedulers
import com.brirolin.base.toolkit.onClicked
import com.tg.data.helper.UmengEventReporter
import com.tg.message.helper.BadgeHelper
import kotlin.text.Regex
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import com.tg.appcommon.android.ResourcesUtil
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Window
import com.welveto.custom.constant.TrackingConstants
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.ixdevex.icam.core.common.ktx.getResStr
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StringUtils
import com.tg.app.helper.CameraViewHelper
import com.tg.app.view.CameraPlayerView
import com.tg.appcommon.android.LanguageUtils
import android.view.LayoutInflater
import android.widget.TextView
import com.tg.app.helper.RewardAdMockHelper
import com.tg.appcommon.business.IAppModule
import com.tg.message.msg.MessageDisplay
import com.tg.message.msg.MessageDisplayMapping
import java.util.HashMap
import androidx.core.view.isVisible

/**
 * Top-level wrappers so the companion callback and the log lines can format millisecond times
 * without an activity instance. The two-argument form formats in a given zone, as seekToTime does
 * with the activity's timeZone.
 */
@Suppress("LeakingThis")
private fun asTime(timeMs: Long): String = timeMs.asTime()

private fun asTime(timeMs: Long, timeZone: java.util.TimeZone): String = timeMs.asTime(timeZone)

/**
 * VB is the subclass's view binding. inflateBinding creates it and createGenericViews wraps it
 * into views. Almost every widget is reached through a nullable views member with ?., so a layout
 * that lacks a widget just skips that step. Subclasses fill in the binding, the view lookup and
 * landscape exit, and can veto or redirect playback, UI and locks through the open hooks near the
 * end of the class.
 */
abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    companion object {
        private const val TAG = "BaseVideoMsgActivity"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        /**
         * Same value as the tag literal that setUpData checks to hide the live-view entry for
         * snapshot messages.
         */
        const val TAG_HOMEWORK = "snapshot"

        /**
         * 消息录像窗口时长（30s）
         */
        private const val MESSAGE_RECORD_WINDOW_MS = 30_000L

        /**
         * Handles, on the UI thread, the answer to the by-date index query started by
         * queryCloudPlayback. The pending marker for this generation is cleared whatever the
         * outcome, and only then is the result dropped if the generation can no longer commit.
         * With data, the list is reversed and its first element is used: the last record of the
         * response becomes the data source and the seek target, and all four renders are reset.
         * For example, records A, B, C pick C. An empty list only logs. A failed response,
         * including code -100, logs and hides the loading view.
         */
        private fun queryCloudPlaybackCallback(
            activity: BaseVideoMsgActivity<*>,
            generation: Long,
            tag: String,
            resp: Resp<List<CloudVideoIndex.Record>?>
        ) {
            ui {
                activity.clearMessageVideoQueryPending(generation)
                if (!activity.canCommitMessageVideoPlayback(generation, "cloud-query-callback")) {
                    return@ui
                }
                if (resp.success) {
                    if ((resp.data?.size ?: 0) > 0) {
                        resp.data?.let { data ->
                            TGLog.i(TAG, "[queryCloudPlayback][$tag] size = ${resp.data?.size ?: 0}")
                            val record = data.asReversed()
                            // dataSource is assigned before switchDataSource runs.
                            // switchDataSource hands the range to the player only if
                            // isValidDataSource accepts it, for example a record with both start
                            // and end set and the end after the start.
                            activity.cloudStorageMediaSource.dataSource =
                                record[0].toDataSource()
                            activity.switchDataSource(record[0].toDataSource())
                            // startTime becomes the replay anchor. resolveReplayStartTime checks
                            // it right after an explicit start, and retryVideoLoad seeks to it
                            // first.
                            activity.startTime = record[0].startTime
                            activity.cloudStorageMediaSource.seek(record[0].startTime ?: 0)
                            TGLog.i(
                                TAG,
                                "[queryCloudPlayback][$tag] seek ${asTime(record[0].startTime ?: 0)}"
                            )
                            TGLog.i(TAG, "[OnSelected] seek to ${asTime(record[0].startTime ?: 0)}")
                            // All four renders are reset, not only those within channelNumber, so
                            // the unused ones also drop any state from the previous source.
                            activity.deviceMediaRender_1.reset()
                            activity.deviceMediaRender_2.reset()
                            activity.deviceMediaRender_3.reset()
                            activity.deviceMediaRender_4.reset()
                        }
                    } else {
                        TGLog.i(TAG, "[queryCloudPlayback][$tag] data empty ")
                    }
                } else {
                    if (resp.code == -100) {
                        TGLog.i(TAG, "[queryCloudPlayback][$tag] data empty ")
                    } else {
                        TGLog.i(TAG, "[queryCloudPlayback][$tag] data error ")
                    }
                    activity.views.loading?.gone()
                }
            }
        }
    }

    // Set once in onCreate from inflateBinding, before views is built. Reading it earlier throws,
    // as with any unset lateinit.
    protected lateinit var binding: VB

    // Wrapper created by createGenericViews around the binding. Only this class and its subclasses
    // can assign it, and initView and every view step after it need it set.
    lateinit var views: BaseVideoMsgViews
        protected set

    // Read from the EXT_DEVICE_IS_AI_SENTRY extra. It chooses the AI layout in setUpData and,
    // together with the message tag, the dark background in changeBgColor.
    private var isAiSentry = false

    // Record chosen for the current message by playCloudVideoByRecord. retryVideoLoad replays it,
    // and a null value sends the retry back through the index query.
    private var currentRecord: CloudVideoIndex.Record? = null

    // Set when any render draws its first frame.
    private var rendered = false

    // Landscape flag. While it is true, first frames trigger an extra resize,
    // updatePlayerRootHeights returns at once, and the spliced fullscreen buttons stay hidden.
    var isLand = false

    // Decoded size of camera index 0, set by render 1's size callback. It stays 0 until then,
    // which makes calculateProperPlayerHeight fall back to the player_height dimension and
    // messageVideoAspectRatio fall back to 16:9.
    var videoWidth = 0
    var videoHeight = 0
    // Measured width of playerContainerParent after a size change. calculateProperPlayerHeight
    // logs it, but sizes cells from the screen width minus 20dp.
    var actualContainerWidth = 0
    // Looked up by device uuid in getIntentData, with DeviceFeatureHelper as the fallback. It
    // feeds getPlaybackHeight, which uses it to detect multi-channel layouts.
    var mDeviceFeature: DeviceFeature? = null
    private var mDeviceSettingsInfo: DeviceSettingsInfo? = null
    // 当前选中的拼接流半区索引；-1 表示未初始化
    private var selectedSplicedHalf = -1
    // Seek target of the last playback. It is nullable because index records may lack a start. The
    // default 0 is skipped by resolveReplayStartTime, which takes only positive candidates.
    var startTime: Long? = 0
    private var startPts = 0L
    lateinit var deviceId: String
    // Count of active camera channels, 1 by default. Renders 2 to 4 are always created, but each
    // is shown, played, stopped, resized and sized only when the count reaches its index. Height
    // code clamps the count to 1..4.
    var channelNumber = 1

    // One controller is passed to all four renders through setAvSyncController.
    private var avSyncController = AvSyncController()

    // Current playback timestamp
    var currentTimeStamp: Long = 0

    // 视频录像开始时间戳
    private var currentVideoStart: Long = 0

    // Mirrors the mute button. switchAudio flips it, and resetAndEnableRenders and onResume apply
    // it to every render. onPause mutes all renders without changing it.
    var isMuteOn = false

    // Set by the source's onSuccess and cleared when a new range starts or loading fails. While it
    // is false, a source error switches to the failed state.
    var isVideoLoadSuccess = false

    // Phone-default zone, used for the fallback query date and for formatting replay seeks.
    // parseMessageTimeRange uses the device's zone from DeviceHelper instead.
    private var timeZone: TimeZone = TimeZone.getDefault()
    // Whole seconds of the five-second preview shown so far. seekBarUpdateRunnable advances it;
    // startSeekBarTimer and resetSeekBarTimer zero it; playTimeline resumes from it.
    private var seekBarElapsedSeconds = 0
    private val PROGRESS_WINDOW_MS = 5_000L  // 前5秒窗口用于seek进度显示
    // Main-looper handler that carries both the preview tick and the load-retry check. Each
    // runnable is removed separately, so cancelling one leaves the other scheduled.
    val seekBarHandler = Handler(Looper.getMainLooper())
    private val videoRetryTimeoutMs = 5000L  // 视频加载超时时间（5秒）
    private val maxRetryCount = 2  // 最大重试次数
    // Retries made for the current load. cancelVideoRetry keeps the count and only startVideoRetry
    // zeroes it, so no more than maxRetryCount retries run per started attempt.
    private var currentRetryCount = 0
    // Hands out the playback request generations that every asynchronous step is checked against.
    // See canCommitMessageVideoPlayback.
    private val messageVideoPlaybackRequestGate = MessageVideoPlaybackRequestGate()
    // Generation the scheduled retry check belongs to, or -1 when none is scheduled.
    // cancelVideoRetry resets it.
    private var videoRetryRequestGeneration = -1L
    // Generation whose index query has not answered yet, or -1. onPause reads it to decide whether
    // to restart on resume. Callbacks clear it only while it still matches their own generation,
    // so a late answer cannot wipe a newer request's marker.
    private var pendingMessageVideoQueryGeneration = -1L
    // True from onPause until onResume. canCommitMessageVideoPlayback treats the activity as
    // inactive during that time, and startMessageVideoPlayback defers instead of starting.
    private var messageVideoPlaybackCallbacksSuspended = false
    // Set by onPause so that the next onResume opens a fresh generation before resuming.
    private var messageVideoPlaybackWasPaused = false
    // Set when a start was deferred while suspended, or when a pending query was cut off by
    // onPause. onResume consumes it and starts playback from scratch.
    private var restartMessageVideoPlaybackOnResume = false
    // Last value passed to updateMessageCloudActionLocks. areMessageCloudActionLocksShowing
    // returns it.
    private var messageCloudActionLocksShowing = false
    // Runs videoRetryTimeoutMs after a load check is scheduled. It gives up when the load already
    // succeeded or failed, when the subclass hides playback UI, or when the user paused. Otherwise
    // it counts one more retry, up to maxRetryCount: counts 0 and 1 lead to a retry, and a firing
    // that finds 2 only cancels. The retry stops the source and, from the stop callback, starts a
    // new playback request.
    private val videoRetryRunnable = Runnable {
        TGLog.w(TAG, "[video-load] ⚠️ 视频加载超时（5秒），重新发送加载请求...")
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
        // Any exception from stop is logged and swallowed. In that case no restart is issued and
        // the retry count stays raised.
        runCatching {
            cloudStorageMediaSource.stop{
                TGLog.i(TAG, "[video-load] stop finished reset")
                // The restart goes through ui so that startMessageVideoPlayback touches views on
                // the UI thread, whatever thread the stop callback arrives on.
                ui { startMessageVideoPlayback() }
            }
        }.onFailure {
            TGLog.e(TAG, "[video-load] messageVideoRetry: $it")
        }
    }
    
    /**
     * 取消视频重试机制（视频成功加载或达到最大重试次数时调用）
     */
    private fun cancelVideoRetry() {
        // The callback is removed and its generation forgotten together, so a stale check cannot
        // fire after the playback it belonged to has changed.
        seekBarHandler.removeCallbacks(videoRetryRunnable)
        videoRetryRequestGeneration = -1L
        // 不重置 currentRetryCount
        TGLog.i(TAG, "[playRecord] cancelled video retry mechanism")
    }

    // Ticks once a second while the preview plays and does nothing once five seconds are reached.
    // Each run adds a second and draws progress on a 0 to 5000 ms range: the third tick shows 3000
    // and 00:03/00:05. Below five it posts itself again. At five, unless the user paused, it stops
    // all active renders and the source, reports the stop as preview-complete, and shows the
    // replay overlay. If the user paused, it simply stops ticking.
    val seekBarUpdateRunnable: Runnable = object : Runnable {
        override fun run() {
            // 只播放 5 秒，播完暂停并显示底部重播按钮
            if (seekBarElapsedSeconds < 5) {
                seekBarElapsedSeconds++
                val clamped = seekBarElapsedSeconds.coerceAtMost(5)
                views.seekBar?.apply {
                    setRange(0f, PROGRESS_WINDOW_MS.toFloat())
                    setProgress((clamped * 1000).coerceAtMost(PROGRESS_WINDOW_MS.toInt()).toFloat())
                }
                // Minutes always print as 00 here, because clamped never exceeds 5.
                views.progressText?.text = "${String.format("%02d:%02d", clamped / 60, clamped % 60)}/00:05"
                if (clamped >= 5) {
                    if (isUserPaused) {
                        return
                    }
                    // 5秒播完，暂停播放并显示重播按钮
                    deviceMediaRender_1.play(false)
                    if (channelNumber > 1) deviceMediaRender_2.play(false)
                    if (channelNumber > 2) deviceMediaRender_3.play(false)
                    if (channelNumber > 3) deviceMediaRender_4.play(false)
                    cloudStorageMediaSource.pause()
                    isPlaying = false
                    // clearPendingBeforeStart is true here, the same as for render completion.
                    // Lifecycle and manual stops pass false.
                    onMessageVideoPlaybackStopped("preview-complete", true)
                    
                    // 更新SeekBar显示
                    views.seekBar?.apply {
                        setRange(0f, PROGRESS_WINDOW_MS.toFloat())
                        setProgress(PROGRESS_WINDOW_MS.toFloat())
                    }
                    views.progressText?.text = "00:05/00:05"
                    
                    // 显示重播按钮
                    views.replayBg?.post {
                        // Posted to the overlay view, so the change takes effect on that view's
                        // next loop turn, after the pauses above.
                        views.replayBg?.visibility = View.VISIBLE
                    }
                } else {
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

    // All four renders share cloudStorageMediaSource, each filtered to one camera index from 0 to
    // 3. setupVideoPlayer assigns them during initView, and every playback, pause and resume path
    // touches them afterwards.
    lateinit var deviceMediaRender_1: DeviceMediaRender
    lateinit var deviceMediaRender_2: DeviceMediaRender
    lateinit var deviceMediaRender_3: DeviceMediaRender
    lateinit var deviceMediaRender_4: DeviceMediaRender

    // The single source for this deviceId, created in configureMediaSource with video and audio
    // produced. Its audio flag doubles as the mute state that switchAudio reads.
    lateinit var cloudStorageMediaSource: CloudStorageMediaSource
    var mDeviceItem: DeviceItem? = null
    // Built by initDownloader with a 1920x1080 default. Render 1 overwrites width and height with
    // the decoded size.
    lateinit var downloader: CloudStorageDownloader

    private var albumPath: String =
        Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM
    var rootScrollView: ScrollView? = null

    // True after the user pauses with the play icon. It blocks the retry, the five-second
    // auto-pause and the replay overlay on completion, and makes onResume leave the source paused.
    var isUserPaused: Boolean = false

    // Latches once showVideoLoadFailedState runs. While it is set, render callbacks,
    // resetAndEnableRenders, onResume and showPlayIconTemporarily do nothing. Only
    // playCloudVideoRange clears it, for a new attempt.
    var isVideoLoadFailed: Boolean = false

    // ── 拼接流相关视图 ──
    private var splicedTexture: SplicedVideoTextureView? = null
    /** 拼接流分隔线 */
    private var splicedDivider: SplicedStreamDivider? = null
    /** 拼接流模式底部全屏按钮 */
    private var splicedBottomFullscreenButton: ImageButton? = null

    // Created and registered in initView. It receives onResume and onPause, loads its first ad
    // from initByService, and is released in onDestroy.
    private var messageDetailNativeAdDelegate: MessageDetailNativeAdDelegate? = null

    private var bottomFullDialog: BottomFullDialog? = null

    private var directDownloadDialog: BottomAlertDialog? = null

    private var errorFeedbackDialog: TGAlertDialog? = null

    // Message from the ext_event_message extra. Whether its start_time is set decides between the
    // record query and the by-date query in startMessageVideoPlayback.
    var itemsBean : MessageDataBean.ItemsBean? = null

    // True while the renders are running. playIcon clicks use it to choose between pause and play.
    var isPlaying : Boolean = false

    private val playIconHandler = Handler(Looper.getMainLooper())

    private val hidePlayIconRunnable = Runnable {
        views.ivPlay?.gone()
    }

    // Opens a new generation in the gate and returns it. Callers pass the value down the whole
    // asynchronous chain so that each step can be checked against it.
    private fun beginMessageVideoPlaybackRequest(): Long {
        val generation = messageVideoPlaybackRequestGate.beginRequest()
        TGLog.i(TAG, "[message-playback-request] begin generation=$generation")
        return generation
    }

    // Shows the reward-ad entry only for a banner with show true and adBanner 1. In that case it
    // notifies RaldaVoLayout, tries the auto-claim helper, binds the banner fields and prepares
    // display. Any other banner, null included, hides the layout and logs the content.
    private fun bindRewardAdBanner(layout: RaldaVoLayout, banner: SystemBanner?) {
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

    // Returns the total height of all player cells. Spliced messages take the stacked height from
    // SplicedStreamLayout for a container 20dp narrower than the screen. Otherwise, once the
    // decoded size is known, a cell is containerWidth * height / width; before that, a cell is the
    // smaller of getPlaybackHeight and the player_height dimension. Cells stack with a 1dp gap.
    // For width 1020px, 1920x1080 video, two channels and 1dp = 3px, a cell is 1020*1080/1920 =
    // 573 after integer division, and the total is 573*2+3 = 1149.
    private fun calculateProperPlayerHeight(): Int {
        // A missing device item, or any exception from getPlaybackHeight, falls back to the
        // player_height dimension.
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
        // The spliced branch returns before the video-size logic, so a spliced stream's decoded
        // size does not drive this height.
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
        // With a known video size both values are equal. Without one, this caps the helper height
        // at the dimension resource.
        val singleHeight = min(playbackHeight, videoBasedHeight)
        val channels = channelNumber.coerceIn(1, 4)
        val totalHeight = singleHeight * channels + DimenUtil.dp2px(this, 1f) * (channels - 1)
        TGLog.i(TAG, "[player-height] single=$singleHeight, channels=$channels, total=$totalHeight")
        return totalHeight
    }

    // Gate check made before every step that changes playback. It combines the subclass's
    // shouldStartMessageVideoPlayback, whether the activity is active (not suspended by onPause,
    // not finishing, not destroyed), and the generation. A false result is logged with the stage
    // name, and the caller returns. Debug builds also assert that render 1 is attached.
    private fun canCommitMessageVideoPlayback(requestGeneration: Long, stage: String): Boolean {
        val playbackAllowed = shouldStartMessageVideoPlayback()
        val ownerActive = !messageVideoPlaybackCallbacksSuspended && !isFinishing && !isDestroyed
        val canCommit = messageVideoPlaybackRequestGate.canCommit(requestGeneration, playbackAllowed, ownerActive)
        if (com.norrator.icam365.BuildConfig.DEBUG) {
            TGLog.assertTrue(TAG, "messageVideoPlaybackInFlight", isRenderAttachReady()) { "[$stage] render is not ready" }
        }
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

    // Clears the marker only for a matching generation, so the answer to an older query leaves a
    // newer pending request recorded.
    private fun clearMessageVideoQueryPending(generation: Long) {
        if (pendingMessageVideoQueryGeneration == generation) {
            pendingMessageVideoQueryGeneration = -1L
        }
    }

    // Creates the single source for deviceId with video and audio produced, and installs its
    // status observer. onComplete defers to the overridable onMessageVideoSourceLoadCompleted.
    // onError switches to the failed state only if nothing has loaded yet. onSuccess, ignored once
    // loading has failed, marks success, cancels the pending retry and sets the controls.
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
                // An error after a successful load only logs, so a late failure does not replace a
                // picture that is already playing.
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
                if (!isVideoLoadFailed) {
                    TGLog.d(TAG, "[ObtainStatus-Observer][onSuccess] time = ${time.asTime()}")
                    isVideoLoadSuccess = true
                    cancelVideoRetry()
                    // Subclass hides playback UI: seek bar, progress and mute are all hidden.
                    // Cloud-available message: seek bar and progress are hidden, because the
                    // five-second preview does not apply. Otherwise both are shown. Mute shows in
                    // both visible cases.
                    if (!shouldShowMessageVideoPlaybackUi()) {
                        views.seekBar?.gone()
                        views.progressText?.gone()
                        views.btnMute?.gone()
                    } else {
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

    private val TAG = "BaseVideoMsgActivity"

    // Builds the main render, for camera index 0. It alone handles size changes, drives
    // first-frame and timestamp handling, and reports start and completion for the whole screen.
    // Renders 2 to 4 switch their own audio off; this one does not. Spliced messages render into a
    // SplicedVideoTextureView with FILL scaling, so both halves fill the texture.
    private fun configureRender_1() {
        val renderTmp = if (isSplicedMessage()) {
            val texture = SplicedStreamRenderConfig.create(this)
            splicedTexture = texture
            DeviceMediaRender(this, cloudStorageMediaSource, texture!!)
        } else {
            DeviceMediaRender(this, cloudStorageMediaSource)
        }
        deviceMediaRender_1 = renderTmp

        if (isSplicedMessage()) {
            renderTmp.setScaleMode(DeviceMediaRender.ScaleMode.FILL)
        }

        // Each render keeps only frames of its own camera index from the shared source; this one
        // takes index 0.
        renderTmp.setVideoFrameFilter(DeviceMediaRender.MediaFrameFilterByCameraIndex(0))

        // Attaching adds the render's view to playerContainer1; isRenderAttachReady checks that
        // container's child count.
        renderTmp.attach(
            views.playerContainer1!!,
            createCenterLayoutParams()
        )


        // Stores the decoded size, passes it to the spliced layout, the texture and the
        // downloader, then recomputes heights once the parent has laid out.
        renderTmp.setOnVideoSizeChanged { size ->
            TGLog.i(
                TAG,
                "[onVideoSizeChanged] size = $size 视频分辨率: ${size.first} x ${size.second}"
            )
            videoWidth = size.first
            videoHeight = size.second

            // A zero dimension is only logged, so the stored sizes, heights and downloader
            // resolution are never derived from 0.
            if (size.first > 0 && size.second > 0) {
                SplicedStreamLayout.rememberDecodedSize(
                    this@BaseVideoMsgActivity,
                    mDeviceItem,
                    size.first,
                    size.second
                )
                splicedTexture?.setDecodedSize(size.first, size.second)

                downloader.width = size.first
                downloader.height = size.second

                // post defers the work past the current message, so the parent width read here is
                // measured and the heights use the new videoWidth. Then every active render is
                // resized to its new cell.
                views.playerContainerParent?.post {
                    val currentWidth = views.playerContainerParent?.width ?: 0
                    TGLog.d(TAG, "[onVideoSizeChanged] actualWidth from view: $currentWidth")

                    if (currentWidth > 0) {
                        actualContainerWidth = currentWidth
                    }

                    updatePlayerRootHeights()

                    if (isSplicedMessage()) {
                        onSplicedDecodedSizeChanged()
                    }

                    deviceMediaRender_1.resize()
                    if (channelNumber > 1) {
                        deviceMediaRender_2.resize()
                    }
                    if (channelNumber > 2) {
                        deviceMediaRender_3.resize()
                    }
                    if (channelNumber > 3) {
                        deviceMediaRender_4.resize()
                    }
                    TGLog.d(
                        TAG,
                        "[onVideoSizeChanged] called deviceMediaRender_1.resize() to fix initial TextureView size"
                    )
                }
            } else {
                TGLog.w(
                    TAG,
                    "[onVideoSizeChanged] Invalid video size: $size"
                )
            }
        }

        // Render 1's first frame goes to the overridable hook, which hides loading and fades cover
        // 1.
        renderTmp.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")


            onMessageVideoFirstFrameRendered()
        }

        renderTmp.setAvSyncController(avSyncController)
        // Only render 1's timestamps reach currentTimeStamp and the subclass hook; renders 2 to 4
        // just log theirs.
        renderTmp.setOnTimestampUpdate { ts ->
            currentTimeStamp = ts
            onMessageVideoPlaybackTimestampUpdated(ts)
        }



        // Start and completion of the whole screen are judged from render 1 alone.
        renderTmp.renderStatusObserver = object :
            DeviceMediaRender.RenderStatusObserver {
            // The subclass is always told first, with clearPending true. Then the first matching
            // case applies: a subclass hiding UI gets every overlay hidden and the timer stopped;
            // a failed load changes nothing; a user pause only stops the timer. Otherwise the
            // replay overlay appears, startPts goes back to 0, the timer stops and the cloud
            // upsell may show.
            override fun onComplete() {
                // 播放完毕
                onMessageVideoPlaybackStopped("render-complete", true)
                if (!shouldShowMessageVideoPlaybackUi()) {
                    TGLog.i(TAG, "[render-onComplete] playback ui blocked by subclass")
                    views.loading?.gone()
                    views.playIcon?.gone()
                    views.replayBg?.gone()
                    views.cloudStorageLayoutZh?.gone()
                    views.cloudStorageLayoutEn?.gone()
                    stopSeekBarTimer()
                    return
                }
                if (isVideoLoadFailed) {
                    return
                }
                if (isUserPaused) {
                    stopSeekBarTimer()
                    return
                }
                views.replayBg?.visibility = View.VISIBLE
                startPts = 0
                stopSeekBarTimer()
                showTipsLayout()

            }

            // Start of rendering hides the replay overlay and, for messages without cloud access,
            // restarts the five-second timer from zero. It then marks the video playing and
            // flashes the pause icon for three seconds. A subclass hiding UI gets isPlaying false
            // and overlays hidden instead, and a failed load returns untouched.
            override fun onStart() {
                if (!shouldShowMessageVideoPlaybackUi()) {
                    TGLog.i(TAG, "[render-onStart] playback ui blocked by subclass")
                    isPlaying = false
                    views.loading?.gone()
                    views.playIcon?.gone()
                    views.replayBg?.gone()
                    stopSeekBarTimer()
                    return
                }
                if (isVideoLoadFailed) {
                    return
                }
                views.replayBg?.visibility = View.GONE

                // 播放开始
                // 如果不是云存，启动进度条定时器
                if (!CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean, true)) {
                    resetSeekBarTimer()
                    startSeekBarTimer()
                }
                // 设置播放状态
                isPlaying = true
                views.playIcon?.setImageResource(com.tg.app.R.mipmap.ic_media_pause)
                showPlayIconTemporarily()
            }

        }
    }

    // Same pattern as render 1, but for camera index 1 and without size or status handling. Its
    // root is shown only from two channels, its audio is off, and its first frame hides loading,
    // fades cover 2 and resizes in landscape.
    private fun configureRender_2() {
        if (channelNumber >= 2) {
            views.playerRoot2?.visible()
        }
        val renderTmp = DeviceMediaRender(this, cloudStorageMediaSource)
        deviceMediaRender_2 = renderTmp
        renderTmp.setVideoFrameFilter(DeviceMediaRender.MediaFrameFilterByCameraIndex(1))
        renderTmp.attach(
            views.playerContainer2!!,
            createCenterLayoutParams()
        )
        renderTmp.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            views.loading?.gone()
            fadeOutCover(views.cover2)

            if (isLand) {
                deviceMediaRender_2.resize()
            }
        }
        renderTmp.enableAudioRender(false)
        renderTmp.enableAudio(false)
        renderTmp.setAvSyncController(avSyncController)
        renderTmp.setOnTimestampUpdate { ts -> TGLog.i(TAG, "[onTimestampUpdate] timestamp2 = $ts") }

    }

    // Third render, for camera index 2. Its root is shown from three channels; otherwise it
    // behaves like render 2.
    private fun configureRender_3() {
        if (channelNumber >= 3) {
            views.playerRoot3?.visible()
        }
        val renderTmp = DeviceMediaRender(this, cloudStorageMediaSource)
        deviceMediaRender_3 = renderTmp
        renderTmp.setVideoFrameFilter(DeviceMediaRender.MediaFrameFilterByCameraIndex(2))
        renderTmp.attach(
            views.playerContainer3!!,
            createCenterLayoutParams()
        )
        renderTmp.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            views.loading?.gone()
            fadeOutCover(views.cover3)

            if (isLand) {
                deviceMediaRender_3.resize()
            }
        }
        renderTmp.enableAudioRender(false)
        renderTmp.enableAudio(false)
        renderTmp.setAvSyncController(avSyncController)
        renderTmp.setOnTimestampUpdate { ts -> TGLog.i(TAG, "[onTimestampUpdate] timestamp3 = $ts") }

    }

    // Fourth render, for camera index 3. Its root is shown from four channels; otherwise it
    // behaves like render 2.
    private fun configureRender_4() {
        if (channelNumber >= 4) {
            views.playerRoot4?.visible()
        }
        val renderTmp = DeviceMediaRender(this, cloudStorageMediaSource)
        deviceMediaRender_4 = renderTmp
        renderTmp.setVideoFrameFilter(DeviceMediaRender.MediaFrameFilterByCameraIndex(3))
        renderTmp.attach(
            views.playerContainer4!!,
            createCenterLayoutParams()
        )
        renderTmp.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            views.loading?.gone()
            fadeOutCover(views.cover4)

            if (isLand) {
                deviceMediaRender_4.resize()
            }
        }
        renderTmp.enableAudioRender(false)
        renderTmp.enableAudio(false)
        renderTmp.setAvSyncController(avSyncController)
        renderTmp.setOnTimestampUpdate { ts -> TGLog.i(TAG, "[onTimestampUpdate] timestamp4 = $ts") }

    }

    // Each call builds a new params instance that fills the container and centres the render view.
    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }

    private fun dismissDialog() {
        bottomFullDialog?.dismiss()
    }

    private fun fallbackVideoPlay(playMillis: Long) {
        if (!canCommitMessageVideoPlayback(playMillis, "fallback-video-play")) {
            return
        }

        TGLog.i(TAG, "[fallbackVideoPlay] disabled for message detail strict time window")
        showVideoLoadFailedState()
    }

    /**
     * A non-success response is ignored. On an error mDeviceItem keeps its old value and
     * getServiceInfo still runs with it, so the page data loads.
     */
    private fun getDeviceItem() {
        // Nothing happens when no device item came with the intent. initView takes this path only
        // when the item has no p2p_id.
        mDeviceItem?.let {
            DeviceQuery.querySingleFull(it.uuid)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RxResponse<DeviceItem>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
                        TGLog.e(TAG, "[getDeviceItem] query failed: ${e.message}")
                        getServiceInfo()
                    }

                    override fun onComplete() {}
                    override fun onNext(rxResult: RxResponse<DeviceItem>) {
                        if (!rxResult.isSuccess) {
                            return
                        }
                        mDeviceItem = rxResult.content
                        getServiceInfo()
                    }
                })
        }
    }

    // Loads the cached settings for the message's device uuid from the message module's ObjectBox
    // box, swallowing any query error. It falls back to an empty DeviceSettingsInfo, so the
    // alert-settings link always has an object to pass. Device fields are copied in only when the
    // device item has a type.
    private fun getDeviceSetting() {
        val messageDeviceSettingDao =
            TGBusiness.getMessageModule().getDeviceSettingsInfo() as Box<DeviceSettingsInfo?>
        try {
            mDeviceSettingsInfo = messageDeviceSettingDao.query(DeviceSettingsInfo_.uuid.equal(itemsBean?.uuid))
                .build()
                .findFirst()
        } catch (_: Throwable) {
        }
        if (mDeviceSettingsInfo == null) {
            mDeviceSettingsInfo = DeviceSettingsInfo()
        }
        if (mDeviceItem != null && !TextUtils.isEmpty(mDeviceItem!!.device_type)) {
            updateSettingInfo()
        }
    }

    // Reads the message, the device item, the AI-sentry flag and deviceId from the intent.
    // deviceId prefers PARAM_DEVICE_ID, then the message uuid, then an empty string. The device
    // feature is looked up by uuid in ObjectBox, then derived by DeviceFeatureHelper, and
    // published as the global cur_device_feature. The message is returned rather than stored;
    // initView assigns it to itemsBean.
    private fun getIntentData(): MessageDataBean.ItemsBean? {
        val itemsBean: MessageDataBean.ItemsBean? =
            intent.getParcelableExtra("ext_event_message")


        mDeviceItem = intent.getParcelableExtra<DeviceItem>("ext_device_info")

        TGLog.i(TAG, "getIntentData: item = " + JSON.toJSONString(mDeviceItem))

        isAiSentry = intent.getBooleanExtra("EXT_DEVICE_IS_AI_SENTRY", false)

        // 获取DeviceId
        deviceId = intent.getStringExtra("PARAM_DEVICE_ID") ?: itemsBean?.uuid ?: ""
        TGLog.i(TAG, "[onCreate] deviceId: $deviceId")

        val deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature()
        if (deviceFeatureBox != null && mDeviceItem != null) {
            mDeviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(mDeviceItem!!.uuid))
                .build()
                .findFirst()
            if (mDeviceFeature == null) {
                mDeviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDeviceItem)
            }
            if (mDeviceFeature != null) {
                TGApplicationBase.getInstance()
                    .putGlobalObject("cur_device_feature", mDeviceFeature)
            }
        }
        return itemsBean
    }

    // Fills the header once device service info is ready. Loading is shown, and mute and seek bar
    // stay hidden until the source succeeds. isAiSentry chooses the AI or normal layout.
    // start_time is split on spaces and applied only when exactly two parts result, so "D T" gives
    // date D and time T. Share shows only when the device item exists and isShare is false.
    // Download and share drop to half alpha without cloud ability.
    private fun setUpData() {
        views.loading?.let {
            it.visible()
        }
        views.btnMute?.let {
            it.gone()
        }
        views.seekBar?.let {
            it.gone()
        }
        if (isAiSentry) {
            views.aiSentryLayout?.visibility = View.VISIBLE
            views.normalMsgLayout?.visibility = View.GONE
        } else {
            views.aiSentryLayout?.visibility = View.GONE
            views.normalMsgLayout?.visibility = View.VISIBLE
        }
        changeBgColor()
        if (isAiSentry) {
            if (!TextUtils.isEmpty(itemsBean?.start_time)) {
                val array = itemsBean!!.start_time!!.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (array.size == 2) {
                    views.aiDate?.text = array[0]
                    views.aiTime?.text = array[1]
                }
            }
            if (itemsBean?.summaryDesc != null) {
                views.aiEventDesc?.text = itemsBean?.summaryDesc
                views.aiEventDesc?.visibility = View.VISIBLE
            }
            views.aiDeviceName?.text = itemsBean?.nickname
            setUpTypeText(views.aiEventType)
        } else {
            if (!TextUtils.isEmpty(itemsBean?.start_time)) {
                val array = itemsBean!!.start_time!!.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (array.size == 2) {
                    views.dateText?.text = array[0]
                    views.timeText?.text = array[1]
                }
            }
            views.deviceName?.text = itemsBean?.nickname
            setUpTypeText(views.normalEventType)
        }
        views.shareLayout?.visibility =
            if (mDeviceItem != null && !mDeviceItem!!.isShare) View.VISIBLE else View.GONE
        if (!CloudStorageHelper.hasCloudAbility(mDeviceItem)) {
            views.downloadLayout?.alpha = 0.5f
            views.shareLayout?.alpha = 0.5f
        } else {
            views.downloadLayout?.alpha = 1.0f
            views.shareLayout?.alpha = 1.0f
        }
        // Lock icons and the fullscreen buttons are refreshed here because both depend on the
        // device item and the message loaded just before.
        refreshMessageCloudActionLocks()
        toggleFullBtnShow()
        // Live viewing is hidden for devices and messages that cannot open a live stream
        views.watchLiveLayout?.visibility = when {
            DeviceItemHelper.isSimpleFeedDevice(mDeviceItem) -> View.GONE
            DeviceItemHelper.isPassiveDoorBellDevice(mDeviceItem) -> View.GONE
            DeviceItemHelper.isPassiveLockBell(mDeviceItem) -> View.GONE
            itemsBean?.tag == "snapshot" -> View.GONE
            mDeviceItem != null && DeviceItemHelper.is4GServiceExpired(mDeviceItem!!) -> View.GONE
            mDeviceItem?.upgradeStatus == 3 -> View.GONE
            else -> View.VISIBLE
        }
    }

    /** The page carries the native ad slot that MessageDetailNativeAdDelegate fills. */
    protected open fun isMessageDetailAdSupported(): Boolean =
        findViewById<View>(R.id.rl_adview_container) != null

    /** The main render exists and has been attached to its player container. */
    protected open fun isRenderAttachReady(): Boolean =
        ::deviceMediaRender_1.isInitialized && views.playerContainer1?.childCount ?: 0 > 0

    /**
     * 重置并启用所有视频渲染器
     * 确保重置后恢复播放和静音状态
     */
    private fun resetAndEnableRenders(generation: Long) {
        // Returns early for a stale generation or after a failed load. All four renders are reset
        // and muted to isMuteOn, but only those within channelNumber are played; two channels play
        // renders 1 and 2.
        if (!canCommitMessageVideoPlayback(generation, "reset-and-enable-renders") || isVideoLoadFailed) {
            return
        }
        deviceMediaRender_1.reset()
        deviceMediaRender_2.reset()
        deviceMediaRender_3.reset()
        deviceMediaRender_4.reset()
        deviceMediaRender_1.mute(isMuteOn)
        deviceMediaRender_2.mute(isMuteOn)
        deviceMediaRender_3.mute(isMuteOn)
        deviceMediaRender_4.mute(isMuteOn)
        deviceMediaRender_1.play(true)
        if (channelNumber >= 2) {
            deviceMediaRender_2.play(true)
        }
        if (channelNumber >= 3) {
            deviceMediaRender_3.play(true)
        }
        if (channelNumber >= 4) {
            deviceMediaRender_4.play(true)
        }
    }

    protected open fun getMessageDetailAdContainer(): FrameLayout? = null

    protected open fun isMessageDetailOnline(): Boolean = true

    // Fetches service status keyed by uuid, applies the entry for this device when there is one,
    // and then runs initByService. A null map or an error skips initialisation entirely.
    // mDeviceItem is dereferenced, so it must be set before this is called.
    private fun getServiceInfo() {
        ServiceInfoHelper.getServiceInfo(mDeviceItem!!.uuid, object : ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>> {
            override fun onSuccess(resp: HashMap<String, DeviceServiceStatusBean>?) {
                TGLog.i(TAG, "[query][onSuccess] resp = $resp")
                resp?.let {
                    val bean = it[mDeviceItem!!.uuid]
                    if (null != bean) {
                        mDeviceItem!!.applyService(bean)
                    }
                    initByService()
                }
            }

            override fun onError(errorCode: Int, errorInfo: String?) {
                TGLog.i(TAG, "[query][onResponseError] errorCode = $errorCode , errorInfo = $errorInfo")
            }
        })
    }

    // With a local AP connection or a LAN device, and for 4G devices that are not cars, the
    // device's show_cloud_video flag decides, and a missing item counts as false. Every other
    // device counts as showing cloud.
    private val isShowCloud: Boolean
        get() = if (CameraHub.getInstance()
                .isEnableLocalApConnect || DeviceItemHelper.isLanDevice(mDeviceItem)
        ) {
            mDeviceItem?.show_cloud_video ?: false
        } else {
            if (DeviceItemHelper.is4GDevice(mDeviceItem) && !DeviceItemHelper.isCar(mDeviceItem)) {
                mDeviceItem?.show_cloud_video ?: false
            } else {
                true
            }
        }

    // Runs once service status has been applied: settings are loaded, the alert link is installed,
    // the header views are filled, and then the first native ad is requested.
    private fun initByService() {
        // 初始化设备设置信息和底栏
        getDeviceSetting()
        initBottomAlert()

        setUpData()
        messageDetailNativeAdDelegate?.loadInitialAd()
    }

    // Lifts the suspension set by onPause, then takes one path. After a failed load it does
    // nothing. If the subclass blocks playback, it clears the pause bookkeeping. If a start or
    // query was cut off, it restarts fully. Otherwise, after a pause, it opens a new generation
    // and lets the subclass handle the resume first.
    override fun onResume() {
        super.onResume()
        messageVideoPlaybackCallbacksSuspended = false
        TGLog.i(TAG, "[onResume] ")

        messageDetailNativeAdDelegate?.onResume()

        if (isVideoLoadFailed) {
            TGLog.i(TAG, "[onResume] skip playback because video load already failed")
            return
        }
        if (!shouldStartMessageVideoPlayback()) {
            restartMessageVideoPlaybackOnResume = false
            messageVideoPlaybackWasPaused = false
            TGLog.i(TAG, "[onResume] player blocked by subclass")
            return
        }
        if (restartMessageVideoPlaybackOnResume) {
            restartMessageVideoPlaybackOnResume = false
            messageVideoPlaybackWasPaused = false
            TGLog.i(TAG, "[onResume] restart pending playback request")
            startMessageVideoPlayback()
            return
        }
        if (messageVideoPlaybackWasPaused) {
            // seekToTime commits with the gate's current generation, so a new one is opened here
            // to replace the one onPause invalidated.
            beginMessageVideoPlaybackRequest()
            messageVideoPlaybackWasPaused = false
        }
        if (handleMessageVideoPlaybackResume()) {
            return
        }
        // Zero means render 1 never reported a timestamp, so the active renders are played and
        // source production is switched on. Otherwise all renders are re-muted, and the source
        // resumes unless the user paused or the replay overlay is up.
        if (currentTimeStamp == 0L) {
            deviceMediaRender_1.play(true)
            deviceMediaRender_1.mute(isMuteOn)
            if (channelNumber > 1) {
                deviceMediaRender_2.play(true)
                deviceMediaRender_2.mute(isMuteOn)
            }
            if (channelNumber > 2) {
                deviceMediaRender_3.play(true)
                deviceMediaRender_3.mute(isMuteOn)
            }
            if (channelNumber > 3) {
                deviceMediaRender_4.play(true)
                deviceMediaRender_4.mute(isMuteOn)
            }
            cloudStorageMediaSource.enableProduce(true)
        } else {
            deviceMediaRender_1.mute(isMuteOn)
            deviceMediaRender_2.mute(isMuteOn)
            deviceMediaRender_3.mute(isMuteOn)
            deviceMediaRender_4.mute(isMuteOn)
            if (!isUserPaused && views.replayBg?.visibility != View.VISIBLE) {
                cloudStorageMediaSource.resume()
            }
        }
    }

    /**
     * 初始化底部告警设置入口
     */
    private fun initBottomAlert() {
        // 设置告警设置链接
        views.tvAlertSetting?.let { alertTextView ->
            alertTextView.text = ClickableSpanHelper.getClickableSpanForMessage(alertTextView.text.toString()) { _ ->
                mDeviceItem?.let { deviceItem ->
                    TGBusiness.getAppModule().apply {
                        // A click needs both a device item and a message. Temperature and humidity
                        // tags (tempL, tempH, humidL, humidH) open the temperature-humidity
                        // settings; any other tag opens notification settings. Both receive the
                        // cached settings, and the span only gets clicks because the movement
                        // method is set below.
                        itemsBean?.let { bean ->
                            when (bean.tag) {
                                "tempL" , "tempH" , "humidL", "humidH" -> jump2TemperatureHumidityActivity(this@BaseVideoMsgActivity , deviceItem, mDeviceSettingsInfo)
                                else -> jump2NotificationActivity(this@BaseVideoMsgActivity , deviceItem, mDeviceSettingsInfo)
                            }
                        }
                    }
                }
            }
        }

        // 启用点击
        views.tvAlertSetting?.movementMethod = LinkMovementMethod.getInstance()
    }

    // After this, callbacks still carrying the old generation are rejected by
    // canCommitMessageVideoPlayback; the reason only goes to the log.
    private fun invalidateMessageVideoPlaybackRequests(reason: String) {
        TGLog.i(TAG, "[message-playback-request] invalidate generation=${messageVideoPlaybackRequestGate.invalidate()}, reason=$reason")
    }

    // Hands a range to the player only after isValidDataSource accepts it; otherwise it logs and
    // leaves the player's source unchanged. Subclasses change the metrics scene through
    // getDataSourceScene.
    private fun switchDataSource(dataSource: CloudStorageMediaSource.DataSource) {
        if (!isValidDataSource(dataSource)) {
            TGLog.w(TAG, "[switchDataSource] invalid or incomplete dataSource, skip setPlayerSource for safety")
            return
        }
        cloudStorageMediaSource.setPlayerSource(dataSource, false, getDataSourceScene())
    }

    protected open fun getDataSourceScene(): TGLiveCloudMetricsDataSourceScene {
        return TGLiveCloudMetricsDataSourceScene.MESSAGE_PLAYBACK
    }

    // Accepts a range only when both ends are positive, the end is after the start, and it lasts
    // at most 24 hours (86,400,000 ms). A null end reads as 0 and fails the first check. Example:
    // 100000 to 130000 passes with a duration of 30000.
    private fun isValidDataSource(dataSource: CloudStorageMediaSource.DataSource?): Boolean {
        if (dataSource == null) {
            TGLog.w(TAG, "[isValidDataSource] dataSource is null")
            return false
        }

        val startTime = dataSource.startTime ?: 0L
        val endTime = dataSource.endTime ?: 0L

        // 校验时间戳有效性
        if (startTime <= 0L || endTime <= 0L) {
            TGLog.w(TAG, "[isValidDataSource] invalid timestamps: start=$startTime, end=$endTime")
            return false
        }

        // 校验时间范围合理性
        if (endTime <= startTime) {
            TGLog.w(TAG, "[isValidDataSource] end time before start time: start=${asTime(startTime)}, end=${asTime(endTime)}")
            return false
        }

        // 校验持续时间合理性
        val duration = endTime - startTime
        if (duration > 24 * 60 * 60 * 1000L) { // 超过24小时
            TGLog.w(TAG, "[isValidDataSource] duration too long: ${duration}ms")
            return false
        }

        TGLog.d(TAG, "[isValidDataSource] valid dataSource: ${asTime(startTime)} - ${asTime(endTime)}, duration: ${duration}ms")
        return true
    }

    // Builds the message window in ms. Start and end come from the second-based start_ts and
    // end_ts times 1000 when positive, otherwise from the text times parsed in the device's zone.
    // A missing start becomes one minute before now. The end is capped at start plus 30 s, and
    // replaced by start plus 30 s when not after the start: start_ts 100 and end_ts 145 give
    // 100000 to 130000, and end_ts 90 gives the same.
    private fun parseMessageTimeRange(bean: MessageDataBean.ItemsBean): MessageTimeRange {
        // The format is cloned before its zone is set, so the device zone stays local to this
        // call.
        val format = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone() as SimpleDateFormat
        format.timeZone = DeviceHelper.getTimeZone(mDeviceItem)

        com.tg.icam.appcommon.android.TGLog.i(TAG, "msgid = ${bean.msg_id}")

        val start_s = if (bean.getStartTs() > 0) bean.getStartTs() * 1000 else {
            TimeUtils.string2Millis(bean.getStart_time() ?: "0", format)
        }
        val end_s = if (bean.getEnd_ts() > 0) bean.getEnd_ts() * 1000 else {
            TimeUtils.string2Millis((bean.getEnd_time() ?: "0"), format)
        }

        val startMs = if (start_s > 0L) {
            start_s
        } else {
            System.currentTimeMillis() - 60_000L
        }
        val minEndMs = startMs + 30_000L
        val endMs = if (end_s > startMs) {
            end_s.coerceAtMost(minEndMs)
        } else {
            minEndMs
        }

        return MessageTimeRange(startMs, endMs)
    }

    /**
     * 从消息项中解析起点毫秒（无则返回 0）。
     */
    private fun parseMessageStartMsOrZero(bean: MessageDataBean.ItemsBean?): Long {
        // Parses start_time in the phone's default zone, not the device zone that
        // parseMessageTimeRange uses. A missing string or a non-positive result maps to 0, so
        // callers can chain it with takeIf.
        val startStr = bean?.getStart_time() ?: return 0L
        val format = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")
        format.timeZone = TimeZone.getDefault()
        return TimeUtils.string2Millis(startStr, format).takeIf { it > 0L } ?: 0L
    }

    /**
     * 按消息视频的云录像查询窗口播放云视频
     *
     * 查询逻辑：
     * 1. 使用 parseMessageTimeRange 解析 startTs、endTs（含：缺 end 时默认 30 秒窗口）
     * 2. 查询消息开始时间所在日期的云录像列表
     * 3. 在录像列表中找到与消息时间区间有交集的录像
     * 4. 如果找到，使用消息的 ossId 按消息窗口播放
     * 5. 如果找不到录像，显示加载失败
     *
     * @param bean 消息的 items bean
     */
    private fun playCloudVideoByRecord(bean: MessageDataBean.ItemsBean, generation: Long) {
        // The query date is the first ten characters of start_time, or today in timeZone when the
        // text is shorter. The pending marker is set just before the query, so onPause can detect
        // and restart it; the callback clears it before checking the generation.
        if (!canCommitMessageVideoPlayback(generation, "record-query-start")) {
            return
        }
        // 1. 解析起点与终点
        val r = parseMessageTimeRange(bean)
        val messageStartMs = r.startMs
        val messageEndMs = r.endMs

        // 2. 获取消息开始时间的日期（用于查询录像列表）
        val startTimeStr = bean.getStart_time()
        val dateStr = if (!startTimeStr.isNullOrEmpty() && startTimeStr.length >= 10) {
            startTimeStr.substring(0, 10) // 取日期部分 "yyyy-MM-dd"
        } else {
            DateUtil.getTodayDate(timeZone)
        }

        TGLog.i(TAG, "[playCloudVideoByRecord] searching for record on date: $dateStr, time range: ${asTime(messageStartMs)} - ${asTime(messageEndMs)}")
        markMessageVideoQueryPending(generation)

        // 3. 查询该天的录像列表
        CloudVideoIndex(deviceId).query(dateStr) { resp ->
            ui {
                clearMessageVideoQueryPending(generation)
                if (!canCommitMessageVideoPlayback(generation, "record-query-callback")) {
                    return@ui
                }
                // 4. 在录像列表中查找与消息窗口 [messageStartMs, messageEndMs] 有交集的录像
                val intersecting = if (resp.success && !resp.data.isNullOrEmpty()) {
                    TGLog.i(TAG, "[playCloudVideoByRecord] found ${resp.data?.size} records")
                    resp.data?.firstOrNull { record ->
                        val recordStart = record.startTime ?: 0L
                        val recordEnd = record.endTime ?: 0L
                        // Overlap test of half-open ranges: record 90000 to 110000 against window
                        // 100000 to 130000 intersects, since 90000 < 130000 and 110000 > 100000. A
                        // record ending exactly at the window start does not. The first
                        // intersecting record in list order wins.
                        val intersects = recordStart < messageEndMs && recordEnd > messageStartMs
                        TGLog.d(
                            TAG,
                            "[playCloudVideoByRecord] checking record: ${
                                asTime(
                                    recordStart
                                )
                            } - ${asTime(recordEnd)}, intersects message window: $intersects"
                        )
                        intersects
                    }
                } else {
                    null
                }
                val matchedRecord = intersecting
                val selectedRecord = resolveMessageVideoRecord(
                    bean = bean,
                    messageStartMs = messageStartMs,
                    messageEndMs = messageEndMs,
                    recordResp = resp,
                    matchedRecord = matchedRecord
                )
                // 5. 如果在录像列表中找到匹配的录像
                if (selectedRecord != null) {
                    val recordStart = selectedRecord.startTime?.let { asTime(it) }
                    val recordEnd = selectedRecord.endTime?.let { asTime(it) }
                    TGLog.i(TAG, "[playCloudVideoByRecord] using message record: $recordStart - $recordEnd")
                    currentRecord = selectedRecord
                    // Playback starts five seconds before the event, clamped at 0: an event at
                    // 100000 gives start and seek 95000 and end 130000. The same value is passed
                    // as range start and seek position.
                    val seekMs = (messageStartMs - 5_000L).coerceAtLeast(0L)
                    playCloudVideoRange(seekMs, messageEndMs, bean.ossId, generation, seekMs)
                    return@ui
                }
                // 6. 消息窗口内没有录像，显示加载失败
                TGLog.w(
                    TAG,
                    "[playCloudVideoByRecord] no record in message window: ${asTime(messageStartMs)} - ${asTime(messageEndMs)}"
                )

                // Reached when the query failed or no record was resolved; the failed state also
                // invalidates the generation through stopVideoLoading.
                showVideoLoadFailedState()
            }
        }
    }

    /**
     * 解析消息视频对应的录像
     *
     * 优先级：
     * 1. 消息有 ossId，使用消息的录像
     * 2. 使用与消息窗口有交集的录像
     * 3. 找离消息开始时间最近的录像
     *
     * 不使用"列表第一条录像"作为兜底。
     *
     * @param bean 消息项
     * @param messageStartMs 消息视频开始时间
     * @param messageEndMs 消息视频结束时间
     * @param recordResp 录像索引查询结果
     * @param matchedRecord 已按消息窗口交集匹配出的录像
     * @return 最终可播放录像，查询失败或无录像时为 null
     */
    open fun resolveMessageVideoRecord(
        bean: MessageDataBean.ItemsBean,
        messageStartMs: Long,
        messageEndMs: Long,
        recordResp: Resp<List<CloudVideoIndex.Record>?>,
        matchedRecord: CloudVideoIndex.Record?
    ): CloudVideoIndex.Record? {
        // A failed index query yields null even when the message carries its own ossId. With an
        // ossId, a synthetic H.264 record spanning exactly the message window is built, and the
        // matched index entry is ignored. In the fallback, starts 40000 and 150000 against a
        // message start of 100000 differ by 60000 and 50000, so the 150000 record wins; on a tie
        // the first stays.
        if (!recordResp.success) return null

        // 1. 消息自带 ossId 时，优先使用该段录像
        if (!bean.ossId.isNullOrEmpty()) {
            return CloudVideoIndex.Record(
                ossId = bean.ossId,
                startTime = messageStartMs,
                endTime = messageEndMs,
                mediaType = CloudVideoIndex.MediaHeader.MEDIA_H264_NORMAL
            )
        }

        // 2. 使用与消息窗口有交集的录像
        if (matchedRecord != null) {
            return matchedRecord
        }

        // 3. 兜底：找到离消息开始时间最近的录像；不返回 records[0]
        return recordResp.data
            ?.minByOrNull { record ->
                ((record.startTime ?: 0L) - messageStartMs).absoluteValue
            }
    }

    /**
     * 播放云视频，带上 ossId 和时间戳
     *
     * @param startMs 云视频场景的开始时间（毫秒）
     * @param endMs 云视频场景的结束时间（毫秒）
     * @param ossId OSS ID（可选，用于标识视频）
     * @param downloadStartMs 寻址时间（毫秒），如果提供则使用该时间，否则使用修正后的开始时间
     */
    private fun playCloudVideoRange(
        startMs: Long,
        endMs: Long,
        ossId: String?,
        generation: Long,
        downloadStartMs: Long? = null
    ) {
        // Clears both load flags for the new attempt, then repairs the range: a non-positive start
        // becomes one minute before now, and an end not after the start becomes start plus 30 s.
        // dataSource is set even if switchDataSource then rejects the range. The seek uses
        // downloadStartMs when given and is also stored in startTime for replay, before the
        // renders are reset and played.
        if (!canCommitMessageVideoPlayback(generation, "play-cloud-video-range")) {
            return
        }
        // 重置加载状态
        isVideoLoadSuccess = false
        isVideoLoadFailed = false  // 重置失败状态，准备新的加载尝试

        // 1. 构建数据源
        // 修正时长：若结束时间不晚于开始时间，强制按30秒处理
        var safeStart = if (startMs > 0) startMs else (System.currentTimeMillis() - 60_000L)
        var safeEnd = if (endMs > safeStart) endMs else safeStart + 30_000L
        if (endMs <= safeStart) {
            TGLog.w(TAG, "[playCloudVideo] Fixed invalid duration, force duration to 30s")
        }
        val dataSource = CloudStorageMediaSource.DataSource(
            startTime = safeStart,
            endTime = safeEnd,
            ossId = ossId
        )

        // 2. 应用数据源
        cloudStorageMediaSource.dataSource = dataSource
        switchDataSource(dataSource)

        // 3. 执行寻址
        val seekTimeMs = downloadStartMs ?: safeStart
        startTime = seekTimeMs
        cloudStorageMediaSource.seek(seekTimeMs)
        TGLog.i(TAG, "[playCloudVideo] seek ${asTime(seekTimeMs)}")

        // 5. 启用渲染
        resetAndEnableRenders(generation)
    }

    /**
     * 播放指定录像记录
     *
     * @param record 录像记录
     */
    private fun playRecord(record: CloudVideoIndex.Record, generation: Long) {
        if (!canCommitMessageVideoPlayback(generation, "play-record")) {
            return
        }
        currentRecord = record

        // 1. 构建数据源
        val dataSource = record.toDataSource()

        // 2. 应用数据源
        cloudStorageMediaSource.dataSource = dataSource
        switchDataSource(dataSource)

        // 3. 确定寻址位置：消息 startTs → 消息开始时间 → 录像开始时间
        val resolvedStartMs = normalizeStartTsToMs(itemsBean?.getStartTs() ?: 0L).takeIf { it > 0L }
            ?: parseMessageStartMsOrZero(itemsBean).takeIf { it > 0L }
            ?: record.startTime ?: 0L
        val seekTimeMs = resolvedStartMs
        
        startTime = seekTimeMs
        cloudStorageMediaSource.seek(seekTimeMs)
        TGLog.i(TAG, "[playRecord] seek ${asTime(seekTimeMs)}")

        // 5. 启用渲染
        resetAndEnableRenders(generation)
    }

    // 下载当前录像到本地图片目录
    private fun localDownload() {
        if (!PermissionUtil.isLegacyStoragePermissionGranted(this)) {
            val msgRes = getString(R.string.no_storage_permission_to_finish)
            val permissionTips = getString(R.string.enable_permission_storage)
            PermissionUtil(this).checkLegacyStoragePermission({
            }, msgRes, permissionTips)
            TGLog.i(TAG, "saveCoverToSdCard: no permission")
            return
        }
        val bean = currentRecord
        if (bean != null) {
            Toast.makeText(this@BaseVideoMsgActivity, R.string.video_is_downloading, Toast.LENGTH_SHORT).show()
            downloader.syncResolution = AppUtil.isOnePlus()
            downloader.setDataSource(bean.toDataSource())
            val directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
            val date = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val videoFile = File(directoryPath, "$packageName-$date.mp4")
            downloader.download(videoFile.absolutePath) {
                if (it.success) {
                    Toast.makeText(this@BaseVideoMsgActivity, R.string.download_record_succeed, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@BaseVideoMsgActivity, R.string.video_is_download_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun isVideoDownloadSupported(): Boolean {
        return true
    }

    // 播放器状态回调方法
    /**
     * FSYVideoPlayer调用的抽象方法：播放成功
     */
    open fun onVideoPlayerSuccess() {
        // Only sets the success flag. Unlike the source's onSuccess it neither cancels the retry
        // nor changes controls.
        TGLog.d(TAG, "[onVideoPlayerSuccess] video playback started successfully")
        // 标记加载成功（这会触发 FSYVideoPlayer 的 showVideo 回调）
        isVideoLoadSuccess = true
    }

    /**
     * FSYVideoPlayer调用的抽象方法：播放错误
     */
    open fun onVideoPlayerError(segment: Int, errorMsg: String) {
        TGLog.e(TAG, "[onVideoPlayerError] segment=$segment, errorMsg=$errorMsg")

        // 直接切换到错误界面
        runOnUiThread {
            showVideoLoadFailedState()
        }
    }

    // An earlier success keeps the online UI even if the device now reports offline.
    protected fun isEffectivelyOnlineUiState(online: Boolean, hasSucceeded: Boolean): Boolean {
        return online || hasSucceeded
    }

    // Cover and start text are hidden in every branch. Online hides the offline tip. Offline with
    // a failed load shows the failure text. Offline otherwise shows the waiting text while loading
    // and the failure text when not loading. loadFailed is consulted only when offline.
    protected fun applyMessageVideoOnlineUiState(
        isOnline: Boolean,
        isLoading: Boolean,
        loadFailed: Boolean
    ) {
        if (isOnline) {
            views.offlineTipBg?.visibility = View.GONE
            views.videoCover?.visibility = View.GONE
            views.tvStart?.visibility = View.GONE
        } else if (loadFailed) {
            views.offlineTipBg?.visibility = View.VISIBLE
            views.videoCover?.visibility = View.GONE
            views.tvStart?.visibility = View.GONE
            views.offlineTipTitle?.text = getString(R.string.play_api_failed)
            views.offlineTipText?.text = getString(R.string.try_again)
        } else {
            views.offlineTipBg?.visibility = View.VISIBLE
            views.videoCover?.visibility = View.GONE
            views.tvStart?.visibility = View.GONE
            if (isLoading) {
                views.offlineTipTitle?.text = getString(R.string.message_items_device_offline)
                views.offlineTipText?.text = getString(R.string.message_items_device_waiting_reach)
            } else {
                views.offlineTipTitle?.text = getString(R.string.play_api_failed)
                views.offlineTipText?.text = getString(R.string.try_again)
            }
        }
    }

    
    /**
     * 视频加载失败：隐藏播放控件并提示加载失败
     */
    open fun showVideoLoadFailedState() {
        // Runs once per attempt; the flag returns early until playCloudVideoRange clears it.
        // Besides hiding the controls it cancels both timers and the icon auto-hide and hides the
        // fullscreen buttons. Through stopVideoLoading it also invalidates the generation and
        // pauses the renders and source, so callbacks still in flight stop committing.
        if (isVideoLoadFailed) return
        TGLog.i("BaseVideoMsgActivity", "[showVideoLoadFailedState] hide play controls and show load failed")

        isVideoLoadFailed = true
        isVideoLoadSuccess = false
        isPlaying = false

        stopSeekBarTimer()
        cancelVideoRetry()
        cancelPlayIconAutoHide()

        views.loading?.gone()
        views.playIcon?.gone()
        views.replayBg?.gone()
        views.btnMute?.gone()
        views.seekBar?.gone()
        views.progressText?.gone()
        toggleFullBtnShow(false)
        stopVideoLoading()

        showToast(R.string.video_is_download_failed)
    }

    private fun normalizeStartTsToMs(startTs: Long): Long {
        // Example: 1_000_000 is below 1e12 and treated as seconds, giving 1_000_000_000 ms; a
        // 13-digit value passes unchanged. Zero or negative gives 0.
        if (startTs <= 0L) return 0L
        // 兼容秒/毫秒；小于 1e12 视为秒
        return if (startTs < 1_000_000_000_000L) startTs * 1000L else startTs
    }

    private fun isCurrentMessageVideoPlaybackGeneration(generation: Long): Boolean {
        return messageVideoPlaybackRequestGate.isActiveRequest(generation)
    }

    private fun markMessageVideoQueryPending(generation: Long) {
        pendingMessageVideoQueryGeneration = generation
    }

    private fun onVideoLoadSuccess() {
        isVideoLoadFailed = false
        isVideoLoadSuccess = true
    }

    private fun postMsgFeedback(uuid: String?, remark: String?) {
        if (TextUtils.isEmpty(uuid)) return
        val content = Gson().toJson(this.itemsBean!!)
        val params: MutableMap<String, String> = HashMap()
        params["uuid"] = uuid.toString()
        params["remark"] = remark ?: ""
        params["content"] = content ?: ""
        TGHttp.getInstance().postMsgFeedback(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : ClientObserver<EmptyBean?>() {
                    override fun onSuccess(emptyBean: EmptyBean?) {
                        showSuccessDialog()
                    }

                    override fun onResponseError(code: Int, errorMsg: String?) {
                        super.onResponseError(code, errorMsg)
                        showSuccessDialog()
                    }

                    override fun onOtherError(desc: String?) {
                        showSuccessDialog()
                    }
                },
            )
    }

    // Returns the first positive candidate in this order: explicit start, last seek startTime,
    // message start_ts normalised to ms, parsed start_time, current record start, fallback. With
    // startTime 95000 the result is 95000 even if the record starts at 90000. All zero gives 0.
    private fun resolveReplayStartTime(explicitStart: Long? = null, fallbackStart: Long = 0L): Long {
        val candidates = listOf(
            explicitStart ?: 0L,
            startTime ?: 0L,
            normalizeStartTsToMs(itemsBean?.startTs ?: 0L),
            parseMessageStartMsOrZero(itemsBean),
            currentRecord?.startTime ?: 0L,
            fallbackStart,
        )
        return candidates.firstOrNull { it > 0L } ?: 0L
    }

    /**
     * 重试视频加载
     * 重新播放当前的 record
     */
    private fun retryVideoLoad(videoRetryRequestGeneration: Long) {
        if (!canCommitMessageVideoPlayback(videoRetryRequestGeneration, "retry-video-load")) {
            return
        }
        TGLog.i(TAG, "[retryVideoLoad] retrying video load, attempt $currentRetryCount/$maxRetryCount")

        try {
            if (currentRecord == null) {
                // 如果没有 currentRecord，尝试重新执行播放流程
                TGLog.w(TAG, "[retryVideoLoad] no currentRecord, trying to replay with itemsBean")
                val bean = itemsBean
                if (bean != null) {
                    playCloudVideoByRecord(bean, videoRetryRequestGeneration)
                } else {
                    TGLog.e(TAG, "[retryVideoLoad] no data to retry with, trying fallback")
                    fallbackVideoPlay(videoRetryRequestGeneration)
                }
                return
            }

            // 使用 currentRecord 重试
            val record = currentRecord!!
            TGLog.i(TAG, "[retryVideoLoad] retrying with record: ${record.startTime?.let { asTime(it) }} - ${record.endTime?.let { asTime(it) }}")

            deviceMediaRender_1.reset()
            if (channelNumber > 1) {
                deviceMediaRender_2.reset()
            }
            if (channelNumber > 2) {
                deviceMediaRender_3.reset()
            }
            if (channelNumber > 3) {
                deviceMediaRender_4.reset()
            }

            val retryDataSource = record.toDataSource()
            if (!isValidDataSource(retryDataSource)) {
                TGLog.e(TAG, "[retryVideoLoad] invalid dataSource, skipping retry")
                return
            }
            cloudStorageMediaSource.dataSource = retryDataSource
            switchDataSource(retryDataSource)

            // 从 startTime 或 record 的起始时间重新开始
            val seekTime = startTime ?: record.startTime ?: 0
            TGLog.i(TAG, "[retryVideoLoad] seeking to: ${asTime(seekTime)}")
            cloudStorageMediaSource.seek(seekTime)

            resetAndEnableRenders(videoRetryRequestGeneration)

            // 重新启动超时定时器
            if (!canCommitMessageVideoPlayback(videoRetryRequestGeneration, "schedule-video-retry")) {
                return
            }
            this.videoRetryRequestGeneration = videoRetryRequestGeneration
            seekBarHandler.removeCallbacks(videoRetryRunnable)
            seekBarHandler.postDelayed(videoRetryRunnable, videoRetryTimeoutMs)

        } catch (e: Exception) {
            TGLog.e(TAG, "[retryVideoLoad] exception during retry: ${e.message}")
            if (currentRetryCount >= maxRetryCount) {
                ui {
                    if (!canCommitMessageVideoPlayback(videoRetryRequestGeneration, "retry-video-failure")) {
                        return@ui
                    }
                    views.loading?.gone()
                    showToast(R.string.video_is_download_failed)
                    stopVideoLoading()
                }
            }
        }
    }

    private fun screenRecord() {
        if (deviceMediaRender_1.screenRecord().isStarted) {
            val file = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
            deviceMediaRender_1.screenRecord().finish(file.absolutePath) {
                if (it) {
                    Tips.show("录屏已保存到 ${file.absolutePath}")
                }
            }
        } else {
            deviceMediaRender_1.screenRecord().start()
            deviceMediaRender_1.screenRecord().recordStatusObserver = ScreenRecordObserver()
        }
    }

    // The single place that changes selectedSplicedHalf. It keeps the divider, texture, cover and
    // fullscreen buttons on the same value; -1 means no half is selected and both are stacked.
    private fun selectSplicedHalf(half: Int) {
        selectedSplicedHalf = half
        splicedDivider?.setPresentation(half < 0, false)
        splicedTexture?.selectedHalf = half
        (views.cover1 as? SplicedCoverImageView)?.setSpliced(true, half)
        updateSplicedFullscreenControls()
    }

    // Only roots inside a LinearLayout are sized; others are left as they are. Without force, an
    // unchanged height is skipped, so no new layout params are set. Width always becomes
    // match_parent and the content is centred.
    private fun setPlayerRootHeight(playerRoot: View, targetHeight: Int, force: Boolean) {
        val params = playerRoot.layoutParams as? LinearLayout.LayoutParams ?: return
        if (!force && params.height == targetHeight) return
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = targetHeight
        params.gravity = android.view.Gravity.CENTER
        playerRoot.layoutParams = params
    }

    // Loads the message image into all four covers, including those of unused channels. Each cover
    // fades out when its own render draws its first frame.
    private fun setUpCover() {
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover1!!)
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover2!!)
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover3!!)
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover4!!)
    }

    // The seek bar is display only. Replay lets the subclass handle it first, then hides the
    // overlays and seeks to resolveReplayStartTime; without cloud access the five-second timer is
    // reset before the seek and started after it. Download and share are blocked while the
    // subclass reports a reward unlock. They log analytics and offer the cloud dialog when the
    // device lacks storage.
    private fun setUpListener() {
        views.back?.onClicked { finish() }
        views.seekBar?.isEnabled = false
        views.replay?.setOnClickListener {
            if (!shouldShowMessageVideoPlaybackUi()) {
                return@setOnClickListener
            }
            if (onMessageVideoReplayRequested()) {
                return@setOnClickListener
            }
            views.replayBg?.visibility = View.GONE
            views.loading?.visibility = View.VISIBLE
            views.cloudStorageLayoutZh?.gone()
            views.cloudStorageLayoutEn?.gone()
            val startMs = resolveReplayStartTime()
            TGLog.i(TAG, "[replay] seek to ${startMs.asTime(timeZone)}")

            if (!CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean, true)) {
                resetSeekBarTimer()
                seekToTime(startMs)
                startSeekBarTimer()
                return@setOnClickListener
            }

            seekToTime(startMs)
        }
        views.landScapeBackBtn?.setOnClickListener {
            TGLog.i(TAG, "[landscape-exit] back button clicked")
            exitLandscapeMode()
        }
        views.downloadLayout?.setOnClickListener {
            if (shouldBlockMessageCloudActionClick()) {
                TGLog.i(TAG, "[message-cloud-action] block download while reward unlock is showing")
                return@setOnClickListener
            }
            BadgeHelper.getInstance().reportSpm("MessageDetails_DownloadRecording",itemsBean?.uuid?:"")
            UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadRecording", itemsBean?.uuid ?: "")
            if (!DeviceItemHelper.hasCloudStorage(mDeviceItem, itemsBean?.start_time)) {
                showOpenDialog()
                return@setOnClickListener
            }

            val device = mDeviceItem
            if (device == null) {
                showToast(R.string.message_device_no_found)
                return@setOnClickListener
            }

            // Doorbells without an SD card and overseas cars get the confirm dialog; every other
            // device goes to the service page.
            if (shouldDirectDownload(device)) {
                var tip = getString(R.string.confirm_download_current)
                showHomeWorkPicDownloadDialog(tip)
            } else {
                TGBusiness.getAppModule().onClickServeBtn(this, false, mDeviceItem, itemsBean, false)
            }
        }
        views.tvRecognitionError?.setOnClickListener {
            showErrorFeedbackDialog()
        }

        views.btnMute?.setOnClickListener {
            switchAudio()
        }
        views.shareLayout?.setOnClickListener {
            if (shouldBlockMessageCloudActionClick()) {
                TGLog.i(TAG, "[message-cloud-action] block share while reward unlock is showing")
                return@setOnClickListener
            }
            BadgeHelper.getInstance().reportSpm("MessageDetails_ShareRecording",itemsBean?.uuid?:"")
            UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_ShareRecording", itemsBean?.uuid ?: "")
            if (mDeviceItem == null) {
                return@setOnClickListener
            }
            if (!mDeviceItem!!.haveStorage) {
                showOpenDialog()
                return@setOnClickListener
            }
            openShare()
        }
        views.watchLiveLayout?.setOnClickListener {
            if (mDeviceItem == null) {
                return@setOnClickListener
            }
            // Overseas cars open the car screen; every other device opens the camera screen. Both
            // pass the fixed argument 1.
            if (DeviceItemHelper.isCar(mDeviceItem) && mDeviceItem!!.isOversea) {
                TGBusiness.getAppModule().openCarDeviceActivity(this, mDeviceItem, 1)
                return@setOnClickListener
            }
            TGBusiness.getAppModule().openCameraDevice(this, 1, mDeviceItem)
        }
        // isUserPaused is set before pausing or playing, so the timer, the auto-pause and onResume
        // see the user's choice.
        views.playIcon?.setOnClickListener {
            if (isTimelinePlaying()) {
                setSeekBarTimerClick(false)
                pauseTimeline()
            } else {
                setSeekBarTimerClick(true)
                playTimeline()
            }
        }
        views.playerLayout?.setOnClickListener {
            views.continueLayout?.visibility =
                if (views.continueLayout?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        views.cloudStorageLayoutZh?.setOnClickListener {
            onCloudStorageLayoutClicked()
        }
        views.cloudStorageLayoutEn?.setOnClickListener {
            onCloudStorageLayoutClicked()
        }
    }

    // The default wrapper needs a ViewFinder from createViewFinder. The base returns null there,
    // so a subclass relying on this default must override createViewFinder, or override this
    // method instead.
    open fun createGenericViews(binding: VB): BaseVideoMsgViews {
        return GenericBaseVideoMsgViews(binding, createViewFinder()!!)
    }

    // Must run after configureMediaSource, since every render wraps the source, and after views
    // exists, since each render attaches to its container.
    private fun setupVideoPlayer() {
        configureRender_1()
        configureRender_2()
        configureRender_3()
        configureRender_4()
    }

    private fun showDialog(view: View) {
        // A dialog already on screen is kept. Otherwise a new bottom dialog is built around the
        // given view, closable by back or an outside touch.
        if (bottomFullDialog != null && bottomFullDialog!!.isShowing) {
            return
        }

        bottomFullDialog = BottomFullDialog(this, view)
        bottomFullDialog!!.setCancelable(true)
        bottomFullDialog!!.setOnTouchDismiss(false)
        bottomFullDialog!!.setCanceledOnTouchOutside(true)
        bottomFullDialog!!.show()
    }

    fun changeBgColor() {
        // AI-sentry and paid messages get the dark sentry background, and free tags the light one.
        // isFreeMsg treats ai_summary as paid.
        if (isAiSentry || !isFreeMsg(itemsBean?.tag)) {
            views.root.setBackgroundResource(com.tg.app.R.drawable.msg_ai_sentry_full)
            views.topLayout?.setBackgroundResource(com.tg.app.R.drawable.msg_ai_sentry_half)
        } else {
            views.root.setBackgroundResource(com.tg.app.R.drawable.msg_light_bg)
            views.topLayout?.setBackgroundResource(com.tg.app.R.drawable.msg_light_bg_20)
        }
    }

    private fun showSuccessDialog() {

        val inMsg = ResourcesUtil.getString(R.string.text_3q_feedback)
        val outMsg = ResourcesUtil.getString(R.string.text_feedback_success)

        val successDialog =
            TGAlertDialog(this)
                .builder(com.module.appcommon.R.layout.layout_feedback_success_dialog, false)
                .setCancelable(false)
                .setTitle(inMsg)
                .noButtons()
                .setMessage(outMsg)

        successDialog.show()

        // Auto-dismiss after 1300ms
        Handler(Looper.getMainLooper()).postDelayed({
            if (successDialog.isShowing) {
                successDialog.dismiss()
            }
        }, 1300)
    }

    private fun showTipsLayout() {
        // The upsell appears in the Chinese or the English layout only when showLock reports a
        // lock; otherwise the current visibility stays.
        if (CloudStorageHelper.showLock(mDeviceItem, itemsBean, true)) {
            if (isChinese()) {
                views.cloudStorageLayoutZh?.visible()
                views.cloudStorageLayoutEn?.gone()
            } else {
                views.cloudStorageLayoutZh?.gone()
                views.cloudStorageLayoutEn?.visible()
            }
        }
    }

    private fun stopVideoLoading() {
        // The generation is invalidated first, so pending callbacks cannot restart playback. Then
        // the retry is cancelled and the media paused; any exception from the pause calls is
        // logged and ignored.
        TGLog.i("BaseVideoMsgActivity", "[stopVideoLoading] stopping video loading due to timeout")
        invalidateMessageVideoPlaybackRequests("stop-video-loading")
        cancelVideoRetry()

        // Stop the media source
        try {
            cloudStorageMediaSource.pause()
            deviceMediaRender_1.play(false)
            if (channelNumber > 1) deviceMediaRender_2.play(false)
            if (channelNumber > 2) deviceMediaRender_3.play(false)
            if (channelNumber > 3) deviceMediaRender_4.play(false)
        } catch (e: Exception) {
            TGLog.e("BaseVideoMsgActivity", "[stopVideoLoading] error: ${e.message}")
        }
    }

    private fun startVideoRetry(generation: Long) {
        if (!canCommitMessageVideoPlayback(generation, "start-video-retry")) {
            return
        }
        // Reset state
        isVideoLoadSuccess = false
        currentRetryCount = 0
        videoRetryRequestGeneration = generation

        // Schedule retry check
        seekBarHandler.removeCallbacks(videoRetryRunnable)
        seekBarHandler.postDelayed(videoRetryRunnable, videoRetryTimeoutMs)

        TGLog.i("BaseVideoMsgActivity", "[startVideoRetry] started 5s retry mechanism for video loading")
    }

    private fun switchAudio() {
        // The source's audio flag decides the direction: produced means mute now. Only render 1
        // switches audio rendering, because renders 2 to 4 have it off from the start.
        if (cloudStorageMediaSource.isAudioProduceEnabled()) {
            isMuteOn = true
            views.btnMute?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_brirolin_global_icon_mute_on_white))
            cloudStorageMediaSource.enableAudioProduce(false)
            deviceMediaRender_1.enableAudioRender(false)
        } else {
            isMuteOn = false
            views.btnMute?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_brirolin_global_icon_mute_off_white))
            cloudStorageMediaSource.enableAudioProduce(true)
            deviceMediaRender_1.enableAudioRender(true)
        }
    }

    private fun updateSettingInfo() {
        // Copies the device fields into the cached settings when both objects exist. isCar is only
        // ever set to true here, never cleared.
        mDeviceItem?.let { deviceItem ->
            mDeviceSettingsInfo?.let { settingInfo ->
                settingInfo.deviceID = deviceItem.id
                settingInfo.uuid = deviceItem.uuid
                settingInfo.online = deviceItem.is_online == 1
                settingInfo.firmware_id = deviceItem.firmware_id
                settingInfo.timezone = deviceItem.timezone
                settingInfo.deviceStatus = deviceItem.is_open
                if (DeviceItemHelper.isCar(deviceItem)) {
                    settingInfo.isCar = true
                }
            }
        }
    }

    fun areMessageCloudActionLocksShowing(): Boolean = messageCloudActionLocksShowing

    fun cancelPlayIconAutoHide() {
        playIconHandler.removeCallbacks(hidePlayIconRunnable)
    }

    fun fadeOutCover(view: ImageView?, duration: Long = 300L) {
        // Only a visible cover animates. fillAfter keeps alpha 0 until onAnimationEnd sets GONE,
        // so the cover does not flash back between the two. A cover already gone is left alone.
        if (view != null && view.visibility == View.VISIBLE) {
            val fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
                this.duration = duration
                fillAfter = true
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
            }
            view.startAnimation(fadeOut)
        }
    }

    val deviceID: Long
        get() {
            // Prefers the message's device_id string, then the device item's numeric id, then "0".
            // A non-numeric string yields 0, so "123" gives 123 and "abc" gives 0.
            var deId = itemsBean?.device_id
            if (StringUtils.isEmpty(deId)) {
                deId = mDeviceItem?.id?.toString() ?: "0"
            }
            try {
                return deId!!.toLong()
            } catch (e: NumberFormatException) {
            }
            return 0
        }

    fun getPlaybackHeight(
        deviceFeature: DeviceFeature?,
        deviceItem: DeviceItem?,
        context: Context,
    ): Int {
        // Vertical devices return screen width plus 50dp directly. Vertical multi-channel playback
        // returns two 16:9 frames of the display width: 1080 gives 1080*9/16 = 607 after integer
        // division, doubled to 1214, with no margin added. Otherwise player_height is grown by one
        // minor-aspect cell for three channels or replaced by the four-channel formula, and 50dp
        // is added at the end.
        val othHeight = DimenUtil.dp2px(context, 50f)
        val height: Int =
            when {
                DeviceItemHelper.isVerticalDevice(deviceItem) -> {
                    return ScreenUtils.getScreenWidth() + othHeight
                }

                CameraViewHelper.supportMultiChannelsPlaybackVertical(
                    deviceFeature,
                    deviceItem,
                    context,
                ) -> {
                    return context.resources.displayMetrics.widthPixels * 9 / 16 * 2
                }

                else -> {
                    var height =
                        context.resources.getDimension(R.dimen.player_height)
                            .toInt()
                    if (DeviceFeatureHelper.supportThreeWayChannels(deviceFeature)) {
                        height +=
                            ((ScreenUtils.getScreenWidth() / 2 - DimenUtil.dp2px(
                                Utils.getApp(),
                                0.5f,
                            )) / CameraPlayerView.minorAspectRatio).toInt()
                    }
                    if (DeviceFeatureHelper.supportFourWayChannels(deviceFeature)) {
                        height =
                            ((ScreenUtils.getScreenWidth() / CameraPlayerView.normalAspectRatio).toInt() +
                                    DimenUtil.dp2px(
                                        Utils.getApp(),
                                        2f,
                                    ) + othHeight * 2)
                    }
                    height
                }
            }

        return height + othHeight
    }

    // Open so subclasses can size the players differently; updatePlayerRootHeights and the spliced
    // button placement read it.
    open val totalPlayerHeight: Int
        get() = calculateProperPlayerHeight()

    // Creates the downloader for deviceId with a 1920x1080 default until render 1 reports the
    // decoded size. The batch onComplete reports success only when every result succeeded; an
    // empty list also counts as success, because all() is true for it.
    fun initDownloader() {
        downloader = CloudStorageDownloader(this, deviceId)
        downloader.width = 1920
        downloader.height = 1080
        downloader.downloaderStatusObserver = (object : CloudStorageDownloader.DownloaderStatusObserver {
            override fun onComplete(
                code: Int,
                success: Boolean,
                path: String,
            ) {
                TGLog.i(TAG,"[DownloaderStatusObserver][onComplete] success = $success, path = $path")
                if (success) {
                    Toast.makeText(this@BaseVideoMsgActivity, R.string.download_record_succeed, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@BaseVideoMsgActivity, R.string.video_is_download_failed, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(
                code: Int,
                message: String,
            ) {
                TGLog.i(TAG,"[message] $message code = $code")
            }

            override fun onStart() {
                TGLog.i(TAG,"[DownloaderStatusObserver][onStart] ")
            }

            override fun onComplete(results: List<CloudStorageDownloader.DownloadResult>) {
                TGLog.i(TAG,"[onComplete] $results ")
                Tips.show(
                    if (results.all { result -> result.success }.also {
                            results.forEachIndexed { index, result ->
                                TGLog.i(TAG,"[onComplete] results[$index] = $result")
                            }
                        }) {
                        getResStr(R.string.download_record_succeed)
                    } else {
                        getResStr(R.string.download_record_failed)
                    },
                )
            }
        })
    }

    // The ad delegate and scroll state come first, then the intent data that everything after
    // needs, then downloader, covers and listeners. Device data loads along one of three paths:
    // with a p2p_id and service status already present, setup runs now; with a p2p_id only,
    // service info is fetched; otherwise the full device item is queried first. The source,
    // renders and playback start right after, without waiting for those network calls.
    override fun initView() {
        rootScrollView = views.rootScrollView
        messageDetailNativeAdDelegate =
            MessageDetailNativeAdDelegate(
                this,
                views.root,
                { this.mDeviceItem },
                ::onMessageDetailNativeAdVisibilityChanged,
            ).also { it.register() }
        // Starting in landscape disables scrolling at once.
        updateScrollViewScrolling(resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE)

        this.itemsBean = getIntentData()
        initDownloader()
        setUpCover()
        setUpListener()

        when {
            this.mDeviceItem?.p2p_id.isNullOrEmpty() == false && this.mDeviceItem?.serviceStatusBeans.isNullOrEmpty() == false -> initByService()
            this.mDeviceItem?.p2p_id.isNullOrEmpty() == false -> getServiceInfo()
            else -> getDeviceItem()
        }
        configureMediaSource()
        setupVideoPlayer()
        startMessageVideoPlayback()
    }

    // 判断是否是中文
    fun isChinese(): Boolean {
        // Any language string starting with zh counts as Chinese; an empty one does not.
        if (!TextUtils.isEmpty(LanguageUtils.getLanguage(this)) &&
            LanguageUtils.getLanguage(this).startsWith("zh")
        ) {
            return true
        }
        return false
    }

    fun isFreeMsg(tag: String?): Boolean {
        // ai_summary is never free, whatever the free tag list holds; other tags are free only if
        // listed in freeTags.
        return if (tag.equals("ai_summary", ignoreCase = true)) {
            false
        } else {
            TrackingConstants.INSTANCE.freeTags.any { it == tag }
        }
    }

    fun isHuaweiDevice(): Boolean =
        Build.BRAND.equals("huawei", true) ||
                Build.MANUFACTURER.equals("huawei", true)

    fun isSplicedMessage(): Boolean =
        DeviceItemHelper.isSplicedSingleStream(mDeviceItem)

    fun messageVideoAspectRatio(): Double {
        // Spliced messages use the single-lens ratio when a half is selected and the stacked ratio
        // otherwise. Other videos use the decoded size, so 1920x1080 gives 1.777…, and 16:9 before
        // any size is known.
        if (isSplicedMessage()) {
            // A selected half shows a single lens, otherwise both halves are stacked
            return if (selectedSplicedHalf >= 0) {
                SplicedStreamLayout.getLensAspectRatio(this, mDeviceItem).toDouble()
            } else {
                SplicedStreamLayout.getStackedAspectRatio(this, mDeviceItem).toDouble()
            }
        }
        if (videoWidth > 0 && videoHeight > 0) {
            return videoWidth.toDouble() / videoHeight
        }
        return 16.0 / 9
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title request must precede super.onCreate and setContentView. Binding, then
        // views, then content view, then initView, because initView reads views.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val layoutInflater = layoutInflater
        this.binding = inflateBinding(layoutInflater)
        this.views = createGenericViews(this.binding)
        setContentView(this.views.root)

        supportActionBar?.hide()
        StatusBarUtil.setStatusBarTransparent(this)

        initView()
    }

    fun onCloudStorageLayoutClicked() {
        // A tap without a device item is ignored. 4G devices that do not show cloud get a toast
        // instead of the service page; all others open the sentry service page with the fixed
        // arguments shown and are reported to analytics.
        val deviceItem = this.mDeviceItem ?: return
        TGLog.i(TAG,"cloudStorageLayout clicked, deviceId=${deviceItem.id}")

        if (DeviceItemHelper.is4GDevice(deviceItem) && !isShowCloud) {
            Toast.makeText(
                this,
                getString(R.string.device_not_support_cloud_service),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        TGBusiness.getAppModule().goToSentryServicePageNew(
            this,
            this.itemsBean?.uuid,
            this.deviceID,
            2,
            "MessageDetails_VideoPlay_Subscribe",
            deviceItem,
        )

        UmengEventReporter.getInstance().reportUuidEvent(
            "message-details-event",
            "MessageDetails_VideoPlay_Subscribe",
            deviceItem.uuid,
        )
    }

    override fun onDestroy() {
        // Invalidation comes first, so callbacks arriving during teardown are dropped, and the
        // subclass is told before super.onDestroy. The ad delegate and the handler tasks are
        // released afterwards.
        invalidateMessageVideoPlaybackRequests("activity-destroy")
        onMessageVideoPlaybackStopped("activity-destroy", false)
        super.onDestroy()
        messageDetailNativeAdDelegate?.onDestroy()
        messageDetailNativeAdDelegate = null
        cancelVideoRetry()
        stopSeekBarTimer()
    }

    /**
     * 播放器准备好的时候回调
     */
    open fun onMessageVideoFirstFrameRendered() {
        // Loading is hidden and rendered set even when the subclass hides playback UI. The cover
        // fade and the landscape resize happen only when the UI is shown.
        rendered = true
        views.loading?.let { it.gone() }
        if (!shouldShowMessageVideoPlaybackUi()) {
            TGLog.i(TAG, "[first-rendered] playback ui blocked by subclass")
            return
        }
        fadeOutCover(views.cover1)
        if (isLand) {
            deviceMediaRender_1.resize()
        }
    }

    open fun onMessageVideoSourceLoadCompleted() {
        // Default completion handling only hides loading; subclasses add their own.
        views.loading?.let { it.gone() }
    }

    override fun onPause() {
        // Order matters. The pending query's generation is checked before invalidation, since
        // after it the request would no longer count as active, and a restart already owed is
        // kept. Then retries are cancelled, the subclass is told, all renders are muted and the
        // source is paused. The renders are not stopped, so onResume resumes the same source.
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        messageVideoPlaybackCallbacksSuspended = true
        messageVideoPlaybackWasPaused = true
        val pendingRequest = pendingMessageVideoQueryGeneration
        restartMessageVideoPlaybackOnResume =
            restartMessageVideoPlaybackOnResume ||
                (shouldStartMessageVideoPlayback() && messageVideoPlaybackRequestGate.isActiveRequest(pendingRequest))
        pendingMessageVideoQueryGeneration = -1
        invalidateMessageVideoPlaybackRequests("activity-pause")
        cancelVideoRetry()
        onMessageVideoPlaybackStopped("activity-pause", false)

        messageDetailNativeAdDelegate?.onPause()

        deviceMediaRender_1.mute(true)
        deviceMediaRender_2.mute(true)
        deviceMediaRender_3.mute(true)
        deviceMediaRender_4.mute(true)
        cloudStorageMediaSource.pause()
    }

    /**
     * Re-applies spliced-message presentation while returning to portrait.
     *
     * @param isLand true when the layout has entered landscape.
     */
    fun onSplicedMessageConfigurationChanged(isLand: Boolean) {
        if (!isSplicedMessage()) {
            return
        }
        // Returning to portrait clears the selected half, so both halves are stacked again;
        // landscape keeps the selection.
        if (!isLand) {
            // -1: no half selected
            selectSplicedHalf(-1)
        }
        updateSplicedFullscreenControls()
    }

    fun openShare() {
        // Shares by device id and uuid. An empty device uuid falls back to the message uuid, and a
        // missing device shares id 0.
        val id = if (mDeviceItem == null) 0L else mDeviceItem!!.id
        var uuid: String? = if (mDeviceItem == null) "" else mDeviceItem!!.uuid
        if (StringUtils.isEmpty(uuid)) {
            uuid = itemsBean?.uuid
        }

        val module: IAppModule = TGBusiness.getAppModule()
        module.shareDevice(this, id, uuid)
    }

    /**
     * Starts cloud playback after the subclass allows message playback to start.
     *
     * @param date date to query.
     */
    fun queryCloudPlayback(date: String) {
        // Unlike the private overload, this one opens its own generation before querying.
        if (!shouldStartMessageVideoPlayback()) {
            TGLog.i("BaseVideoMsgActivity", "[queryCloudPlayback] blocked by subclass")
            return
        }
        queryCloudPlayback(date, beginMessageVideoPlaybackRequest())
    }

    /**
     * Refreshes the cloud action lock state for the current message.
     */
    fun refreshMessageCloudActionLocks() {
        // Subclasses can override the lock through shouldShowMessageCloudActionLocks; the base
        // returns showLock unchanged.
        val showLock = CloudStorageHelper.showLock(mDeviceItem, itemsBean, true)
        updateMessageCloudActionLocks(shouldShowMessageCloudActionLocks(showLock))
    }

    fun resetSeekBarTimer() {
        // Unlike startSeekBarTimer, this does not post a tick and ignores
        // shouldStartMessageVideoProgressTimer.
        stopSeekBarTimer()
        seekBarElapsedSeconds = 0
        views.seekBar?.setRange(0f, PROGRESS_WINDOW_MS.toFloat())
        views.seekBar?.setProgress(0f)
        views.progressText?.setText("00:00/00:05")
    }

    /**
     * Seeks the cloud media source only when the current playback request can still commit.
     *
     * @param targetPosition position to seek to.
     */
    fun seekToTime(targetPosition: Long) {
        // Uses the gate's current generation instead of opening one, so a seek belongs to the
        // playback already running and is dropped once that generation can no longer commit.
        val generation = messageVideoPlaybackRequestGate.currentGeneration()
        if (!canCommitMessageVideoPlayback(generation, "seek-to-time")) {
            return
        }
        onMessageVideoPlaybackLoading()
        cloudStorageMediaSource.seek(targetPosition)
        val tz = timeZone
        TGLog.i("BaseVideoMsgActivity", "[OnSelected] seek to " + asTime(targetPosition, tz))
        resetAndEnableRenders(generation)
    }

    fun setUpTypeText(tvType: TextView?) {
        // Label priority: summaryTitle, then tagName, then, only for tags known to
        // MessageDisplayMapping, tagMsg or the mapping's label. An unknown tag with neither title
        // nor name leaves the text as it is. Tumble messages get the fixed colour, compared
        // without case.
        val tag = itemsBean?.tag
        val display: MessageDisplay? = MessageDisplayMapping.get(tag)

        if (!TextUtils.isEmpty(itemsBean?.summaryTitle) && tvType != null) {
            tvType.setText(itemsBean?.summaryTitle)
        } else if (!TextUtils.isEmpty(itemsBean?.tagName) && tvType != null) {
            tvType.setText(itemsBean?.tagName)
        } else {
            if (display != null) {
                if (!TextUtils.isEmpty(itemsBean?.tagMsg) && tvType != null) {
                    tvType.setText(itemsBean?.tagMsg)
                } else if (tvType != null) {
                    tvType.setText(display.msgLabelResId)
                }
            }
        }
        if (StringUtils.equalsIgnoreCase(itemsBean?.tag, "tumble") && tvType != null) {
            tvType.setTextColor(resources.getColor(R.color.global_customize_fixed_color_no_setting))
        }

    }

    fun setupRewardAdBanner(linkLayout: RaldaVoLayout?) {
        // The layout starts hidden and appears only if bindRewardAdBanner accepts a banner. A mock
        // banner is used when the mock helper enables it; otherwise the system banner is fetched
        // with from=device_msg. Network errors only log, so the layout stays hidden.
        if (linkLayout == null) return
        linkLayout.setVisibility(View.GONE)
        val params = HashMap<String, String>()
        params.put("from", "device_msg")
        TGLog.i("BannerTag", "[setupRewardAdBanner][video][start] path=/app/system/banner")
        TGLog.i("BannerTag", "[setupRewardAdBanner][video][params] " + params)

        if (RewardAdMockHelper.isBannerMockEnabled()) {
            val mockBanner = RewardAdMockHelper.createMockBanner(params)
            TGLog.i("BannerTag", "[setupRewardAdBanner][video][mockResult] " + mockBanner)
            bindRewardAdBanner(linkLayout, mockBanner)
            return
        }

        TGHttp.getInstance()
            .getSystemBanner(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<SystemBanner>() {
                override fun onOtherError(error: String?) {
                    super.onOtherError(error)
                    TGLog.e("BannerTag", "[setupRewardAdBanner][video][otherError] " + error)
                }

                override fun onResponseError(code: Int, info: String?) {
                    super.onResponseError(code, info)
                    TGLog.e("BannerTag", "[setupRewardAdBanner][video][responseError] code=" + code + ", info=" + info)
                }

                override fun onSuccess(response: SystemBanner?) {
                    TGLog.i("BannerTag", "[setupRewardAdBanner][video][success] " + response)
                    bindRewardAdBanner(linkLayout, response)
                }
            })
    }

    /**
     * Adds the spliced-half divider and the bottom fullscreen button, and sets up both
     * fullscreen entry points.
     */
    fun setupSplicedFullscreenControls(enterFullscreen: () -> Unit) {
        // Needs a spliced message and a FrameLayout player root. The divider is drawn as the
        // root's foreground and redrawn on every layout change. The top button selects STREAM_TOP
        // and the added bottom button STREAM_BOTTOM before calling enterFullscreen; both use a
        // 12dp elevation. Heights are forced and the buttons positioned at the end.
        if (!isSplicedMessage()) {
            return
        }
        val playerRoot = views.playerRoot1 as? FrameLayout
        if (playerRoot == null) {
            return
        }

        val divider = SplicedStreamDivider(resources.displayMetrics.density)
        divider.setPresentation(selectedSplicedHalf < 0, false)
        playerRoot.setForeground(divider)
        splicedDivider = divider

        val bottomButton = ImageButton(this)
        bottomButton.setImageResource(R.drawable.ic_brirolin_global_common_fullscreen)
        bottomButton.setBackgroundResource(com.module.commonui.R.drawable.btn_message_background_black)
        bottomButton.setContentDescription(getString(com.tg.app.R.string.splice_bottom_fullscreen))
        bottomButton.setElevation(DimenUtil.dp2px(this, 12f).toFloat())
        bottomButton.setOnClickListener { v ->
            selectSplicedHalf(CloudStreamHelper.STREAM_BOTTOM)
            enterFullscreen.invoke()
        }
        splicedBottomFullscreenButton = bottomButton

        val bottomParams = FrameLayout.LayoutParams(
            DimenUtil.dp2px(this, 40f),
            DimenUtil.dp2px(this, 40f),
            Gravity.END or Gravity.TOP
        )
        playerRoot.addView(bottomButton, bottomParams)

        val fullScreenBtn1 = views.fullScreenBtn1
        if (fullScreenBtn1 != null) {
            fullScreenBtn1.setContentDescription(getString(com.tg.app.R.string.splice_top_fullscreen))
            fullScreenBtn1.setElevation(bottomButton.getElevation())
            fullScreenBtn1.setOnClickListener { v ->
                selectSplicedHalf(CloudStreamHelper.STREAM_TOP)
                enterFullscreen.invoke()
            }
        }
        playerRoot.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            splicedDivider?.invalidateSelf()
        }

        (views.cover1 as? SplicedCoverImageView)?.setSpliced(true, selectedSplicedHalf)
        updatePlayerRootHeights(true)
        updateSplicedFullscreenControls()
    }

    fun shouldDirectDownload(deviceItem: DeviceItem?): Boolean {
        // True for doorbells without an SD card and for overseas cars; false for every other
        // device.
        if (DeviceItemHelper.isDoorBellNotSdCard(deviceItem)) {
            return true
        } else if (DeviceItemHelper.isCar(deviceItem)) {
            return deviceItem!!.isOversea()
        }
        return false
    }

    fun showErrorFeedbackDialog() {
        // 播放错误,显示已存在反馈窗
        if (errorFeedbackDialog == null || errorFeedbackDialog?.isShowing != true) {
            val title = ResourcesUtil.getString(R.string.text_submit_feedback)
            val message = ResourcesUtil.getString(R.string.text_report_img_video_to_us)
            val ok = ResourcesUtil.getString(R.string.message_sure)
            val cancel = ResourcesUtil.getString(R.string.brirolin_cancel)

            errorFeedbackDialog = TGAlertDialog(this)
                .builder(com.module.appcommon.R.layout.dialog_custom_style7, true, false, 1f, 1f)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok) { v -> }
                .setNegativeButton(cancel, null)
            errorFeedbackDialog?.show()
        }
    }

    fun showHomeWorkPicDownloadDialog(msg: String) {
        // A confirm dialog already showing blocks a second one.
        if (directDownloadDialog != null) {
            if (directDownloadDialog!!.isShowing) {
                return
            }
        }
        directDownloadDialog = BottomAlertDialog.Builder()
            .setTitle(msg)
            .setTitleGravity(Gravity.CENTER)
            .setPositiveButton(getString(R.string.brirolin_confirm)) { }
            .setNegativeButton(getString(R.string.brirolin_cancel)) { }
            .build()
        directDownloadDialog?.show(this, null)
    }

    fun showOpenDialog() {
        // Devices with neither storage nor the cloud sentry flag get the cloud-ability dialog
        // routed to TGUIOpenCloudServicePage. All others, a missing device item included, get the
        // service dialog routed to TGUICloudServicesPage. Both pass the device uuid, name and item
        // with fromType 2.
        if (mDeviceItem != null && !mDeviceItem!!.haveStorage && !mDeviceItem!!.isHasCloudSentryServerFlag()) {
            val view: View = LayoutInflater.from(this).inflate(com.tg.message.R.layout.dialog_not_cloud_ability, null)
            view.findViewById<View>(com.tg.message.R.id.tv_open).setOnClickListener { v ->
                val args = HashMap<String, Any?>()
                args.put("fromType", 2)
                args.put("devId", mDeviceItem?.uuid)
                args.put("devName", mDeviceItem?.name)
                args.put("deviceItem", mDeviceItem)
                TGRouter.getInstance().moduleName("jump")
                    .destination("TGUIOpenCloudServicePage")
                    .params(args)
                    .navigate(this, DefaultCallback())
            }
            showDialog(view)
        } else {
            val view: View = LayoutInflater.from(this).inflate(com.tg.app.R.layout.dialog_open_service_new, null)
            view.findViewById<View>(com.tg.app.R.id.tv_open).setOnClickListener { v ->
                val args = HashMap<String, Any?>()
                args.put("fromType", 2)
                args.put("devId", mDeviceItem?.uuid)
                args.put("devName", mDeviceItem?.name)
                args.put("deviceItem", mDeviceItem)
                TGRouter.getInstance().moduleName("jump")
                    .destination("TGUICloudServicesPage")
                    .params(args)
                    .navigate(this, DefaultCallback())
            }
            showDialog(view)
        }

    }

    // The base returns null; see createGenericViews for what that requires of subclasses.
    open fun createViewFinder(): ViewFinder<VB>? = null

    
    open fun isImageOnlyMessage(): Boolean = false

    // Called once in onCreate, before any view is touched.
    abstract fun inflateBinding(inflater: LayoutInflater): VB

    /**
     * 显示播放图标（3秒后自动隐藏）
     */
    fun showPlayIconTemporarily() {
        // 视频加载失败时不显示播放图标
        if (isVideoLoadFailed) return
        
        // 立即显示图标
        views.playIcon?.visibility = View.VISIBLE
        // 取消之前的自动隐藏任务
        playIconHandler.removeCallbacks(hidePlayIconRunnable)
        // 3秒后自动隐藏图标
        playIconHandler.postDelayed(hidePlayIconRunnable, 3000)
    }

    
    // Called by the landscape back button.
    abstract fun exitLandscapeMode()

    // Receives each timestamp render 1 reports, right after currentTimeStamp has been updated.
    open fun onMessageVideoPlaybackTimestampUpdated(timestampSec: Long) {}

    // Called just before a start or a seek begins loading.
    open fun onMessageVideoPlaybackLoading() {}

    // Reasons used here: preview-complete, render-complete, activity-pause, activity-destroy and
    // stop-message-playback. clearPendingBeforeStart is true only for the two completion reasons.
    open fun onMessageVideoPlaybackStopped(reason: String, clearPendingBeforeStart: Boolean) {}

    // Returning true makes onResume skip the base resume logic after the generation has been
    // renewed.
    open fun handleMessageVideoPlaybackResume(): Boolean = false

    // False blocks starts and is also passed to the gate as playbackAllowed in every commit check.
    open fun shouldStartMessageVideoPlayback(): Boolean = true

    // False keeps the five-second timer from starting, in both startSeekBarTimer and playTimeline.
    open fun shouldStartMessageVideoProgressTimer(): Boolean = true

    // False hides the playback controls and overlays in the render and source callbacks, and
    // blocks replay and the retry.
    open fun shouldShowMessageVideoPlaybackUi(): Boolean = true

    // True blocks download and share clicks; the base never blocks.
    open fun shouldBlockMessageCloudActionClick(): Boolean = false

    // Receives showLock from refreshMessageCloudActionLocks and returns the lock state to apply.
    open fun shouldShowMessageCloudActionLocks(showLocks: Boolean): Boolean = showLocks

    // Passed to MessageDetailNativeAdDelegate in initView as its visibility callback.
    open fun onMessageDetailNativeAdVisibilityChanged(visible: Boolean) {}

    // Returning true means the subclass handled replay, and the base replay steps are skipped.
    open fun onMessageVideoReplayRequested(): Boolean = false

    // Called after a decoded size change for spliced messages, once heights have been recomputed.
    open fun onSplicedDecodedSizeChanged() {}

    fun startMessageVideoPlayback() {
        // Entry point for every playback attempt. A subclass veto returns. A suspended, finishing
        // or destroyed activity defers, remembering a restart only when merely suspended.
        // Otherwise a new generation is opened and the subclass told that loading starts. A
        // message with start_time goes through the record query; one without queries today's
        // index.
        if (!shouldStartMessageVideoPlayback()) {
            TGLog.i("BaseVideoMsgActivity", "[startMessageVideoPlayback] blocked by subclass")
            return
        }
        if (messageVideoPlaybackCallbacksSuspended || isFinishing || isDestroyed) {
            restartMessageVideoPlaybackOnResume = messageVideoPlaybackCallbacksSuspended && !isFinishing && !isDestroyed
            TGLog.i("BaseVideoMsgActivity", "[startMessageVideoPlayback] deferred, callbacksSuspended=$messageVideoPlaybackCallbacksSuspended, isFinishing=$isFinishing, isDestroyed=$isDestroyed")
            return
        }
        val requestId = beginMessageVideoPlaybackRequest()

        onMessageVideoPlaybackLoading()
        val currentItem = itemsBean
        val start = currentItem?.start_time
        if (start != null) {
            playCloudVideoByRecord(currentItem!!, requestId)
        } else {
            queryCloudPlayback(DateUtil.getTodayDate(), requestId)
        }
    }

    
    /**
     * 启动进度条定时器
     */
    fun startSeekBarTimer() {
        // The first tick is posted one second out, so ticks at seconds 1 to 5 lead to the pause.
        // Any tick already scheduled is removed first, so two never run at once.
        if (!shouldStartMessageVideoProgressTimer()) return
        stopSeekBarTimer()
        seekBarElapsedSeconds = 0

        // 初始化进度条
        views.seekBar?.setRange(0f, PROGRESS_WINDOW_MS.toFloat())
        views.seekBar?.setProgress(0f)
        views.progressText?.text = "00:00/00:05"
        
        // 1 秒后开始更新进度
        seekBarHandler.postDelayed(seekBarUpdateRunnable, 1000)
        
    }

    // -------------------------------------------------------------------------
    // 播放控制
    // -------------------------------------------------------------------------
    
    /**
     * 停止视频播放
     * 
     * - 取消重试任务
     * - 停止进度条定时器
     * - 停止各窗口渲染
     * - 暂停云录像
     */
    fun stopMessageVideoPlayback() {
        // Restart and pending state are cleared before invalidation, so onResume does not bring
        // this playback back. Unlike stopVideoLoading, it also tells the subclass and sets
        // isPlaying false.
        restartMessageVideoPlaybackOnResume = false
        pendingMessageVideoQueryGeneration = -1L
        invalidateMessageVideoPlaybackRequests("stop-message-playback")
        onMessageVideoPlaybackStopped("stop-message-playback", false)

        // 取消重试任务
        cancelVideoRetry()
        // 停止进度条定时器
        stopSeekBarTimer()
        
        isPlaying = false
        
        // 停止所有视频窗口播放（根据通道数量），并暂停云录像
        try {
            deviceMediaRender_1.play(false)
            if (channelNumber > 1) deviceMediaRender_2.play(false)
            if (channelNumber > 2) deviceMediaRender_3.play(false)
            if (channelNumber > 3) deviceMediaRender_4.play(false)
            cloudStorageMediaSource.pause()
        } catch (e: Exception) {
            TGLog.e("BaseVideoMsgActivity", "[stopMessageVideoPlayback] error: ${e.message}")
        }
    }

    /** The message video is running on the renders (not paused, not finished). */
    private fun isTimelinePlaying(): Boolean = isPlaying

    /** A play-icon click: false marks the pause as the user's own, true lifts it. */
    private fun setSeekBarTimerClick(playing: Boolean) {
        isUserPaused = !playing
    }

    /** Pauses the source and the progress timer; the renders keep their last frame. */
    private fun pauseTimeline() {
        stopSeekBarTimer()
        cloudStorageMediaSource.pause()
        isPlaying = false
        views.playIcon?.setImageResource(com.tg.app.R.mipmap.ic_media_play)
        views.playIcon?.visible()
        cancelPlayIconAutoHide()
    }

    /** Resumes a paused video, or starts the message video again once it has played out. */
    private fun playTimeline() {
        // The replay overlay or a zero timestamp means there is nothing to resume, so a full new
        // request starts. Otherwise the timer continues from seekBarElapsedSeconds without
        // resetting: paused at 3, the next tick shows 4.
        if (views.replayBg?.visibility == View.VISIBLE || currentTimeStamp == 0L) {
            views.replayBg?.gone()
            startMessageVideoPlayback()
            return
        }
        cloudStorageMediaSource.resume()
        if (shouldStartMessageVideoProgressTimer()) {
            stopSeekBarTimer()
            seekBarHandler.postDelayed(seekBarUpdateRunnable, 1000L)
        }
        isPlaying = true
        views.playIcon?.setImageResource(com.tg.app.R.mipmap.ic_media_pause)
        showPlayIconTemporarily()
    }

    /**
     * 停止进度条定时器
     */
    fun stopSeekBarTimer() {
        seekBarHandler.removeCallbacks(seekBarUpdateRunnable)
    }

    
    
    /**
     * 切换全屏按钮的显示
     * @param m true=显示按钮, false=隐藏按钮, (null 则根据业务逻辑自动判断)
     */
     fun toggleFullBtnShow(m:Boolean? = null){
         // Solo activar el modo pantalla completa para mensajes no gratuitos o dispositivos con almacenamiento en la nube
         if (isImageOnlyMessage()) {
              views.fullScreenBtn1?.visibility = View.GONE
              views.fullScreenBtn2?.visibility = View.GONE
              views.fullScreenBtn3?.visibility = View.GONE
              views.fullScreenBtn4?.visibility = View.GONE
              updateSplicedFullscreenControls(false)
              return
         }

         // m overrides the business rule: false hides all buttons; true shows button 1 and those
         // within channelNumber. With m null, button 1 shows for paid or cloud-available messages
         // or any multi-channel device, and buttons 2 to 4 follow channelNumber. A free message
         // without cloud on one channel hides all buttons; on two channels it shows buttons 1 and
         // 2.
         val show = (itemsBean!=null && !isFreeMsg(itemsBean?.tag)) ||
             CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean,true)
         TGLog.i("BaseVideoMsgActivity", "toggleFullBtnShow = ${m?:show}" )
         views.fullScreenBtn1?.visibility = if(m?:(show||(channelNumber!=1))) View.VISIBLE else View.GONE
         views.fullScreenBtn2?.visibility = if((m?:true) && channelNumber > 1) View.VISIBLE else View.GONE
         views.fullScreenBtn3?.visibility = if((m?:true) && channelNumber > 2) View.VISIBLE else View.GONE
         views.fullScreenBtn4?.visibility = if((m?:true) && channelNumber > 3) View.VISIBLE else View.GONE
         updateSplicedFullscreenControls(m)
    }

    fun updateMessageCloudActionLocks(showLocks: Boolean) {
        // Red lock icons replace the arrows while locked, and the flag returned by
        // areMessageCloudActionLocksShowing changes with them.
        messageCloudActionLocksShowing = showLocks
        if (showLocks) {
            views.downloadMoreLogo?.setImageResource(com.tg.app.R.drawable.ic_lock_red)
            views.shareMoreLogo?.setImageResource(com.tg.app.R.drawable.ic_lock_red)
        } else {
            views.downloadMoreLogo?.setImageResource(R.drawable.ic_brirolin_global_right_arrow_dark_black)
            views.shareMoreLogo?.setImageResource(R.drawable.ic_brirolin_global_right_arrow_dark_black)
        }
    }

    open fun updatePlayerRootHeights(animated: Boolean = false) {
        // Skipped in landscape and when the total is not positive. Divider space is taken out
        // first, then the rest is split evenly, with remainder pixels going to the first cells.
        // Total 1000, three channels and a 3px divider give content 994, base 331 and remainder 1,
        // so the cells are 332, 331 and 331.
        if (isLand) return
        val totalHeight = totalPlayerHeight
        if (totalHeight <= 0) return

        val safeChannelCount = channelNumber.coerceIn(1, 4)
        val dividerHeight = DimenUtil.dp2px(this, 1f)
        val contentHeight = (totalHeight - dividerHeight * (safeChannelCount - 1)).coerceAtLeast(0)
        val base = contentHeight / safeChannelCount
        var remainder = contentHeight % safeChannelCount

        // 余数像素依次分给前面的窗口
        fun nextHeight(): Int {
            if (remainder <= 0) return base
            remainder--
            return base + 1
        }

        setPlayerRootHeight(views.playerRoot1!!, nextHeight(), animated)
        if (channelNumber > 1) setPlayerRootHeight(views.playerRoot2!!, nextHeight(), animated)
        if (channelNumber > 2) setPlayerRootHeight(views.playerRoot3!!, nextHeight(), animated)
        if (channelNumber > 3) setPlayerRootHeight(views.playerRoot4!!, nextHeight(), animated)
    }

    fun updateScrollViewScrolling(shouldDisable: Boolean) {
        // Disabling consumes every touch, hides the scroll bar and lets the scroll view fill its
        // parent. Enabling restores scrolling and wrap-content height. Nothing happens when no
        // scroll view is bound.
        val scrollView = this.rootScrollView ?: return
        if (shouldDisable) {
            scrollView.isScrollContainer = false
            scrollView.isFocusable = false
            scrollView.isVerticalScrollBarEnabled = false
            scrollView.setOnTouchListener(disableScrollTouchListener)
            val params = scrollView.layoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            scrollView.layoutParams = params
        } else {
            scrollView.isScrollContainer = true
            scrollView.isFocusable = true
            scrollView.isVerticalScrollBarEnabled = true
            scrollView.setOnTouchListener(null)
            val params = scrollView.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            scrollView.layoutParams = params
        }
        scrollView.requestLayout()
    }

    fun updateSplicedFullscreenControls(overrideShow: Boolean? = null) {
        // Only for spliced messages once the bottom button exists. The bottom button sits 40dp
        // plus a 10dp margin above the root's bottom, and the top button the same distance above
        // its middle. At density 3 with total 1200: bottom top margin 1200-120-30 = 1050, top
        // button 600-150 = 450. Both show only in portrait, with no half selected, for video
        // messages, and unless overrideShow is false.
        if (!isSplicedMessage()) return
        val button = splicedBottomFullscreenButton ?: return
        val root = views.playerRoot1 ?: return
        val shouldShowCell1Fullscreen = !isImageOnlyMessage() &&
            !isLand &&
            selectedSplicedHalf < 0 &&
            overrideShow != false
        val buttonSizePx = DimenUtil.dp2px(this, 40f)
        val marginPx = DimenUtil.dp2px(this, 10f)
        // Before the first layout the root height is 0, so the computed player height stands in
        // for it.
        val totalHeight = root.height.takeIf { it > 0 } ?: totalPlayerHeight

        (button.layoutParams as FrameLayout.LayoutParams).let { params ->
            val top = (totalHeight - buttonSizePx - marginPx).coerceAtLeast(0)
            if (params.topMargin != top || params.marginEnd != marginPx) {
                params.topMargin = top
                params.marginEnd = marginPx
                button.layoutParams = params
            }
        }
        views.fullScreenBtn1?.let { button1 ->
            (button1.layoutParams as FrameLayout.LayoutParams).let { params ->
                val top = (totalHeight / 2 - buttonSizePx - marginPx).coerceAtLeast(0)
                if (params.topMargin != top) {
                    params.topMargin = top
                    button1.layoutParams = params
                }
            }
            button1.isVisible = shouldShowCell1Fullscreen
            if (shouldShowCell1Fullscreen) {
                button1.bringToFront()
            }
        }
        button.isVisible = shouldShowCell1Fullscreen
        if (shouldShowCell1Fullscreen) {
            button.bringToFront()
        }
    }

    
    /**
     * 按日期查询云录像索引
     */
    private fun queryCloudPlayback(dateString: String, requestId: Long) {
        // The answer goes to the static queryCloudPlaybackCallback with the same generation. The
        // pending marker set here lets onPause restart the query.
        if (!canCommitMessageVideoPlayback(requestId, "cloud-query-start")) return
        TGLog.i("BaseVideoMsgActivity", "[queryCloudPlayback] $dateString ...")
        markMessageVideoQueryPending(requestId)

        CloudVideoIndex(deviceId).query(dateString) { indexResponse ->
            queryCloudPlaybackCallback(this, requestId, dateString, indexResponse)
            
        }
    }

    // Window in epoch milliseconds from parseMessageTimeRange; the end is always after the start
    // and at most 30 s later.
    data class MessageTimeRange(
        val startMs: Long,
        val endMs: Long
    )

    private class ScreenRecordObserver : DeviceScreenRecord.RecordStatusObserver {
        override fun onStart() {
            Tips.show("开始录屏")
        }

        override fun onDurationUpdate(duration: Long) {
            TGLog.i("BaseVideoMsgActivity", "[录屏时长] " + duration + " s")
        }

        override fun onComplete(success: Boolean, path: String) {
        }
    }
}
