package com.tg.app.activity.base

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Window
import android.widget.ScrollView
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.welveto.custom.constant.TrackingConstants
import com.base.BaseActivity
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.ixdevex.icam.core.common.ktx.getResStr
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.tg.app.helper.CameraViewHelper
import com.tg.app.helper.DeviceFeatureHelper
import com.tg.app.helper.SplicedStreamLayout
import com.tg.app.playback.MessageVideoPlaybackRequestGate
import com.tg.app.view.CameraPlayerView
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.MessageDataBean
import com.tg.message.helper.MessageDetailNativeAdDelegate

abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    companion object {
        private const val TAG = "BaseVideoMsgActivity"
    }

    lateinit var binding: VB

    var isAiSentry: Boolean = false

    private var rendered = false

    var videoWidth = 0 // 视频宽度
    var videoHeight = 0 // 视频高度

    var isPlaying = false // 视频是否处于播放状态
    var isLand = false
    private var messageDetailNativeAdDelegate: MessageDetailNativeAdDelegate? = null

    var isMuteOn: Boolean = false
    lateinit var downloader: CloudStorageDownloader
    var isUserPaused = false

    var rootScrollView: ScrollView? = null
    var startPts: Long = 0
     var isVideoLoadSuccess: Boolean = false
    var isVideoLoadFailed: Boolean = false

    var itemsBean: MessageDataBean.ItemsBean? = null
    var mDeviceItem: DeviceItem? = null
    var mDeviceSettingsInfo: DeviceSettingsInfo? = null
    var mDeviceFeature: DeviceFeature? = null
    lateinit var deviceMediaRender_1: DeviceMediaRender
    lateinit var deviceMediaRender_2: DeviceMediaRender
    lateinit var deviceMediaRender_3: DeviceMediaRender
    lateinit var deviceMediaRender_4: DeviceMediaRender
    lateinit var deviceId: String
    var currentTimeStamp: Long = 0
    lateinit var cloudStorageMediaSource: CloudStorageMediaSource
    lateinit var views: BaseVideoMsgViews
    var startTime: Long? = 0
    /**
     * Falls back to the device item's id, then to "0", when the message carries no device id; any
     * id that does not parse as a Long yields 0.
     */
    val deviceID: Long
        get() {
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
    var channelNumber = 1
    val seekBarHandler = Handler(Looper.getMainLooper())
    private val messageVideoPlaybackRequestGate = MessageVideoPlaybackRequestGate()
    private var messageVideoPlaybackCallbacksSuspended = false
    private var restartMessageVideoPlaybackOnResume = false
    private var messageVideoPlaybackWasPaused = false
    /**
     * -1 means no query is pending.
     */
    private var pendingMessageVideoQueryGeneration = -1L
    val seekBarUpdateRunnable = Runnable { }
    lateinit var albumPath: String
    /**
     * -1 means no half is selected and both halves are shown stacked.
     */
    var selectedSplicedHalf = -1

    fun getPlaybackHeight(
        deviceFeature: DeviceFeature?,
        deviceItem: DeviceItem?,
        context: Context,
    ): Int {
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
                    // Two 16:9 rows stacked, using integer division: a width of 1080 gives 1080 *
                    // 9 / 16 = 607, times 2 = 1214. This branch and the vertical one return
                    // directly and skip the trailing othHeight.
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
                        // Four-way replaces the three-way addition entirely. With the final
                        // addition below, othHeight is counted three times in total.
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

        // Only the default branch reaches here, adding a 50dp strip below the player.
        return height + othHeight
    }

    open fun getTotalPlayerHeight(): Int =
        calculateProperPlayerHeight()

    fun initDownloader() {
        downloader = CloudStorageDownloader(this, deviceId)
        // Requests 1920x1080 output for downloads.
        downloader.setWitdh(1920)
        downloader.setHeight(1080)
        downloader.setDownloaderStatusObserver(object : CloudStorageDownloader.DownloaderStatusObserver {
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

            // Success is reported only if every result succeeded; an empty list counts as success
            // because all() is true on it.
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

    override fun initView() {
        rootScrollView = views.rootScrollView
        messageDetailNativeAdDelegate =
            MessageDetailNativeAdDelegate(
                this,
                views.root,
                { this.mDeviceItem },
                { _ -> },
            ).also { it.register() }
        updateScrollViewScrolling(resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE)

        this.itemsBean = getIntentData()
        initDownloader()
        setUpCover()
        setUpListener()

        // A device with a p2p id and service status data initialises directly; with only a p2p id
        // the service info is fetched; otherwise the device item itself is fetched.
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
        // Any language code starting with "zh" counts, whatever the region.
        if (!TextUtils.isEmpty(LanguageUtils.getLanguage(this)) &&
            LanguageUtils.getLanguage(this).startsWith("zh")
        ) {
            return true
        }
        return false
    }

    fun isFreeMsg(tag: String?): Boolean {
        // "ai_summary" is never free, even if it appears in freeTags.
        return if (tag.equals("ai_summary", ignoreCase = true)) {
            false
        } else {
            TrackingConstants.freeTags.any { it == tag }
        }
    }

    fun isHuaweiDevice(): Boolean =
        Build.BRAND.equals("huawei", true) ||
                Build.MANUFACTURER.equals("huawei", true)

    fun isSplicedMessage(): Boolean =
        DeviceItemHelper.isSplicedSingleStream(mDeviceItem)

    /**
     * Without spliced layout or known dimensions, falls back to 16:9 (1.777…); 1920x1080 also
     * gives 1.777….
     */
    fun messageVideoAspectRatio(): Double {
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
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val layoutInflater = layoutInflater
        this.binding = inflateBinding(layoutInflater)
        // views is built from the binding and must exist before setContentView and initView, both
        // of which read it.
        this.views = createGenericViews(this.binding)
        setContentView(this.views.root)

        supportActionBar?.hide()
        StatusBarUtil.setStatusBarTransparent(this)

        initView()
    }

    fun onCloudStorageLayoutClicked() {
        // Without a device item the click does nothing.
        val deviceItem = this.mDeviceItem ?: return
        TGLog.i(TAG,"cloudStorageLayout clicked, deviceId=${deviceItem.id}")

        // 4G devices that are not shown cloud service get a toast instead of the service page.
        if (DeviceItemHelper.is4GDevice(deviceItem) && !isShowCloud()) {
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
        // Invalidate first so that no playback callback acts on a destroyed activity.
        invalidateMessageVideoPlaybackRequests("activity-destroy")
        onMessageVideoPlaybackStopped("activity-destroy", false)
        super.onDestroy()
        // Ad cleanup runs after super.onDestroy, and the reference is cleared so it cannot be
        // called again.
        messageDetailNativeAdDelegate?.onDestroy()
        messageDetailNativeAdDelegate = null
        cancelVideoRetry()
        stopSeekBarTimer()
    }

    /**
     * 播放器准备好的时候回调
     */
    open fun onMessageVideoFirstFrameRendered() {
        rendered = true
        // Loading is hidden even when a subclass blocks the playback UI; the cover then stays
        // visible.
        views.loading?.let { it.gone() }
        if (!shouldShowMessageVideoPlaybackUi()) {
            TGLog.i(TAG, "[first-rendered] playback ui blocked by subclass")
            return
        }
        fadeOutCover(views.cover1)
        // Only landscape needs the render resized after the first frame.
        if (isLand) {
            deviceMediaRender_1.resize()
        }
    }

    open fun onMessageVideoSourceLoadCompleted() {
        views.loading?.let { it.gone() }
    }

    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        messageVideoPlaybackCallbacksSuspended = true
        messageVideoPlaybackWasPaused = true
        // Read the pending generation before it is cleared and invalidated, because the request
        // stops counting as active once it is invalidated.
        val pendingRequest = pendingMessageVideoQueryGeneration
        // Latched: a restart requested by an earlier pause stays set until onResume consumes it.
        restartMessageVideoPlaybackOnResume =
            restartMessageVideoPlaybackOnResume ||
                (shouldStartMessageVideoPlayback() && messageVideoPlaybackRequestGate.isActiveRequest(pendingRequest))
        pendingMessageVideoQueryGeneration = -1
        // Invalidate before reporting the stop, so callbacks arriving late from this request are
        // ignored.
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

    override fun onResume() {
        super.onResume()
        messageVideoPlaybackCallbacksSuspended = false
        TGLog.i(TAG, "[onResume] ")

        messageDetailNativeAdDelegate?.onResume()

        // A failed load is never retried here, and the pause flags are left as they are.
        if (isVideoLoadFailed) {
            TGLog.i(TAG, "[onResume] skip playback because video load already failed")
            return
        }
        // When a subclass blocks playback, both pause flags are dropped so a later resume does not
        // restart stale work.
        if (!shouldStartMessageVideoPlayback()) {
            restartMessageVideoPlaybackOnResume = false
            messageVideoPlaybackWasPaused = false
            TGLog.i(TAG, "[onResume] player blocked by subclass")
            return
        }
        // A request that was still pending at pause time is restarted from the beginning, not
        // resumed.
        if (restartMessageVideoPlaybackOnResume) {
            restartMessageVideoPlaybackOnResume = false
            messageVideoPlaybackWasPaused = false
            TGLog.i(TAG, "[onResume] restart pending playback request")
            startMessageVideoPlayback()
            return
        }
        // Opens a fresh request generation after a pause, since onPause invalidated the previous
        // one.
        if (messageVideoPlaybackWasPaused) {
            beginMessageVideoPlaybackRequest()
            messageVideoPlaybackWasPaused = false
        }
        if (handleMessageVideoPlaybackResume()) {
            return
        }
        // A zero timestamp means playback never advanced, so each channel's render is started;
        // otherwise the paused source is resumed. The resume path mutes all four renders
        // regardless of channelNumber.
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
            cloudStorageMediaSource.resume()
        }
    }

}
