/*
 * Drives a message-detail screen for one device event: it reads the event and device from the
 * intent, shows the event's cover image and text, and wires the download, share, live-view,
 * feedback and subscribe actions. After inflating the subclass binding, initView loads intent
 * data, draws a first pass, then makes sure the device item and its service status are present
 * (querying the device and then the service status when needed) before initByService reloads
 * settings, builds the downloader and redraws with service data. Most visibility and lock
 * decisions come from the same few checks: whether the device has a cloud recording ability,
 * whether the message must be unlocked, and whether the tag is "snapshot" or a free tag. Player
 * height is computed from the device features, the screen width and the video size, then applied
 * to the first player root. Fields such as itemsBean, mDeviceItem and the dialog references are
 * shared mutable state that these steps read and overwrite in order.
 */
package com.tg.app.activity.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.viewbinding.ViewBinding

import com.welveto.custom.constant.TrackingConstants
import com.base.BaseActivity
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.zaldefen.view.BottomFullDialog
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.feature.device.query.applyService
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.app.helper.CameraViewHelper
import com.tg.app.helper.DeviceFeatureHelper
import com.tg.app.helper.RewardAdAutoClaimTestHelper
import com.tg.app.helper.RewardAdMockHelper
import com.tg.app.helper.SplicedStreamLayout
import com.tg.app.view.CameraPlayerView
import com.tg.appcommon.android.ClickableSpanHelper
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.PermissionUtil
import com.tg.appcommon.android.ResourcesUtil
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.appcommon.transform.BlurTransformation
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceFeatureObjectBox
import com.tg.data.bean.DeviceFeature_
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.bean.SystemBanner
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.DeviceServiceStatusBean
import com.tg.data.http.entity.EmptyBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.raldavo.ui.RaldaVoLayout
import com.tg.message.helper.BadgeHelper
import com.tg.message.helper.MessageDetailNativeAdDelegate
import com.tg.message.msg.MessageDisplay
import com.tg.message.msg.MessageDisplayMapping
import com.tg.message.msg.ServiceInfoHelper
import com.tg.network.socket.http.TGHttp

import io.objectbox.Box
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

/**
 * Subclasses supply the binding, an optional view finder and the landscape exit; the generic views
 * wrapper gives this class nullable access to every widget it touches, so a missing view is
 * skipped through the safe calls.
 */
abstract class BaseImageMsgActivity<VB : ViewBinding> : BaseActivity() {

    lateinit var binding: VB
    lateinit var views: BaseImageMsgViews

    /**
     * The flags below are read by the layout and visibility code; isLand makes
     * updatePlayerRootHeights return early, and needBlur and isAiSentry come from intent extras.
     */
    var isPlaying = false
    var isMuteOn = false
    var needBlur = false
    var isAiSentry = false
    /**
     * Used clamped to 1..4 when player heights are computed, so 0 or negative values count as one
     * channel and values above 4 count as four.
     */
    var channelNumber = 1
    /**
     * Zero in either dimension means the video size is unknown, and height calculation then keeps
     * the feature-based container height.
     */
    var videoWidth = 0
    var videoHeight = 0

    var itemsBean: MessageDataBean.ItemsBean? = null
    var mDeviceItem: DeviceItem? = null
    var mDeviceSettingsInfo: DeviceSettingsInfo? = null
    var mDeviceFeature: DeviceFeature? = null
    var isLand = false
    var rootScrollView: ScrollView? = null
    private var messageDetailNativeAdDelegate: MessageDetailNativeAdDelegate? = null

    /**
     * Returning true consumes every touch, which is how updateScrollViewScrolling stops the scroll
     * view from scrolling.
     */
    private val disableScrollTouchListener = View.OnTouchListener { _, _ -> true }

    var actualContainerWidth = 0

    /**
     * Each dialog reference is kept so that a second tap while it is showing returns instead of
     * stacking another dialog.
     */
    private var errorFeedbackDialog: TGAlertDialog? = null
    private var bottomFullDialog: BottomFullDialog? = null
    private var directDownloadDialog: BottomAlertDialog? = null

    /**
     * Filled in getIntentData before initDownloader reads it; accessing it earlier would throw
     * because it is lateinit.
     */
    lateinit var deviceId: String
    var startTime: Long? = 0L
    lateinit var downloader: CloudStorageDownloader

    abstract fun inflateBinding(inflater: LayoutInflater): VB
    open fun createViewFinder(): ImageViewFinder<VB>? = null
    abstract fun exitLandscapeMode()

    /**
     * The default needs createViewFinder to return non-null; a subclass that keeps the default
     * finder must override this method or the !! throws on creation.
     */
    open fun createGenericViews(binding: VB): BaseImageMsgViews {
        val finder = createViewFinder()!!
        return GenericBaseImageMsgViews(binding, finder)
    }

    data class MessageTimeRange(val startMs: Long, val endMs: Long)

    companion object {
        private const val TAG = "BaseImageMsgActivity"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        // The binding has to exist before the views wrapper is built around it, and the views must
        // exist before initView reads any of them.
        binding = inflateBinding(inflater)
        views = createGenericViews(binding)

        setContentView(views.root)
        supportActionBar?.hide()
        StatusBarUtil.setStatusBarTransparent(this)
        initView()
    }

    override fun initView() {
        // Assigned before updateScrollViewScrolling, which returns without doing anything while
        // rootScrollView is null.
        rootScrollView = views.rootScrollView

        // The lambda reads mDeviceItem lazily, so the ad delegate sees the device item even after
        // it is replaced by the later device query.
        messageDetailNativeAdDelegate = MessageDetailNativeAdDelegate(this, views.root, { mDeviceItem })
            .also { it.register() }

        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateScrollViewScrolling(isLandscape)

        // getIntentData must run first: setUpCover needs itemsBean and needBlur, and setUpData
        // needs the device and message fields.
        getIntentData()
        setUpCover()
        setUpListener()
        setUpData()

        // Three entry paths: a device with a p2p id and service status goes straight to
        // initByService; one with a p2p id but no status fetches the status first; otherwise the
        // full device is queried, which in turn fetches the status.
        if (!mDeviceItem?.p2p_id.isNullOrEmpty()) {
            if (!mDeviceItem?.serviceStatusBeans.isNullOrEmpty()) {
                initByService()
            } else {
                getServiceInfo()
            }
        } else {
            getDeviceItem()
        }
    }

