package com.tg.app.activity.base

import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.base.BaseActivity
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.app.helper.RewardAdMockHelper
import com.tg.app.playback.MessageVideoPlaybackRequestGate
import com.tg.app.view.SplicedCoverImageView
import com.tg.app.view.SplicedStreamDivider
import com.tg.appcommon.android.ResourcesUtil
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.business.IAppModule
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.SystemBanner
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean
import com.tg.raldavo.ui.RaldaVoLayout
import com.tg.message.msg.MessageDisplay
import com.tg.message.msg.MessageDisplayMapping
import com.tg.network.socket.http.TGHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.TimeZone

/**
 * Abstract base for the video message screens.
 */
abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    // Main Video Player
    lateinit var deviceMediaRender_1: DeviceMediaRender
    lateinit var deviceMediaRender_2: DeviceMediaRender
    lateinit var deviceMediaRender_3: DeviceMediaRender
    lateinit var deviceMediaRender_4: DeviceMediaRender
    var itemsBean: MessageDataBean.ItemsBean? = null
    lateinit var deviceId: String
    var mDeviceFeature: DeviceFeature? = null
    var mDeviceItem: DeviceItem? = null
    lateinit var cloudStorageMediaSource: CloudStorageMediaSource
    lateinit var downloader: CloudStorageDownloader
    var albumPath: String
    var isMuteOn = false
    var isVideoLoadSuccess = false
    var isVideoLoadFailed = false
    var isPlaying = false
    var isUserPaused = false
    var channelNumber = 1
    var videoWidth = 0
    var videoHeight = 0
    var isLand = false
    var rootScrollView: ScrollView? = null
    var actualContainerWidth = 0

    var isAiSentry = false

    var startPts = 0L

    var startTime: Long? = 0L
    var currentTimeStamp = 0L
    var mDeviceSettingsInfo: DeviceSettingsInfo? = null

    private var directDownloadDialog: BottomAlertDialog? = null
    private var errorFeedbackDialog: TGAlertDialog? = null
    private var splicedBottomFullscreenButton: ImageButton? = null
    private var splicedDivider: SplicedStreamDivider? = null
    private var seekBarElapsedSeconds = 0
    private var timeZone = TimeZone.getDefault()
    lateinit var binding: VB
    lateinit var views: BaseVideoMsgViews
    private val PROGRESS_WINDOW_MS: Long
    private val messageVideoPlaybackRequestGate: MessageVideoPlaybackRequestGate
    private var selectedSplicedHalf: Int

    /**
     * Re-applies spliced-message presentation while returning to portrait.
     *
     * @param isLand true when the layout has entered landscape.
     */
    fun onSplicedMessageConfigurationChanged(isLand: Boolean) {
        // Non-spliced messages have no half selection or divider, so there is nothing to restore.
        if (!isSplicedMessage()) {
            return
        }
        // Leaving landscape clears the selected half, so portrait shows both halves again. In
        // landscape the selection made by the fullscreen buttons is kept.
        if (!isLand) {
            // -1: no half selected
            selectSplicedHalf(-1)
        }
        updateSplicedFullscreenControls()
    }

    fun openShare() {
        // Without a device item the share uses id 0. The uuid falls back to the message's uuid
        // when the device has none.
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
        if (!shouldStartMessageVideoPlayback()) {
            TGLog.i("BaseVideoMsgActivity", "[queryCloudPlayback] blocked by subclass")
            return
        }
        // A new playback request is only opened after the subclass allows it, so a blocked query
        // never invalidates the request that is already running.
        queryCloudPlayback(date, beginMessageVideoPlaybackRequest())
    }

    /**
     * Refreshes the cloud action lock state for the current message.
     */
    fun refreshMessageCloudActionLocks() {
        val showLock = CloudStorageHelper.INSTANCE.showLock(mDeviceItem, itemsBean, true)
        updateMessageCloudActionLocks(shouldShowMessageCloudActionLocks(showLock))
    }

    fun resetSeekBarTimer() {
        // The timer is stopped before the counter is zeroed so that no pending tick can advance
        // the bar after the reset.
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
        // The generation is read before the commit check and passed on to the render reset. A
        // playback request started after this point makes the reset stale instead of letting an
        // old seek take over the renders.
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
        val tag = itemsBean?.tag
        val display: MessageDisplay? = MessageDisplayMapping.get(tag)

        // Text priority is summaryTitle, then tagName, then tagMsg, then the mapped label. tagMsg
        // and the label are used only when the tag has a MessageDisplay mapping. Otherwise the
        // view keeps whatever text it had.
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
        // The colour follows the tag alone, whichever text was chosen above.
        if (StringUtils.equalsIgnoreCase(itemsBean?.tag, "tumble") && tvType != null) {
            tvType.setTextColor(resources.getColor(R.color.global_customize_fixed_color_no_setting))
        }

    }

    fun setupRewardAdBanner(linkLayout: RaldaVoLayout?) {
        if (linkLayout == null) return
        // The banner stays hidden unless bindRewardAdBanner is reached. The error callbacks only
        // log, so a failed request leaves it hidden.
        linkLayout.setVisibility(View.GONE)
        val params = HashMap<String, String>()
        params.put("from", "device_msg")
        TGLog.i("BannerTag", "[setupRewardAdBanner][video][start] path=/app/system/banner")
        TGLog.i("BannerTag", "[setupRewardAdBanner][video][params] " + params)

        // The mock path binds a local banner and skips the network request entirely.
        if (RewardAdMockHelper.isBannerMockEnabled()) {
            val mockBanner = RewardAdMockHelper.createMockBanner(params)
            TGLog.i("BannerTag", "[setupRewardAdBanner][video][mockResult] " + mockBanner)
            bindRewardAdBanner(linkLayout, mockBanner)
            return
        }

        // The request runs on the IO scheduler and the banner is bound on the main thread, where
        // the view can be touched.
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
        if (!isSplicedMessage()) {
            return
        }
        val playerRoot = views.playerRoot1 as? FrameLayout
        if (playerRoot == null) {
            return
        }

        val divider = SplicedStreamDivider(resources.displayMetrics.density)
        // A negative selectedSplicedHalf means no half is selected, which is the first argument
        // passed to the divider.
        divider.setPresentation(selectedSplicedHalf < 0, false)
        // As the foreground, the divider is drawn above the player's children rather than under
        // them.
        playerRoot.setForeground(divider)
        splicedDivider = divider

        val bottomButton = ImageButton(this)
        bottomButton.setImageResource(R.drawable.ic_brirolin_global_common_fullscreen)
        bottomButton.setBackgroundResource(com.module.commonui.R.drawable.btn_message_background_black)
        bottomButton.setContentDescription(getString(com.tg.app.R.string.splice_bottom_fullscreen))
        bottomButton.setElevation(DimenUtil.dp2px(this, 12f).toFloat())
        // The half is selected before entering fullscreen so that fullscreen opens on the half
        // this button stands for.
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
            // Both buttons share the same elevation, so neither one is drawn beneath the other.
            fullScreenBtn1.setElevation(bottomButton.getElevation())
            fullScreenBtn1.setOnClickListener { v ->
                selectSplicedHalf(CloudStreamHelper.STREAM_TOP)
                enterFullscreen.invoke()
            }
        }
        // The divider is redrawn whenever the player root changes size or position.
        playerRoot.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            splicedDivider?.invalidateSelf()
        }

        (views.cover1 as? SplicedCoverImageView)?.setSpliced(true, selectedSplicedHalf)
        updatePlayerRootHeights(true)
        updateSplicedFullscreenControls()
    }

    fun shouldDirectDownload(deviceItem: DeviceItem?): Boolean {
        // A doorbell without an SD card always downloads directly. A car does so only when it is
        // overseas, and every other device does not.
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

            // The dialog cannot be cancelled, so it closes only through its buttons.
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
        // Returns while the previous dialog is still showing, to avoid showing a second one.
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
        // A device with no storage and no cloud-sentry flag gets the open-cloud-service page.
        // Every other case, including a null device item, gets the cloud-services page.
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

}
