package com.tg.app.activity.base

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.base.BaseActivity
import com.zaldefen.view.BottomFullDialog
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.appcommon.android.ResourcesUtil
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean

abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    private val seekBarHandler = Handler(Looper.getMainLooper())
    private val videoRetryTimeoutMs = 5000L  // 5 second timeout
    private val maxRetryCount = 3
    private var videoRetryRequestGeneration = 0L
    private var currentRetryCount = 0
    /**
     * Runs on the main looper five seconds after startVideoRetry. Each run that still sees no
     * successful load adds one to the count. With a maximum of 3, runs 1 and 2 retry and run 3
     * falls back.
     */
    private val videoRetryRunnable = Runnable {
        // Reads the generation when the check runs, and hands it to the deferred UI blocks so they
        // can be rejected if playback is invalidated in the meantime.
        val generation = videoRetryRequestGeneration
        if (!canCommitMessageVideoPlayback(generation, "video-retry")) {
            return@Runnable
        }
        if (!isVideoLoadSuccess) {
            currentRetryCount++
            TGLog.i("BaseVideoMsgActivity", "[videoRetry] retry attempt $currentRetryCount/$maxRetryCount")
            if (currentRetryCount < maxRetryCount) {
                ui { retryVideoLoad(generation) }
            } else {
                TGLog.w("BaseVideoMsgActivity", "[videoRetry] max retry attempts reached, showing failure")
                ui { fallbackVideoPlay(generation) }
            }
        } else {
            TGLog.i("BaseVideoMsgActivity", "[videoRetry] video load already successful, cancelling retry")
        }
    }

    // Assigned during construction together with the seek bar and play icon logic
    private val seekBarUpdateRunnable: Runnable
    private val playIconHandler = Handler(Looper.getMainLooper())
    private val hidePlayIconRunnable: Runnable

    private var isVideoLoadSuccess: Boolean = false
    private var isUserPaused: Boolean = false
    private var messageCloudActionLocksShowing = false

    // Adaptive container dimensions
    var actualContainerWidth: Int = 0
        private set

    open fun createGenericViews(binding: VB): BaseVideoMsgViews {
        // Throws if createViewFinder returns null.
        return GenericBaseVideoMsgViews(binding, createViewFinder()!!)
    }

    private fun setupVideoPlayer() {
        configureRender_1()
        configureRender_2()
        configureRender_3()
        configureRender_4()
    }

    private fun showDialog(view: View) {
        // Prevents a second sheet from stacking on one that is already showing.
        if (bottomFullDialog != null && bottomFullDialog!!.isShowing) {
            return
        }

        bottomFullDialog = BottomFullDialog(this, view)
        bottomFullDialog!!.setCancelable(true)
        bottomFullDialog!!.setOnTouchDismiss(false)
        bottomFullDialog!!.setCanceledOnTouchOutside(true)
        bottomFullDialog!!.show()
    }

    fun changBgColor() {
        // AI sentry and non-free messages share the sentry backgrounds. Only free, non-sentry
        // messages get the light ones.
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
        // When no lock is shown, neither layout is changed and both keep their current visibility.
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
        TGLog.i("BaseVideoMsgActivity", "[stopVideoLoading] stopping video loading due to timeout")
        // Invalidating before cancelling also stops work already queued with the older generation
        // from passing the commit check.
        invalidateMessageVideoPlaybackRequests("stop-video-loading")
        cancelVideoRetry()

        // Stop the media source
        try {
            cloudStorageMediaSource.pause()
            deviceMediaRender_1.play(false)
            // Renders 2 to 4 are touched only when the channel count reaches them. With the
            // default of 1, only render 1 is paused.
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
        // The stored generation is what the retry runnable checks against when it fires.
        videoRetryRequestGeneration = generation

        // Schedule retry check
        seekBarHandler.removeCallbacks(videoRetryRunnable)
        seekBarHandler.postDelayed(videoRetryRunnable, videoRetryTimeoutMs)

        TGLog.i("BaseVideoMsgActivity", "[startVideoRetry] started 5s retry mechanism for video loading")
    }

    private fun switchAudio() {
        // The toggle follows the media source's audio state, not isMuteOn. Only render 1 has its
        // audio switched.
        if (cloudStorageMediaSource.isAudioProduceEnabled) {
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

    private fun switchDataSource(dataSource: CloudStorageMediaSource.DataSource) {
        // A missing start time is treated as 0.
        currentVideoStart = dataSource.startTime ?: 0L
        dataSource.endTime
    }

    private fun updateSettingInfo() {
        mDeviceItem?.let { deviceItem ->
            mDeviceSettingsInfo?.let { settingInfo ->
                settingInfo.deviceID = deviceItem.id
                settingInfo.uuid = deviceItem.uuid
                // Only the value 1 counts as online.
                settingInfo.online = deviceItem.is_online == 1
                settingInfo.firmware_id = deviceItem.firmware_id
                settingInfo.timezone = deviceItem.timezone
                settingInfo.deviceStatus = deviceItem.is_open
                // This only ever sets isCar to true. A value that is already true is never cleared
                // here.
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

    fun fadeOutCover(view: ImageView?, duration: Long) {
        if (view != null && view.visibility == View.VISIBLE) {
            val fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
                this.duration = duration
                // fillAfter keeps the view transparent until the end listener sets it to GONE.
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

    private var isPlaying: Boolean = false
    private var isMuteOn: Boolean = false

    private var channelNumber:Int = 1

    private var isVideoLoadFailed = false
    private var currentVideoStart = 0L
    private var isAiSentry: Boolean = false
    private var itemsBean: MessageDataBean.ItemsBean? = null
    private var bottomFullDialog: BottomFullDialog? = null
    private var directDownloadDialog: BottomAlertDialog? = null
    private var mDeviceItem: DeviceItem? = null
    private var mDeviceSettingsInfo: DeviceSettingsInfo? = null

}