    private fun getIntentData() {
        this.itemsBean = intent.getParcelableExtra("ext_event_message")
        this.mDeviceItem = intent.getParcelableExtra("ext_device_info")
        needBlur = intent.getBooleanExtra("need_blur", false)
        isAiSentry = intent.getBooleanExtra("EXT_DEVICE_IS_AI_SENTRY", false)

        // The device id comes from the explicit extra, then the message uuid, then an empty string
        // when neither is present.
        val deviceIdParam = intent.getStringExtra(PARAM_DEVICE_ID) ?: itemsBean?.uuid ?: ""

        this.deviceId = deviceIdParam
        TGLog.i(TAG, "[onCreate] deviceId: $deviceId")

        // The feature is looked up in the local ObjectBox store by device uuid, falls back to the
        // helper derived from the device, and is published globally under "cur_device_feature" for
        // other screens.
        val dbFeature = DeviceFeatureObjectBox.getDeviceFeature()
        if (dbFeature != null && mDeviceItem != null) {
            mDeviceFeature =
                dbFeature.query(DeviceFeature_.uuid.equal(mDeviceItem!!.uuid)).build()
                    .findFirst()
            if (mDeviceFeature == null) {
                mDeviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDeviceItem)
            }
            mDeviceFeature?.let {
                TGApplicationBase.getInstance().putGlobalObject("cur_device_feature", it)
            }
        }
    }

    /**
     * Settings are read from the message module's box by the message uuid; any query failure is
     * swallowed and an empty DeviceSettingsInfo is used, so mDeviceSettingsInfo is non-null
     * afterwards.
     */
    private fun getDeviceSetting() {
        @Suppress("UNCHECKED_CAST")
        val box = TGBusiness.getMessageModule().deviceSettingsInfo as Box<DeviceSettingsInfo?>
        try {
            mDeviceSettingsInfo = box
                .query(DeviceSettingsInfo_.uuid.equal(itemsBean?.uuid)).build().findFirst()
        } catch (e: Throwable) {
        }

        if (mDeviceSettingsInfo == null) {
            mDeviceSettingsInfo = DeviceSettingsInfo()
        }

        // Device fields are only copied into the settings when the device type is known.
        mDeviceItem?.run {
            if (!TextUtils.isEmpty(this.device_type)) {
                updateSettingInfo()
            }
        }
    }

    /**
     * Returns immediately when there is no device item, since the uuid is needed for the query.
     */
    private fun getDeviceItem() {
        mDeviceItem ?: return
        // The query is subscribed on the main thread; a failed response or an error is ignored,
        // leaving the screen in its first-pass state.
        DeviceQuery.querySingleFull(mDeviceItem!!.uuid).subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxResponse<DeviceItem>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: RxResponse<DeviceItem>) {
                    if (!t.isSuccess) {
                        return
                    }
                    // The fully loaded device replaces the intent copy before its service status
                    // is requested.
                    mDeviceItem = t.content
                    getServiceInfo()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Precondition: mDeviceItem must be non-null, as the uuid is read with !!.
     */
    private fun getServiceInfo() {
        ServiceInfoHelper.getServiceInfo(mDeviceItem!!.uuid,
            object : ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>?> {
                override fun onSuccess(resp: HashMap<String, DeviceServiceStatusBean>?) {
                    TGLog.i(TAG, "[query][onSuccess] resp = $resp")
                    // A null response does nothing; otherwise the status entry for this device,
                    // when present, is merged into the device and the service-dependent setup runs
                    // even if no entry matched.
                    resp?.let {
                        it[mDeviceItem!!.uuid]?.run {
                            mDeviceItem!!.applyService(this)
                        }
                        initByService()
                    }
                }

                // Errors are only logged, so the screen keeps the data drawn from the intent.
                override fun onError(errorCode: Int, errorInfo: String?) {
                    TGLog.i(TAG, "[query][onResponseError] errorCode = $errorCode , errorInfo = $errorInfo")
                }
            })
    }

    /**
     * Order matters: settings are loaded before initBottomAlert, whose link passes
     * mDeviceSettingsInfo, and the listeners and data are set again so that checks using the newly
     * applied service status are reevaluated; setOnClickListener replaces the earlier handlers
     * instead of adding to them.
     */
    private fun initByService() {
        getDeviceSetting()
        initDownloader()
        setUpListener()
        initBottomAlert()
        setUpData()
        showTipsLayout()
        messageDetailNativeAdDelegate?.loadInitialAd()
    }

    /**
     * The subscribe prompt is shown in the Chinese or non-Chinese layout variant only when the
     * lock should be shown; otherwise both keep their current visibility.
     */
    private fun showTipsLayout() {
        if (CloudStorageHelper.showLock(mDeviceItem, itemsBean, false)) {
            if (isChinese()) {
                views.cloudStorageLayoutZh?.visible()
                views.cloudStorageLayoutEn?.gone()
            } else {
                views.cloudStorageLayoutZh?.gone()
                views.cloudStorageLayoutEn?.visible()
            }
        }
    }

    fun isChinese(): Boolean {
        // True when the app language code starts with "zh", so any Chinese locale variant matches.
        return !TextUtils.isEmpty(LanguageUtils.getLanguage(this)) && LanguageUtils.getLanguage(this)
            .startsWith("zh")
    }

    fun isHuaweiDevice(): Boolean {
        // Compares both brand and manufacturer case-insensitively, so either field matching is
        // enough.
        return Build.BRAND.equals("huawei", ignoreCase = true) || Build.MANUFACTURER.equals("huawei", ignoreCase = true)
    }

    private fun setPlayerRootHeight(root: View, targetHeight: Int, hasCeil: Boolean) {
        // Only root views inside a LinearLayout are resized; any other parent type leaves the view
        // unchanged.
        val params: LinearLayout.LayoutParams = root.layoutParams as? LinearLayout.LayoutParams ?: return

        // 强制刷新或高度变化时才重新设置
        if (hasCeil || params.height != targetHeight) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = targetHeight

            // 居中显示
            params.gravity = Gravity.CENTER

            root.layoutParams = params
        }
    }

    /**
     * Open so subclasses can supply their own total height for the player area.
     */
    open fun getTotalPlayerHeight(): Int {
        return calculateProperPlayerHeight()
    }

    private fun calculateProperPlayerHeight(): Int {
        // Uses the feature-based playback height when a device is known, and the fixed
        // player_height dimension when there is no device or the calculation throws.
        val containerHeight = try {
            mDeviceItem?.let {
                getPlaybackHeight(mDeviceFeature, it, this@BaseImageMsgActivity)
            } ?: resources.getDimension(com.welveto.custom.R.dimen.player_height).toInt()
        } catch (e: Exception) {
            TGLog.w(TAG, "getPlaybackHeight failed: ${e.message}")
            resources.getDimension(com.welveto.custom.R.dimen.player_height).toInt()
        }
        TGLog.d(TAG, "[player-height] containerHeight from helper: $containerHeight")

        // 可用宽度 = 屏宽 - 左右边距
        val screenWidth = UIUtil.getScreenWidth(this)
        val marginPx = DimenUtil.dp2px(this, 20f)
        // Example: a 1080 px wide screen with a 20 dp margin of 60 px at density 3 gives
        // containerWidth = 1020.
        val containerWidth = screenWidth - marginPx

        // 拼接流设备按堆叠高度计算
        if (DeviceItemHelper.isSplicedSingleStream(mDeviceItem)) {
            // Spliced single-stream devices return their stacked height directly and skip the
            // video-size and channel logic below.
            return SplicedStreamLayout.getStackedHeight(this@BaseImageMsgActivity, mDeviceItem, containerWidth)
        }

        TGLog.d(TAG, "[player-height] screenWidth=$screenWidth, marginPx=$marginPx, containerWidth=$containerWidth, actualContainerWidth=$actualContainerWidth")
        var playbackHeight = containerHeight
        var heightLimit = resources.getDimension(com.welveto.custom.R.dimen.player_height).toInt()

        // 已知视频尺寸时按视频宽高比计算高度
        if (videoWidth > 0 && videoHeight > 0) {
            playbackHeight = (containerWidth * videoHeight) / videoWidth
            TGLog.d(TAG, "[player-height] videoSize=${videoWidth}x${videoHeight}, playbackHeight from video: $playbackHeight")
            heightLimit = playbackHeight
        }

        // Without a known video size, the height is capped at the player_height dimension.
        val single = minOf(playbackHeight, heightLimit)

        val ch = channelNumber.coerceIn(1, 4)
        // Each extra channel adds a 1 dp divider: two channels of 573 px with a 3 px divider give
        // 573 * 2 + 3 = 1149.
        val total = single * ch + DimenUtil.dp2px(this, 1f) * (ch - 1)
        TGLog.i(TAG, "[player-height] single=$single, channels=$ch, total=$total")
        return total
    }

    /**
     * Splits the total player height into per-channel heights and applies the first share to
     * playerRoot1; it returns early in landscape and when the total is zero or negative.
     */
    open fun updatePlayerRootHeights(force: Boolean = false) {
        if (isLand) return
        val total = getTotalPlayerHeight()
        if (total <= 0) return

        // 通道数限制在 1~4
        val ch = channelNumber.coerceIn(1, 4)
        val divider = DimenUtil.dp2px(this, 1f)
        // Divider space is removed before dividing; coerceAtLeast keeps a tiny total from going
        // negative.
        val totalContent = (total - (ch - 1) * divider).coerceAtLeast(0)
        val base = totalContent / ch
        var rem = totalContent % ch

        // 余数依次分摊到前几个播放区域
        fun next(): Int {
            val extra = if (rem > 0) 1 else 0
            if (rem > 0) {
                rem--
            }
            return base + extra
        }

        // force is passed through so callers can reapply the height even when it has not changed.
        setPlayerRootHeight(views.playerRoot1!!, next(), force)
    }

    /**
     * The message's nickname wins over the device name, and an empty string is returned when both
     * are empty.
     */
    private fun getDisplayDeviceName(): String {
        return if (!itemsBean?.nickname.isNullOrEmpty()) {
            itemsBean?.nickname ?: ""
        } else if (!mDeviceItem?.name.isNullOrEmpty()) {
            mDeviceItem?.name ?: ""
        } else {
            ""
        }
    }

    private fun setUpData() {
        val isSpliced = DeviceItemHelper.isSplicedSingleStream(mDeviceItem)

        // Only spliced single-stream devices resize the player here; other devices keep their
        // layout height at this point.
        if (isSpliced) {
            updatePlayerRootHeights()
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
            if (!itemsBean?.start_time.isNullOrEmpty()) {
                val mess = itemsBean?.start_time ?: ""
                // The start time is split on single spaces with trailing empty pieces dropped;
                // only a value with exactly two pieces fills the date and time views, so a double
                // space or a missing time leaves them unchanged.
                val strs = mess.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                if (strs.size == 2) {
                    views.aiDate?.text = strs[0]
                    views.aiTime?.text = strs[1]
                }
            }
            // The AI description is only shown when a summary exists; otherwise it keeps its
            // layout visibility.
            if (null != itemsBean && null != itemsBean?.summaryDesc) {
                views.aiEventDesc?.text = itemsBean?.summaryDesc
                views.aiEventDesc?.visibility = View.VISIBLE
            }
            views.aiDeviceName?.text = getDisplayDeviceName()
            setUpTypeText(views.aiEventType)
        } else {
            if (!itemsBean?.start_time.isNullOrEmpty()) {
                val mess = itemsBean?.start_time ?: ""
                val strs = mess.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                if (strs.size == 2) {
                    views.dateText?.text = strs[0]
                    views.timeText?.text = strs[1]
                }
            }
            views.deviceName?.text = getDisplayDeviceName()
            setUpTypeText(views.normalEventType)
        }

        // 设置全屏按钮显示控制
        toggleFullBtnShow()

        // With cloud storage available the seek bar and progress text are hidden; otherwise they
        // are shown.
        val hasCloudStorageAbility =
            CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean, false)
        if (hasCloudStorageAbility) {
            views.seekBar?.gone()
            views.progressText?.gone()
        } else {
            views.seekBar?.visible()
            views.progressText?.visible()
        }
        // Live view is offered only for devices that are not simple feed, passive doorbell or
        // passive lock-bell devices, when the message is not a snapshot, when the 4G service has
        // not expired (a null device passes this check) and when the upgrade status is not 3.
        views.watchLiveLayout?.visibility = if (!DeviceItemHelper.isSimpleFeedDevice(mDeviceItem) && !DeviceItemHelper.isPassiveDoorBellDevice(mDeviceItem) && !DeviceItemHelper.isPassiveLockBell(mDeviceItem) && itemsBean?.tag != "snapshot" && (mDeviceItem == null || !DeviceItemHelper.is4GServiceExpired(
                mDeviceItem!!
            )) && mDeviceItem?.upgradeStatus != 3
        ) View.VISIBLE else View.GONE
        // Runs after the seek bar is set above, so a snapshot message can hide it again.
        applyImageMessageActionState()
        // Snapshot messages relabel the download action for a picture and hide the cloud download
        // tip.
        if (itemsBean?.tag == "snapshot") {
            views.cloudDownloadText?.text =
                getResStr(com.welveto.custom.R.string.label_download_pic)
            views.cloudDownloadTip?.visibility = View.GONE
        }
    }

    private fun setUpListener() {
        // back
        views.back?.onClicked {
            finish()
        }

        // The seek bar is never user-draggable on this screen.
        views.seekBar?.isEnabled = false

        views.landScapeBackBtn?.setOnClickListener {
            TGLog.i(TAG, "[landscape-exit] back button clicked")
            exitLandscapeMode()
        }

        // download
        views.downloadLayout?.setOnClickListener {
            BadgeHelper.getInstance().reportSpm("MessageDetails_DownloadRecording", itemsBean?.uuid ?: "")
            UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadRecording",
                itemsBean?.uuid ?: "")
            // Download flow: without a cloud ability, or when the recording must be unlocked, the
            // service dialog opens; a null device shows a toast; devices that download directly
            // get a confirmation dialog; all others go to the app module's service handler.
            if (!hasCloudRecordingAbility() || shouldUnlockCloudRecording()) {
                showOpenDialog()
                return@setOnClickListener
            }
            if (mDeviceItem == null) {
                showToast(com.welveto.custom.R.string.message_device_no_found)
                return@setOnClickListener
            }
            if (shouldDirectDownload(mDeviceItem)) {
                val tip = getString(com.welveto.custom.R.string.confirm_download_current)
                showHomeWorkPicDownloadDialog(tip)
            } else {
                TGBusiness.getAppModule().onClickServeBtn(
                    this@BaseImageMsgActivity,
                    false, mDeviceItem,
                    this@BaseImageMsgActivity.itemsBean, false
                )
            }
        }

        views.tvRecognitionError?.setOnClickListener {
            showErrorFeedbackDialog()
        }

        // share
        views.shareLayout?.setOnClickListener {
            BadgeHelper.getInstance().reportSpm("MessageDetails_ShareRecording", itemsBean?.uuid ?: "")
            UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_ShareRecording",
                itemsBean?.uuid ?: "")
            if (mDeviceItem == null) {
                return@setOnClickListener
            }

            // Share opens only when the device has a cloud ability and no unlock is needed; every
            // other case shows the service dialog.
            if (hasCloudRecordingAbility() && !shouldUnlockCloudRecording()) {
                openShare()
                return@setOnClickListener
            }
            showOpenDialog()
        }

        views.watchLiveLayout?.setOnClickListener {
            mDeviceItem?.let {
                // Overseas car devices open the car screen, and every other device opens the
                // camera screen, both with mode 1.
                if (DeviceItemHelper.isCar(it) && it.isOversea) {
                    TGBusiness.getAppModule().openCarDeviceActivity(
                        this@BaseImageMsgActivity,
                        mDeviceItem,
                        1
                    )
                } else {
                    TGBusiness.getAppModule().openCameraDevice(
                        this@BaseImageMsgActivity,
                        1,
                        mDeviceItem!!
                    )
                }
            }
        }

        // 订阅云服务链接点击
        views.cloudStorageLayoutZh?.setOnClickListener { onCloudStorageLayoutClicked() }
        views.cloudStorageLayoutEn?.setOnClickListener { onCloudStorageLayoutClicked() }
    }

    private fun initBottomAlert() {
        // The current label text is turned into a clickable span; the span's handler needs both a
        // device and a message, otherwise a click does nothing.
        views.tvAlertSetting?.text = ClickableSpanHelper.getClickableSpanForMessage(
            views.tvAlertSetting?.text.toString()
        ) {
            mDeviceItem?.let {
                val appModule = TGBusiness.getAppModule()
                val bean = itemsBean ?: return@getClickableSpanForMessage
                // Temperature and humidity alarm tags lead to the temperature/humidity settings
                // page, and any other tag leads to the notification settings page.
                val tempTags = listOf("humidL", "tempL", "tempH", "humidH")
                if (tempTags.any { t -> TextUtils.equals(bean.tag, t) }) {
                    appModule.jump2TemperatureHumidityActivity(
                        this@BaseImageMsgActivity,
                        it,
                        mDeviceSettingsInfo
                    )
                } else {
                    appModule.jump2NotificationActivity(
                        this@BaseImageMsgActivity,
                        it,
                        mDeviceSettingsInfo
                    )
                }
            }
        }
        // A LinkMovementMethod is needed for clicks on the clickable span to be delivered.
        views.tvAlertSetting?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setUpCover() {
        // The loading indicator stays visible until Glide reports either success or failure, and
        // both paths hide it.
        views.loading?.visibility = View.VISIBLE
        // Blurred covers also show the watch icon over the image; unblurred covers hide it.
        if (needBlur) {
            Glide.with(this).load(itemsBean?.image_path).transform(BlurTransformation())
                .apply(RequestOptions().placeholder(com.welveto.custom.R.drawable.message_img_defalut).error(com.welveto.custom.R.drawable.message_list_img_error))
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        views.cover1?.setImageDrawable(resource)
                        views.loading?.visibility = View.GONE
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        views.cover1?.setImageDrawable(errorDrawable)
                        views.loading?.visibility = View.GONE
                    }
                })
            views.watchIcon?.visible()
        } else {
            views.watchIcon?.visibility = View.GONE
            Glide.with(this).load(itemsBean?.image_path)
                .apply(RequestOptions().placeholder(com.welveto.custom.R.drawable.message_img_defalut).error(com.welveto.custom.R.drawable.message_list_img_error))
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        views.cover1?.setImageDrawable(resource)
                        views.loading?.visibility = View.GONE
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        views.cover1?.setImageDrawable(errorDrawable)
                        views.loading?.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Copies identity and status fields from the device into the settings object; online is true
     * only when is_online equals 1, and isCar is only ever set to true here, never cleared.
     */
    private fun updateSettingInfo() {
        if (mDeviceItem != null && mDeviceSettingsInfo != null) {
            mDeviceSettingsInfo?.deviceID = mDeviceItem!!.id
            mDeviceSettingsInfo?.uuid = mDeviceItem!!.uuid
            mDeviceSettingsInfo?.online = mDeviceItem!!.is_online == 1
            mDeviceSettingsInfo?.firmware_id = mDeviceItem!!.firmware_id
            mDeviceSettingsInfo?.timezone = mDeviceItem!!.timezone
            mDeviceSettingsInfo?.deviceStatus = mDeviceItem!!.is_open
            if (DeviceItemHelper.isCar(mDeviceItem)) {
                mDeviceSettingsInfo?.isCar = true
            }
        }
    }

    fun changeBgColor() {
        // The light background is used only for free-tag messages outside AI sentry mode; every
        // other message uses the AI sentry background.
        if (!isAiSentry && isFreeMsg(itemsBean?.tag)) {
            views.root.setBackgroundResource(com.tg.app.R.drawable.msg_light_bg)
            views.topLayout?.setBackgroundResource(com.tg.app.R.drawable.msg_light_bg_20)
        } else {
            views.root.setBackgroundResource(com.tg.app.R.drawable.msg_ai_sentry_full)
            views.topLayout?.setBackgroundResource(com.tg.app.R.drawable.msg_ai_sentry_half)
        }
    }

    fun isFreeMsg(tag: String?): Boolean {
        // "ai_summary" is never free, in any letter case, even if it appears in the free tag list.
        if (tag != null && tag.equals("ai_summary", ignoreCase = true)) {
            return false
        }
        // Other tags must match a free tag exactly, with case significant.
        for (freeTag in TrackingConstants.INSTANCE.freeTags) {
            if (freeTag == tag) {
                return true
            }
        }
        return false
    }

    /**
     * Fills the event-type label from the first non-empty of summary title, tag name, tag message
     * and push title, then from the mapped label resource, then from the raw tag.
     */
    fun setUpTypeText(view: TextView?) {
        val display: MessageDisplay? = MessageDisplayMapping.get(itemsBean?.tag)
        if (!TextUtils.isEmpty(itemsBean?.summaryTitle)) {
            view?.text = itemsBean?.summaryTitle
        } else if (!TextUtils.isEmpty(itemsBean?.tagName)) {
            view?.text = itemsBean?.tagName
        } else if (!TextUtils.isEmpty(itemsBean?.tagMsg)) {
            view?.text = itemsBean?.tagMsg
        } else if (!TextUtils.isEmpty(itemsBean?.pushTitle)) {
            view?.text = itemsBean?.pushTitle
        } else {
            // 无文案时使用映射的标签文案，再退回原始 tag
            display?.let { view?.setText(it.msgLabelResId) } ?: view?.setText(itemsBean?.tag ?: "")
        }
        // Only "tumble" messages, in any case, get the fixed highlight text colour.
        if (StringUtils.equalsIgnoreCase(itemsBean?.tag, "tumble") && view != null) {
            view.setTextColor(resources.getColor(com.welveto.custom.R.color.global_customize_fixed_color_no_setting))
        }
    }

    private fun localDownload() {
        // When the legacy storage permission is missing, a permission request is started with the
        // rationale and denial texts and the attempt is logged.
        if (!PermissionUtil.isLegacyStoragePermissionGranted(this)) {
            val userResponseInfo = getString(com.welveto.custom.R.string.no_storage_permission_to_finish)
            val tip = getString(com.welveto.custom.R.string.enable_permission_storage)
            val permissionUtil = PermissionUtil(this)
            permissionUtil.checkLegacyStoragePermission({

            }, userResponseInfo, tip)
            TGLog.i(TAG, "saveCoverToSdCard: no permission")
        }
    }

    fun toggleFullBtnShow() {
        // 非免费消息或 AI 哨兵消息显示全屏按钮
        val showFullScreen = (itemsBean?.let { !isFreeMsg(it.tag) } ?: false) || isAiSentry
        TGLog.i(TAG, "toggleFullBtnShow = $showFullScreen")
        views.fullScreenBtn1?.visibility = if (showFullScreen) View.VISIBLE else View.GONE
    }

    fun showHomeWorkPicDownloadDialog(msg: String) {
        val dialog = directDownloadDialog
        // A second tap while the confirmation is open does nothing.
        if (dialog != null && dialog.isShowing) {
            return
        }

        val builder = BottomAlertDialog.Builder()
            .setTitle(msg)
            .setTitleGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)

        directDownloadDialog = builder
            .setPositiveButton(getString(com.welveto.custom.R.string.brirolin_confirm)) {
                // Confirming runs the local download step and then closes the dialog.
                localDownload()
                directDownloadDialog!!.dismiss()
            }
            .setNegativeButton(getString(com.welveto.custom.R.string.brirolin_cancel)) {
                directDownloadDialog!!.dismiss()
            }
            .build()

        directDownloadDialog?.show(this, null)
    }

    fun showErrorFeedbackDialog() {
        if (errorFeedbackDialog?.isShowing == true) {
            return
        }
        val title = ResourcesUtil.getString(com.welveto.custom.R.string.text_submit_feedback)
        val msg = ResourcesUtil.getString(com.welveto.custom.R.string.text_report_img_video_to_us)
        val tip2 = ResourcesUtil.getString(com.welveto.custom.R.string.message_sure)
        val tip_cancel = ResourcesUtil.getString(com.welveto.custom.R.string.brirolin_cancel)
        val tgAlertDialog = TGAlertDialog(this).builder(
            com.module.appcommon.R.layout.dialog_custom_style7, true, false, 1f, 1f
        )
            .setCancelable(false)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(tip2) {
                itemsBean?.let {
                    // A feedback request is posted only when a message exists, with a fixed remark
                    // text.
                    postMsgFeedback(it.uuid, "Android识别有误反馈")
                }
            }
            .setNegativeButton(tip_cancel, null)
        errorFeedbackDialog = tgAlertDialog
        tgAlertDialog.show()
    }

    /**
     * Sends the message uuid, the remark and the whole message serialized by Gson; an empty uuid
     * sends nothing.
     */
    private fun postMsgFeedback(uuid: String?, remarkContent: String?) {
        if (TextUtils.isEmpty(uuid)) {
            return
        }
        val json = Gson().toJson(itemsBean!!)
        val params = HashMap<String, String>()
        params["uuid"] = uuid!!
        params["remark"] = remarkContent ?: ""
        params["content"] = json ?: ""
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the dialog is shown.
        TGHttp.getInstance().postMsgFeedback(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<EmptyBean>() {
                override fun onSuccess(emptyBean: EmptyBean?) {
                    // The thank-you dialog appears on success, on a response error and on any
                    // other error alike.
                    showSuccessDialog()
                }

                override fun onResponseError(code: Int, info: String?) {
                    super.onResponseError(code, info)
                    showSuccessDialog()
                }

                override fun onOtherError(otherError: String?) {
                    showSuccessDialog()
                }
            })
    }

    private fun showSuccessDialog() {
        val title = ResourcesUtil.getString(com.welveto.custom.R.string.text_3q_feedback)
        val msg = ResourcesUtil.getString(com.welveto.custom.R.string.text_feedback_success)
        val tgAlertDialog =
            TGAlertDialog(this).builder(com.module.appcommon.R.layout.layout_feedback_success_dialog, false)
                .setCancelable(false)
                .setTitle(title)
                .noButtons()
                .setMessage(msg)
        tgAlertDialog.show()

        // The dialog has no buttons, so it dismisses itself after 1300 ms if it is still showing.
        Handler(Looper.getMainLooper()).postDelayed({
            if (tgAlertDialog.isShowing) {
                tgAlertDialog.dismiss()
            }
        }, 1300)
    }

    fun openShare() {
        // A missing device sends channel 0, and the uuid falls back to the message uuid when the
        // device uuid is empty.
        val channelId = mDeviceItem?.id ?: 0L

        var uuid = if (mDeviceItem == null) "" else mDeviceItem!!.uuid
        if (StringUtils.isEmpty(uuid)) {
            uuid = itemsBean?.uuid
        }
        TGBusiness.getAppModule().shareDevice(this, channelId, uuid)
    }

    fun showOpenDialog() {
        // A known device without cloud ability gets an information dialog whose button only closes
        // it; any other case, including a null device, gets the open-service dialog.
        if (mDeviceItem != null && !hasCloudRecordingAbility()) {
            val view = LayoutInflater.from(this)
                .inflate(com.tg.message.R.layout.dialog_not_cloud_ability, null)
            view.findViewById<View>(com.tg.message.R.id.tv_open).setOnClickListener {
                if (bottomFullDialog != null) {
                    bottomFullDialog!!.dismiss()
                }
            }
            showDialog(view)
            return
        }
        val view = LayoutInflater.from(this)
            .inflate(com.tg.app.R.layout.dialog_open_service_new, null)
        view.findViewById<View>(com.tg.app.R.id.tv_open).setOnClickListener {
            // Opens the service page with source 2, an empty tracking value and the current
            // device.
            TGBusiness.getAppModule().goToSentryServicePageNew(
                this@BaseImageMsgActivity,
                itemsBean?.uuid, getDeviceID(), 2, "", mDeviceItem
            )
        }
        showDialog(view)
    }

    /**
     * Prefers the message's device_id, then the device item's id, then "0"; a value that is not a
     * number parses to 0.
     */
    fun getDeviceID(): Long {
        var did = itemsBean?.device_id
        if (StringUtils.isEmpty(did)) {
            did = mDeviceItem?.id?.toString() ?: "0"
        }
        return try {
            did!!.toLong()
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * Unlock is required when isSnapshotMessage is true, or when the helper reports that the
     * device has no cloud storage for the message's start time.
     */
    private fun shouldUnlockCloudRecording(): Boolean {
        return isSnapshotMessage() || !DeviceItemHelper.hasCloudStorage(
            mDeviceItem,
            itemsBean?.start_time
        )
    }

    private fun isSnapshotMessage(): Boolean {
        // True only for a message with isPay equal to 0 and a tag other than "snapshot"; a null
        // message gives false.
        return itemsBean?.let {
            it.isPay == 0 && it.tag != "snapshot"
        } ?: false
    }

    private fun hasCloudRecordingAbility(): Boolean {
        // A null device has no ability; otherwise any one of the three sources is enough.
        val deviceItem = mDeviceItem ?: return false
        return CloudStorageHelper.hasCloudAbility(deviceItem)
                || deviceItem.is_support_storage_service
                || deviceItem.findService("CLOUD_SERVICE_STORAGE") != null
    }

    internal fun applyImageMessageActionState() {
        // Download stays visible and clickable in every case; without a cloud ability it is only
        // dimmed to half alpha, and the click handler decides what happens.
        views.downloadLayout?.visibility = View.VISIBLE
        val cloudAbility = hasCloudRecordingAbility()
        views.downloadLayout?.setAlpha(if (cloudAbility) 1f else 0.5f)
        views.downloadLayout?.setEnabled(true)
        // Share is shown only for a known device that is not itself shared and a non-snapshot
        // message.
        views.shareLayout?.visibility = if (mDeviceItem != null && !mDeviceItem!!.isShare &&
            itemsBean?.tag != "snapshot") View.VISIBLE else View.GONE
        views.shareLayout?.setAlpha(if (cloudAbility) 1f else 0.5f)
        views.shareLayout?.setEnabled(true)

        // The red lock icon appears only when the device has the ability but this message still
        // needs unlocking.
        val lockLogoResId =
            if (cloudAbility && shouldUnlockCloudRecording()) com.tg.app.R.drawable.ic_lock_red
            else com.welveto.custom.R.drawable.ic_brirolin_global_right_arrow_dark_black
        views.downloadMoreLogo?.setImageResource(lockLogoResId)
        views.shareMoreLogo?.setImageResource(lockLogoResId)
        if (isSnapshotMessage()) {
            views.seekBar?.gone()
            views.progressText?.gone()
        }
    }

    fun shouldDirectDownload(deviceItem: DeviceItem?): Boolean {
        // The && binds tighter than ||, so this is a doorbell without an SD card, or a car device
        // that is overseas.
        return DeviceItemHelper.isDoorBellNotSdCard(deviceItem)
                || (DeviceItemHelper.isCar(deviceItem)) && deviceItem!!.isOversea
    }

    private fun showDialog(view: View) {
        // A dialog already on screen blocks a new one; otherwise a new BottomFullDialog replaces
        // the stored reference.
        if (bottomFullDialog != null && bottomFullDialog!!.isShowing()) {
            return
        }

        bottomFullDialog = BottomFullDialog(this, view)
        bottomFullDialog!!.setCancelable(true)
        // Outside taps cancel the dialog while touch-dismiss on the content is turned off.
        bottomFullDialog!!.setOnTouchDismiss(false)
        bottomFullDialog!!.setCanceledOnTouchOutside(true)
        bottomFullDialog!!.show()
    }

    private fun dismissDialog() {
        bottomFullDialog?.dismiss()
    }

    /**
     * 订阅云服务链接点击 - 跳转到开通服务页面
     */
    fun onCloudStorageLayoutClicked() {
        // Does nothing without a device; 4G devices that may not show cloud video get a toast
        // instead of the service page.
        val device = mDeviceItem ?: return
        TGLog.i(TAG, "cloudStorageLayout clicked, deviceId=${device.id}")
        // 4G 设备且不显示云视频时提示不支持
        if (DeviceItemHelper.is4GDevice(device) && !isShowCloud()) {
            Toast.makeText(this, getString(com.welveto.custom.R.string.device_not_support_cloud_service), Toast.LENGTH_SHORT).show()
            return
        }
        val appModule = TGBusiness.getAppModule()
        // The service page is opened with source 2 and the subscribe tracking value, and the same
        // value is reported as an event.
        appModule.goToSentryServicePageNew(this, itemsBean?.uuid, getDeviceID(), 2, "MessageDetails_VideoPlay_Subscribe", device)
        // 埋点
        UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_VideoPlay_Subscribe", device.uuid)
    }

    /**
     * 判断设备是否可以显示云视频
     */
    private fun isShowCloud(): Boolean {
        // Local AP connection or a LAN device uses the device's show_cloud_video flag, as do 4G
        // devices that are not cars; every other device may show cloud video.
        if (CameraHub.getInstance().isEnableLocalApConnect || DeviceItemHelper.isLanDevice(mDeviceItem)) {
            return mDeviceItem?.show_cloud_video ?: false
        }
        return if (DeviceItemHelper.is4GDevice(mDeviceItem) && !DeviceItemHelper.isCar(mDeviceItem)) {
            mDeviceItem?.show_cloud_video ?: false
        } else {
            true
        }
    }

    fun setupRewardAdBanner(raldaVoLayout: RaldaVoLayout?) {
        // The banner starts hidden and is only shown once bindRewardAdBanner accepts a result; on
        // errors it stays hidden.
        if (raldaVoLayout == null) return
        raldaVoLayout.setVisibility(View.GONE)
        val params = HashMap<String, Any>()
        params["from"] = "device_msg"
        TGLog.i("BannerTag", "[setupRewardAdBanner][image][start] path=/app/system/banner")
        TGLog.i("BannerTag", "[setupRewardAdBanner][image][params] $params")
        // With the mock enabled, a locally built banner is bound and the network request is
        // skipped.
        if (RewardAdMockHelper.isBannerMockEnabled()) {
            val mockBanner = RewardAdMockHelper.createMockBanner(params)
            TGLog.i("BannerTag", "[setupRewardAdBanner][image][mockResult] $mockBanner")
            bindRewardAdBanner(raldaVoLayout, mockBanner)
            return
        }
        TGHttp.getInstance().getSystemBanner(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<SystemBanner?>() {
                override fun onSuccess(systemBanner: SystemBanner?) {
                    TGLog.i("BannerTag", "[setupRewardAdBanner][image][success] $systemBanner")
                    bindRewardAdBanner(raldaVoLayout, systemBanner)
                }

                override fun onResponseError(code: Int, info: String?) {
                    super.onResponseError(code, info)
                    TGLog.e("BannerTag", "[setupRewardAdBanner][image][responseError] code=$code, info=$info")
                }

                override fun onOtherError(otherError: String?) {
                    super.onOtherError(otherError)
                    TGLog.e("BannerTag", "[setupRewardAdBanner][image][otherError] $otherError")
                }
            })
    }

    private fun bindRewardAdBanner(
        raldaVoLayout: RaldaVoLayout,
        systemBanner: SystemBanner?
    ) {
        // The banner must be present, have show equal to true and adBanner equal to 1; anything
        // else hides the layout.
        if (systemBanner == null || systemBanner.show != true || systemBanner.adBanner?.toInt() != 1) {
            raldaVoLayout.setVisibility(View.GONE)
            TGLog.i("BannerTag", "[bindRewardAdBanner][image] hide: banner invalid or not reward banner, content=$systemBanner")
            return
        }
        // The refresh flag and the auto-claim helper are called before the reward ad data is bound
        // and prepared for display.
        RaldaVoLayout.onSystemBannerRefreshed(this, true)
        RewardAdAutoClaimTestHelper.tryAutoClaimFromBanner(systemBanner, "message_image")
        raldaVoLayout.bindRewardAd(
            systemBanner.taskId,
            systemBanner.buttonLink,
            "ad_message_entry_click",
            systemBanner.title,
            null,
            systemBanner.adAppId,
            systemBanner.adSlotId
        )
        raldaVoLayout.prepareRewardAdDisplay()
    }

    override fun onResume() {
        super.onResume()
        // The ad delegate follows the activity lifecycle; it is cleared on destroy so later calls
        // through the safe reference do nothing.
        messageDetailNativeAdDelegate?.onResume()
    }

    override fun onPause() {
        super.onPause()
        messageDetailNativeAdDelegate?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        messageDetailNativeAdDelegate?.onDestroy()
        messageDetailNativeAdDelegate = null
    }

    /**
     * Passing true, as initView does in landscape, locks the scroll view: touches are consumed and
     * it fills its parent; passing false restores scrolling and wraps its content.
     */
    fun updateScrollViewScrolling(focusEnabled: Boolean) {
        val scrollView = rootScrollView ?: return
        if (focusEnabled) {
            scrollView.isScrollContainer = false
            scrollView.isFocusable = false
            scrollView.isVerticalScrollBarEnabled = false
            scrollView.setOnTouchListener(disableScrollTouchListener)
            scrollView.layoutParams = scrollView.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        } else {
            scrollView.isScrollContainer = true
            scrollView.isFocusable = true
            scrollView.isVerticalScrollBarEnabled = true
            scrollView.setOnTouchListener(null)
            scrollView.layoutParams = scrollView.layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // requestLayout makes the height change take effect at once.
        scrollView.requestLayout()
    }

    /**
     * 获取播放区域高度（px）
     */
    fun getPlaybackHeight(
        deviceFeature: DeviceFeature?,
        deviceItem: DeviceItem?,
        context: Context
    ): Int {
        // Returns early for vertical and multi-channel vertical devices; other paths start from
        // player_height and add the 50 dp top description height at the end.
        val screenWidth = ScreenUtils.getScreenWidth()
        var height = context.resources.getDimension(com.welveto.custom.R.dimen.player_height).toInt()

        val topDesHeight = DimenUtil.dp2px(context, 50f)

        // 竖屏设备：屏宽 + 顶部描述高度
        if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
            // Vertical devices use the full screen width as height, plus the top description.
            return topDesHeight + ScreenUtils.getScreenWidth()
        }

        // 多路纵向回放：两个 16:9 画面
        if (CameraViewHelper.supportMultiChannelsPlaybackVertical(deviceFeature, deviceItem, context)) {
            // Two 16:9 frames stacked: a 1080 px wide display gives 1080 * 9 / 16 = 607, doubled
            // to 1214, with no top description added.
            return context.getResources().getDisplayMetrics().widthPixels * 9 / 16 * 2
        }

        // 支持 3 路时追加副画面高度
        if (DeviceFeatureHelper.supportThreeWayChannels(deviceFeature)) {
            // Three-way devices add the height of a half-width minor frame, less 0.5 dp, to the
            // base height.
            val singleHeight = (screenWidth / 2 - DimenUtil.dp2px(Utils.getApp(), 0.5f)) / CameraPlayerView.minorAspectRatio
            height += singleHeight.toInt()
        }

        // 支持 4 路时按整屏宽画面重新计算
        if (DeviceFeatureHelper.supportFourWayChannels(deviceFeature)) {
            val doubleHeight = (screenWidth / CameraPlayerView.normalAspectRatio).toInt() + DimenUtil.dp2px(Utils.getApp(), 2f)
            // Four-way devices replace the height with a full-width frame plus 2 dp and two top
            // heights; the final addition below makes three top heights in total.
            height = topDesHeight * 2 + doubleHeight
        }

        height += topDesHeight

        return height
    }

    fun initDownloader() {
        // Recreated on each initByService call for the device id taken from the intent, with a
        // fixed 1920x1080 output size.
        downloader = CloudStorageDownloader(this, deviceId)
        downloader.width = 1920
        downloader.height = 1080
        // 下载状态监听
        downloader.downloaderStatusObserver = (object :
            CloudStorageDownloader.DownloaderStatusObserver {
            override fun onStart() {
                TGLog.i(TAG, "[DownloaderStatusObserver][onStart] ")
            }

            override fun onComplete(
                resultCode: Int,
                success: Boolean,
                url: String
            ) {
                TGLog.i(
                    TAG,
                    "[DownloaderStatusObserver][onComplete] success = $success, path = $url"
                )
                // The single-result callback shows a toast for success or failure.
                if (success) Toast.makeText(
                    this@BaseImageMsgActivity,
                    com.welveto.custom.R.string.download_record_succeed,
                    Toast.LENGTH_SHORT
                ).show() else Toast.makeText(
                    this@BaseImageMsgActivity,
                    com.welveto.custom.R.string.video_is_download_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onComplete(list: List<CloudStorageDownloader.DownloadResult>) {
                TGLog.i(TAG, "[onComplete] $list ")
                // The batch is reported as a success only when every result succeeded, so an empty
                // list also counts as a success.
                var allSuccess = true
                for ((i, result) in list.withIndex()) {
                    TGLog.i(TAG, "[onComplete] results[$i] = $result")
                    if (!result.success) {
                        allSuccess = false
                    }
                }
                if (allSuccess) Tips.show(getResStr(com.welveto.custom.R.string.download_record_succeed)) else Tips.show(
                    getResStr(com.welveto.custom.R.string.download_record_failed)
                )
            }

            override fun onError(
                code: Int,
                message: String
            ) {
                // Errors are only logged; no message is shown to the user.
                TGLog.i(TAG, "[message] $message code = $code")
            }
        })

    }
}
