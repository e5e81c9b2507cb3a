/*
 * Coordinates one incoming video call screen for a single device. It builds the media source,
 * decoration, counting, response and call view models and shares the device and request timestamp
 * among them. In onBind it passes each one to bindViewModel, then observes their events. Each
 * event becomes a tip string id posted on displayTips plus a close signal, which is either
 * immediate (finishActivity) or delayed (finishActivityWithDelay). A main-thread Handler runs the
 * cover retry: startCoverLoadTimer posts loadVideoCover after 100 ms, and answering, a rendered
 * frame, finishCoverLoadTimer and onUnbind all pass that handler to clear.
 */
package com.brirolin.feature.video.call.chat.vm

import android.os.Handler
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.welveto.custom.R
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.feature.media.source.api.MediaSource
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

class VideoChatComposeViewModel(
    private val device: DeviceItem,
    private val requestMoment: Long /* X10收到请求时间戳 */,
    private val isSupportTumble: Boolean,
) : LifecycleViewModel() {

    companion object {
        const val TAG = "_VideoChat_ComposeViewModel_"

        private const val IMAGE_LOAD_RETRY_DELAY = 100L
    }

    /**
     * Set only by onUnbind; once true, later onUnbind calls return at once and onPause no longer
     * posts the background notification.
     */
    private var isDestroyCalled = false

    /**
     * Keeps the network-bad tip to one showing per view model instance; nothing resets it.
     */
    private var networkBadTipsShown = false

    /**
     * The same handler instance is used by startCoverLoadTimer and by every clear call, so
     * starting and clearing act on one queue.
     */
    private val coverLoadRetryHandler: Handler = mainHandler()

    /* 视频源组件 */
    val mediaSourceViewModel = VideoChatMediaSourceViewModel(device)

    /* 修饰组件 */
    val decorationViewModel = VideoChatDecorationViewModel(device, mediaSourceViewModel)

    /* 计时组件 */
    val countingViewModel = VideoChatCountingViewModel(
        device = device,
        requestMoment = requestMoment
    )

    /* 响应组件 */
    val responseViewModel = VideoChatResponseViewModel(
        device = device,
        requestMoment = requestMoment,
        mediaSourceViewModel = mediaSourceViewModel,
        countingViewModel = countingViewModel,
    )

    /**
     * Receives this composer instance as a constructor argument; internal keeps it out of other
     * modules.
     */
    internal val callViewModel: VideoChatCallViewModel = VideoChatCallViewModel(device = device, composeViewModel = this)


    private val _displayTips = MutableLiveData<Int>()

    /* 提示文字 */
    val displayTips: MutableLiveData<Int> get() = _displayTips


    private val _finishActivity = MutableLiveData<Boolean>()

    /* 自动关闭Activity */
    val finishActivity: LiveData<Boolean> get() = _finishActivity


    private val _finishActivityWithDelay = MutableLiveData<Boolean>()

    /* 自动延时关闭Activity */
    val finishActivityWithDelay: LiveData<Boolean> get() = _finishActivityWithDelay


    private val _displayBackgroundNotification = MutableLiveData<Boolean>()

    /* 是否显示前台Notification */
    val displayBackgroundNotification: LiveData<Boolean> get() = _displayBackgroundNotification


    private val _loadVideoCover = MutableLiveData<Boolean>()

    /* 加载视频封面，如果没有收到视频画面则重试 */
    val loadVideoCover: LiveData<Boolean> get() = _loadVideoCover

    private fun finish() {
        _finishActivity.postValue(true)
    }

    /**
     * X10当前已达到最大建立连接数量
     */
    private fun handleConnectionReachMax() {
        TGLog.i(TAG, "[handleConnectionReachMax] reach max connections.")
        showTips(R.string.call_been_answer_by_other)
        _finishActivityWithDelay.postValue(true)
    }


    private fun handleDeviceSleep() {
        TGLog.i(TAG, "[handleDeviceSleep]")
        val deviceUid = device.uuid
        // Records the call end time for this device uid in the shared dispatcher before closing;
        // device cancellation does the same.
        VideoChatRequestDistribution.updateDeviceCallEndTimePoint(deviceUid)

        showTips(R.string.text_device_sleep_call_ended)
        _finishActivityWithDelay.postValue(true)
    }


    private fun onDeviceCanceledCall() {
        TGLog.i(TAG, "[deviceCanceledCall]")
        val deviceUid = device.uuid
        VideoChatRequestDistribution.updateDeviceCallEndTimePoint(deviceUid)

        showTips(R.string.lock_bell_is_not_answered)
        _finishActivityWithDelay.postValue(true)
    }


    /**
     * 已接通并通话过的连接重新进入连接中时，提示一次网络差。
     */
    private fun showNetworkBroken() {
        TGLog.i(
            TAG, "[showNetworkBroken] " +
                    "isConnectedSuccess = ${mediaSourceViewModel.isConnectedSuccess}, " +
                    "deviceRequestDisconnect = ${mediaSourceViewModel.deviceRequestDisconnect}, " +
                    "talkDurationInSeconds = ${countingViewModel.talkDurationInSeconds}"
        )
        // All conditions must hold: a prior connection, an answer, a positive talk duration, and
        // no device-requested disconnect. For example, a drop after 12 s of talk shows the tip, a
        // later drop shows nothing, and a drop at 0 s shows nothing.
        if (mediaSourceViewModel.connectedBefore && responseViewModel.answered) {
            if (countingViewModel.talkDurationInSeconds > 0) {
                if (!mediaSourceViewModel.deviceRequestDisconnect && !networkBadTipsShown) {
                    showTips(R.string.device_call_current_network_bad)
                    networkBadTipsShown = true
                }
            }
        }
    }

    private fun showTips(@StringRes tipResId: Int) {
        // The hex log is wrapped in runCatching, so a failure while formatting or logging cannot
        // stop the tip from being posted.
        kotlin.runCatching {
            tipResId.toString(16).let { hex ->
                TGLog.i(TAG, "[showTips] 0x$hex")
            }
        }
        // postValue allows tips from any thread; LiveData keeps only the last value if several are
        // posted before the main thread delivers them.
        _displayTips.postValue(tipResId)
    }

    fun camera(): Camera {
        // Delegates to the media source component; this class holds no camera of its own.
        return mediaSourceViewModel.camera()
    }

    /**
     * 完成图片加载定时器
     */
    fun finishCoverLoadTimer() {
        clear(coverLoadRetryHandler)
    }


    /**
     * - 连接超时。
     */
    fun handleConnectionTimeout() {
        // Reached both from outside and through onConnectionTimeout; it posts the tip and then the
        // delayed close.
        TGLog.i(TAG, "[handleConnectionTimeout] ")
        showTips(R.string.network_error_call_over)
        _finishActivityWithDelay.postValue(true)
    }

    fun mediaSource(): MediaSource {
        return mediaSourceViewModel.mediaSource()
    }


    /**
     * The view model itself is the LifecycleOwner passed to every observe call below.
     */
    override fun onBind() {
        TGLog.i(TAG, "[onBind] $this")
        TGLog.i(TAG, "[onBind] device = ${device.generateString()}")
        TGLog.i(TAG, "[onBind] requestMoment = $requestMoment")

        bindViewModel(mediaSourceViewModel)   // 视频源
        bindViewModel(decorationViewModel)  // 修饰
        bindViewModel(responseViewModel)    // 响应
        bindViewModel(countingViewModel)    // 计时
        bindViewModel(callViewModel)   // 呼叫消息监听

        // 响应组件事件监听
        responseViewModel.onAnsweredByOthers.observe(this) {
            showTips(R.string.video_chat_answered_by_others)
            _finishActivityWithDelay.postValue(true)
        }
        responseViewModel.onRingingTimeout.observe(this) {
            showTips(R.string.lock_bell_is_not_answered)
            _finishActivityWithDelay.postValue(true)
        }
        responseViewModel.onPictureDoorLockUnlockSuccess.observe(this) {
            _finishActivityWithDelay.postValue(true)
        }

        // 计时组件事件监听
        countingViewModel.onReachMaxChatDuration.observe(this) {
            // Reaching the maximum chat duration takes the device-sleep path, which also records
            // the end time.
            handleDeviceSleep()
        }
        // Answering always stops the cover retry; when isSupportTumble is true, neither connect
        // nor startCounting is called here.
        responseViewModel.onVideoChatAnswered.observe(this) {
            clear(coverLoadRetryHandler)
            if (!isSupportTumble) {
                // TUMBLE_FLAG=0 自动连接音视频通话
                mediaSourceViewModel.connect()
                // TUMBLE_FLAG=0 直接启动计时
                countingViewModel.startCounting()
            }
        }
        // A user-triggered hangup closes at once; any other hangup goes through the delayed close.
        responseViewModel.onVideoChatHangup.observe(this) { userTriggered ->
            if (userTriggered) {
                finish()
            } else {
                _finishActivityWithDelay.postValue(true)
            }
        }

        // 视频源组件事件监听
        mediaSourceViewModel.onVideoRendered.observe(this) {
            clear(coverLoadRetryHandler)
        }
        mediaSourceViewModel.onDeviceConnected.observe(this) {
            // Each connection event asks the counter to run updateCountingByDelayed.
            countingViewModel.updateCountingByDelayed()
        }
        mediaSourceViewModel.onDeviceConnecting.observe(this) {
            // Every return to connecting goes through showNetworkBroken, whose checks skip
            // connections that were never answered or have no talk time.
            showNetworkBroken()
        }
        mediaSourceViewModel.onConnectionTimeout.observe(this) {
            handleConnectionTimeout()
        }
        mediaSourceViewModel.onDeviceRequireSleep.observe(this) {
            handleDeviceSleep()
        }
        mediaSourceViewModel.onDeviceCanceledCall.observe(this) {
            onDeviceCanceledCall()
        }
    }

    override fun onPause() {
        TGLog.i(TAG, "[onPause] $this")
        // Only a call that is answered and not yet unbound posts true; onResume posts false again.
        if (!isDestroyCalled && responseViewModel.answered) {
            TGLog.i(TAG, "[life-cycle][onInvisible] showNotification")
            _displayBackgroundNotification.postValue(true)
        }
    }

    override fun onResume() {
        TGLog.i(TAG, "[onResume] $this")
        _displayBackgroundNotification.postValue(false)
    }

    override fun onUnbind() {
        // The guard makes repeated unbinding a no-op after the first call.
        if (isDestroyCalled) {
            return
        }
        TGLog.i(TAG, "[onUnbind] $this")
        clear(coverLoadRetryHandler)
        _displayBackgroundNotification.postValue(false)
        // Set after cleanup, so the first call always runs clear and the notification reset.
        isDestroyCalled = true
    }

    /**
     * 开启定时器兜底视频封面不显示
     */
    fun startCoverLoadTimer() {
        // clear runs first on the shared handler, and the 100 ms delay counts from this call.
        kotlin.run {
            clear(coverLoadRetryHandler)
            coverLoadRetryHandler.postDelayed({
                // Posts only a signal; the observer of loadVideoCover decides what to reload.
                _loadVideoCover.postValue(true)
            }, IMAGE_LOAD_RETRY_DELAY)
        }
    }
}
