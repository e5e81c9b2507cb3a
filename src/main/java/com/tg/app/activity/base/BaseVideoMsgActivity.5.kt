package com.tg.app.activity.base

import android.text.TextUtils
import android.view.View
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.base.BaseActivity
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.MessageDataBean
import com.tg.message.helper.BadgeHelper
import java.util.TimeZone
import kotlin.text.Regex

/**
 * Base screen for a message detail with video. Subclasses supply the bound views and the playback,
 * seek-bar and cloud-action hooks called here.
 */
abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    companion object {
        private const val TAG = "BaseVideoMsgActivity"
    }

    private var isAiSentry = false
    private var itemsBean: MessageDataBean.ItemsBean? = null
    private var mDeviceItem: DeviceItem? = null
    /**
     * Used only to format the replay start time in the log.
     */
    private var timeZone = TimeZone.getDefault()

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
        // Exactly one of the AI sentry and normal layouts is visible, chosen by isAiSentry.
        if (isAiSentry) {
            views.aiSentryLayout?.visibility = View.VISIBLE
            views.normalMsgLayout?.visibility = View.GONE
        } else {
            views.aiSentryLayout?.visibility = View.GONE
            views.normalMsgLayout?.visibility = View.VISIBLE
        }
        changBgColor()
        if (isAiSentry) {
            if (!TextUtils.isEmpty(itemsBean?.start_time)) {
                // Splits on single spaces and drops trailing empty parts. A value with one space,
                // such as "D T", fills the date and time fields. Any other shape, including two
                // spaces in a row (which leaves an empty middle part), leaves both texts
                // unchanged.
                val array = itemsBean!!.start_time!!.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (array.size == 2) {
                    views.aiDate?.text = array[0]
                    views.aiTime?.text = array[1]
                }
            }
            // The description is only ever made visible here, never hidden, so a null summaryDesc
            // keeps whatever visibility the layout already had.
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
        // Share is offered only when the device is known and not shared to this user.
        views.shareLayout?.visibility =
            if (mDeviceItem != null && !mDeviceItem!!.isShare) View.VISIBLE else View.GONE
        // Without cloud ability the actions are only dimmed and stay clickable. Their click
        // handlers do their own storage checks.
        if (!CloudStorageHelper.hasCloudAbility(mDeviceItem)) {
            views.downloadLayout?.alpha = 0.5f
            views.shareLayout?.alpha = 0.5f
        } else {
            views.downloadLayout?.alpha = 1.0f
            views.shareLayout?.alpha = 1.0f
        }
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

    private fun setUpListener() {
        views.back?.onClicked { finish() }
        views.seekBar?.isEnabled = false
        views.replay?.setOnClickListener {
            // A subclass returning true from onMessageVideoReplayRequested handles the replay
            // itself, and none of the UI changes below happen.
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

            // Outside the cloud path the seek-bar timer is reset before the seek and restarted
            // after it, so progress restarts from startMs. The cloud path only seeks.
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
            // The block check comes before the event reports, so blocked taps are not counted.
            if (shouldBlockMessageCloudActionClick()) {
                TGLog.i(TAG, "[message-cloud-action] block download while reward unlock is showing")
                return@setOnClickListener
            }
            BadgeHelper.instance.reportSpm("MessageDetails_DownloadRecording",itemsBean?.uuid?:"")
            UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_DownloadRecording", itemsBean?.uuid ?: "")
            // Storage is checked against the message's own start_time. This runs before the device
            // null check below.
            if (!DeviceItemHelper.hasCloudStorage(mDeviceItem, itemsBean?.start_time)) {
                showOpenDialog()
                return@setOnClickListener
            }

            // Local copy so the null check smart-casts for the calls below.
            val device = mDeviceItem
            if (device == null) {
                showToast(R.string.message_device_no_found)
                return@setOnClickListener
            }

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
            BadgeHelper.instance.reportSpm("MessageDetails_ShareRecording",itemsBean?.uuid?:"")
            UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_ShareRecording", itemsBean?.uuid ?: "")
            if (mDeviceItem == null) {
                return@setOnClickListener
            }
            // Share checks only the device's haveStorage flag, unlike download, which also passes
            // the message time.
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
            // Overseas car devices open the car screen instead of the camera screen.
            if (DeviceItemHelper.isCar(mDeviceItem) && mDeviceItem!!.isOversea) {
                TGBusiness.getAppModule().openCarDeviceActivity(this, mDeviceItem, 1)
                return@setOnClickListener
            }
            TGBusiness.getAppModule().openCameraDevice(this, 1, mDeviceItem)
        }
        views.playIcon?.setOnClickListener {
            // The seek-bar timer click state is set before playback is paused or resumed.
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

}
