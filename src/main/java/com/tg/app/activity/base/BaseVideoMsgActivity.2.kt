package com.tg.app.activity.base

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding

import com.alibaba.fastjson.JSON
import com.base.BaseActivity
import com.zaldefen.view.BottomFullDialog
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.feature.device.query.DeviceQuery
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.app.helper.DeviceFeatureHelper
import com.tg.app.helper.SplicedStreamLayout
import com.tg.app.sdk.SplicedStreamRenderConfig
import com.tg.app.sdk.SplicedVideoTextureView
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceFeatureObjectBox
import com.tg.data.bean.DeviceFeature_
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.media.AvSyncController

import io.objectbox.Box
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Abstract base for message video screens. Up to four channel renders read from the one
 * cloudStorageMediaSource, and channel n shows camera index n - 1.
 */
abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    private val TAG = "BaseVideoMsgActivity"

    private var isAiSentry = false

    private var channelNumber = 1

    lateinit var cloudStorageMediaSource: CloudStorageMediaSource

    var mDeviceItem: DeviceItem? = null
    var itemsBean: MessageDataBean.ItemsBean? = null
    private var mDeviceFeature: DeviceFeature? = null

    private var bottomFullDialog: BottomFullDialog? = null
    private var avSyncController: AvSyncController = AvSyncController()
    /**
     * Only channel 1's timestamp callback writes this value.
     */
    private var currentTimeStamp = 0L

    private var rendered = false
    private var videoWidth = 0
    private var videoHeight = 0
    /** Player容器实际宽度  */
    private var actualContainerWidth = 0
    /**
     * 标记当前是否处于播放失败状态
     */
    var isVideoLoadFailed = false
    var isUserPaused = false
    private var isLand = false
    private var splicedTexture: SplicedVideoTextureView? = null

    private fun configureRender_1() {
        val renderTmp = if (isSplicedMessage()) {
            val texture = SplicedStreamRenderConfig.create(this)
            splicedTexture = texture
            // Spliced messages draw into their own texture view, kept in splicedTexture so decoded
            // sizes can be passed on to it.
            DeviceMediaRender(this, cloudStorageMediaSource, texture!!)
        } else {
            DeviceMediaRender(this, cloudStorageMediaSource)
        }
        deviceMediaRender_1 = renderTmp

        if (isSplicedMessage()) {
            renderTmp.setScaleMode(DeviceMediaRender.ScaleMode.FILL)
        }

        // Channel 1 takes only camera index 0; the other renders take indexes 1 to 3.
        renderTmp.setVideoFrameFilter(DeviceMediaRender.MediaFrameFilterByCameraIndex(0))

        renderTmp.attach(
            views.playerContainer1!!,
            createCenterLayoutParams()
        )


        renderTmp.setOnVideoSizeChanged { size ->
            TGLog.i(
                TAG,
                "[onVideoSizeChanged] size = $size 视频分辨率: ${size.first} x ${size.second}"
            )
            videoWidth = size.first
            videoHeight = size.second

            // A zero or negative size is only logged, and the last videoWidth/videoHeight are kept
            // for it.
            if (size.first > 0 && size.second > 0) {
                SplicedStreamLayout.rememberDecodedSize(
                    this@BaseVideoMsgActivity,
                    mDeviceItem,
                    size.first,
                    size.second
                )
                splicedTexture?.setDecodedSize(size.first, size.second)

                downloader.setWitdh(size.first)
                downloader.setHeight(size.second)

                // Posted so the parent has been laid out; a width of 0 means not yet measured, and
                // the earlier actualContainerWidth stays.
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

                    // Only renders for channels within channelNumber are resized; channel 1 is
                    // always resized.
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

        renderTmp.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")


            onMessageVideoFirstFrameRendered()
        }

        // The same controller is given to every channel render, so all channels are timed by one
        // clock.
        renderTmp.setAvSyncController(avSyncController)
        renderTmp.setOnTimestampUpdate { ts ->
            currentTimeStamp = ts
            onMessageVideoPlaybackTimestampUpdated(ts)
        }



        renderTmp.renderStatusObserver = object :
            DeviceMediaRender.RenderStatusObserver {
            // The stop is reported before any check, so subclasses hear it even when the replay UI
            // is blocked or playback failed.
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
                // A failed load keeps its failure UI; the replay cover is not laid over it.
                if (isVideoLoadFailed) {
                    return
                }
                // A user pause ends here without showing the replay cover or tips.
                if (isUserPaused) {
                    stopSeekBarTimer()
                    return
                }
                views.replayBg?.visibility = View.VISIBLE
                // The start point goes back to 0 before the replay cover and tips are shown.
                setStartPts(0)
                stopSeekBarTimer()
                showTipsLayout()

            }

            override fun onStart() {
                // When a subclass blocks the playback UI, the playing state is forced off and the
                // overlays are hidden.
                if (!shouldShowMessageVideoPlaybackUi()) {
                    TGLog.i(TAG, "[render-onStart] playback ui blocked by subclass")
                    setPlaying(false)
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
                setPlaying(true)
                views.playIcon?.setImageResource(com.tg.app.R.mipmap.ic_media_pause)
                showPlayIconTemporarily()
            }

        }
    }

    private fun configureRender_2() {
        // The root is shown only when channelNumber reaches this channel, but the render is still
        // created and attached either way.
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
            // A first frame on any secondary channel marks the page rendered and hides the shared
            // loading view.
            rendered = true
            views.loading?.gone()
            fadeOutCover(views.cover2)

            // In landscape the render is resized again once it has real frames.
            if (isLand) {
                deviceMediaRender_2.resize()
            }
        }
        // Secondary channels never render audio; sound comes only from channel 1.
        renderTmp.enableAudioRender(false)
        renderTmp.enableAudio(false)
        renderTmp.setAvSyncController(avSyncController)
        renderTmp.setOnTimestampUpdate(::configureRender_2Lambda1)

    }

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
        renderTmp.setOnTimestampUpdate(::configureRender_3Lambda1)

    }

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
        deviceMediaRender_3.setOnTimestampUpdate(::configureRender_4Lambda1)

    }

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

    /**
     * This path never starts playback. Once the time window check passes, it always ends in the
     * failure state.
     */
    private fun fallbackVideoPlay(playMillis: Long) {
        if (!canCommitMessageVideoPlayback(playMillis, "fallback-video-play")) {
            return
        }

        TGLog.i(TAG, "[fallbackVideoPlay] disabled for message detail strict time window")
        showVideoLoadFailedState()
    }

    /**
     * Errors and non-success responses are ignored, so mDeviceItem keeps its old value and
     * getServiceInfo runs only on success.
     */
    private fun getDeviceItem() {
        mDeviceItem?.let {
            DeviceQuery.querySingleFull(it.uuid)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RxResponse<DeviceItem>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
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

    private fun getDeviceSetting() {
        val messageDeviceSettingDao =
            TGBusiness.getMessageModule().getDeviceSettingsInfo() as Box<DeviceSettingsInfo?>
        try {
            // Query errors are swallowed; the null check below then supplies default settings.
            mDeviceSettingsInfo = messageDeviceSettingDao.query(DeviceSettingsInfo_.uuid.equal(itemsBean?.uuid))
                .build()
                .findFirst()
        } catch (_: Throwable) {
        }
        // After this, mDeviceSettingsInfo is never null.
        if (mDeviceSettingsInfo == null) {
            mDeviceSettingsInfo = DeviceSettingsInfo()
        }
        // updateSettingInfo runs only once the device type is known.
        if (mDeviceItem != null && !TextUtils.isEmpty(mDeviceItem!!.device_type)) {
            updateSettingInfo()
        }
    }

    var mDeviceSettingsInfo: DeviceSettingsInfo? = null

    /**
     * Also fills mDeviceItem, isAiSentry, deviceId and mDeviceFeature from the intent as side
     * effects.
     */
    private fun getIntentData(): MessageDataBean.ItemsBean? {
        val itemsBean: MessageDataBean.ItemsBean? =
            intent.getParcelableExtra("ext_event_message")


        mDeviceItem = intent.getParcelableExtra<DeviceItem>("ext_device_info")

        TGLog.i(TAG, "getIntentData: item = " + JSON.toJSONString(mDeviceItem))

        isAiSentry = intent.getBooleanExtra("EXT_DEVICE_IS_AI_SENTRY", false)

        // 获取DeviceId
        deviceId = intent.getStringExtra("PARAM_DEVICE_ID") ?: itemsBean?.uuid ?: ""
        TGLog.i(TAG, "[onCreate] deviceId: $deviceId_2")

        val deviceFeatureBox = DeviceFeatureObjectBox.deviceFeature
        // The feature lookup is skipped when the box or the device is missing, and mDeviceFeature
        // then stays null.
        if (deviceFeatureBox != null && mDeviceItem != null) {
            mDeviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(mDeviceItem!!.uuid))
                .build()
                .findFirst()
            // The stored feature comes first; only when none is stored is one derived from the
            // device item.
            if (mDeviceFeature == null) {
                mDeviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDeviceItem)
            }
            // The global "cur_device_feature" is set only when a feature was found, so an earlier
            // value may remain otherwise.
            if (mDeviceFeature != null) {
                TGApplicationBase.getInstance()
                    .putGlobalObject("cur_device_feature", mDeviceFeature)
            }
        }
        return itemsBean
    }
}
