/*
 * Manages the camera-backed media source for a video chat call and publishes its connection, call
 * and video events as LiveData for the UI. onBind builds the CameraMediaSource and attaches a
 * time-limited reconnection strategy, a connection and command listener, and a call-state
 * consumer; connect() must follow, because it uses that source. Connection updates are handled
 * only after connect() and before onUnbind: a connected state turns on media receiving once, while
 * a cancel, a hang-up or a disconnect request turns reconnection off. onPause and onResume stop
 * and restart the mini stream on dual-camera devices.
 */
package com.brirolin.feature.video.call.chat.vm

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brirolin.feature.media.play.render.MediaPlayRenderListener
import com.brirolin.feature.media.play.render.MediaPlayTimestampListener
import com.brirolin.feature.media.source.api.MediaSource
import com.brirolin.feature.media.source.api.MediaSourceDataListener
import com.brirolin.feature.media.source.impl.CameraMediaSource
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.brirolin.module.camera.reconnection.LimitTimeReconnectionStrategy
import com.brirolin.module.camera.reconnection.ReconnectionStrategy
import com.brirolin.module.device.feature.DeviceInteraction
import com.tg.app.camera.Camera
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.DeviceTypeHelper
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.OnICameraListener

class VideoChatMediaSourceViewModel(private val device: DeviceItem) : LifecycleViewModel() {
    /**
     * Assigned only in initMediaSource, so calling camera(), connect(), mediaSource(),
     * pauseVideo() or resumeVideo() before onBind throws UninitializedPropertyAccessException.
     */
    private lateinit var cameraMediaSource: CameraMediaSource

    private companion object {
        private const val TAG = "_VideoChat_MediaSourceViewModel_"
        /**
         * 20 * 1000 = 20000, the limit handed to LimitTimeReconnectionStrategy in initMediaSource.
         */
        private const val MAX_CONNECTION_RETRY_TIMEOUT = 20 * 1000L
        /**
         * Both call-state values lead to onDeviceCanceledCall; any other value is only logged.
         */
        private const val CALLSTATE_CANCELLED = 3
        private const val CALLSTATE_HANGUP = 4

        @Deprecated("")
        const val TAKE_ACTION_ON_DATA_RECEIVE_TIMEOUT = false
    }

    /**
     * Kept in a field so that onUnbind removes the same instance that initMediaSource added.
     */
    private lateinit var onICameraListener: OnICameraListener
    private lateinit var onDeviceUpdateCallState : Consumer<Int>
    /**
     * Set by onUnbind; a second onUnbind returns early, and later connection updates are dropped.
     */
    private var isDestroyCalled = false

    /**
     * Set by connect() and never cleared; connection updates that arrive before it are ignored.
     */
    private var isDeviceConnecting = false

    // 状态：是否调用传输视频音频的命令过，默认没有
    private var mediaTransportEnabled = false

    /**
     * init may clear the audio and talkback flags; enableMediaTransport reads the two transport
     * flags when the first connection succeeds.
     */
    var deviceSupportVideoTransport = true
    var deviceSupportAudioTransport = true
    var deviceSupportTalkback = true

    // 状态：设备视频传输是否持久存在，默认为true
    var videoTransportPersistent = true

    /**
     * Becomes true only on the first rendered frame; it gates player switching and lets a later
     * connection report video ready at once.
     */
    var videoRendered = false

    /**
     * Set on cancel, hang-up or disconnect request, and never reset here.
     */
    var deviceRequestDisconnect = false

    // 是不是连接成功过（是否真的连通）
    var connectedBefore = false

    // varieble: 是否是双目相机
    var deviceDualCamera = false

    // varieble: 是否启动了小窗模式
    private var isMiniStarted = false

    // / 播放时间戳回调
    val mediaPlayTimestampListener: MediaPlayTimestampListener =
        MediaPlayTimestampListener {
            // postValue can be called off the main thread; several posts made before the main
            // thread runs are merged into one delivery.
            _onVideoPlayUpdated.postValue(true)
        }

    // 数据回调
    val mediaSourceDataListener: MediaSourceDataListener = object : MediaSourceDataListener {
        override fun onReceiveVideoFrames(frames: AVFrames?) {
            if (frames != null) {
                // Publishes the byte length of each video frame's data, not its pixel size.
                _onVideoSize.postValue(frames.data.size)
            }
        }

        override fun onReceiveAudioFrames(frames: AVFrames?) {
        }
    }

    val mediaRenderListener = object : MediaPlayRenderListener {
        override fun onVideoFirstFrameRendered() {
            TGLog.i(TAG, "[onVideoFirstFrameRendered] ")
            videoRendered = true
            _onVideoRendered.postValue(true)
        }

        override fun onVideoSizeChanged(width: Int, height: Int, rotate: Boolean) {
        }

        override fun onVideoPlayStateChanged(isPlaying: Boolean) {
        }
    }

    private val _onDeviceRequireSleep = MutableLiveData<Boolean>()

    val onDeviceRequireSleep: LiveData<Boolean> = _onDeviceRequireSleep

    private val _onConnectionTimeout = MutableLiveData<Boolean>()

    val onConnectionTimeout: LiveData<Boolean> = _onConnectionTimeout

    private val _onVideoRendered = MutableLiveData<Boolean>()

    val onVideoRendered: LiveData<Boolean> = _onVideoRendered

    private val _onVideoSize = MutableLiveData<Int>()

    val onVideoSize: LiveData<Int> = _onVideoSize

    private val _onVideoPlayUpdated = MutableLiveData<Boolean>()

    val onVideoPlayUpdated: LiveData<Boolean> = _onVideoPlayUpdated

    private val _onDeviceConnected = MutableLiveData<Boolean>()

    val onDeviceConnected : LiveData<Boolean> = _onDeviceConnected

    private val _onDeviceConnecting = MutableLiveData<Boolean>()

    val onDeviceConnecting : LiveData<Boolean> = _onDeviceConnecting

    // / 设备发来的命令数据通知
    private val _onReceiveDeviceCommand = MutableLiveData<Pair<Int, ByteArray>>()

    val onReceiveDeviceCommand: LiveData<Pair<Int, ByteArray>> = _onReceiveDeviceCommand

    private val _onDeviceCanceledCall = MutableLiveData<Boolean>()

    val onDeviceCanceledCall : MutableLiveData<Boolean> = _onDeviceCanceledCall

    // 设备连接成功了没有
    var isConnectedSuccess = false

    /**
     * Index of the selected player view, starting at 0; it changes only through onPlayerViewClick.
     */
    private val _selectedPlayerIndex = MutableLiveData(0)

    val selectedPlayerIndex = _selectedPlayerIndex

    /**
     * Example: an only-picture device ends with audio, talkback and persistent video all false,
     * while video transport stays true.
     */
    init {
        if (DeviceItemHelper.onlyPicture(device.attrs)) {
            TGLog.i(TAG, "[init] device supports only picture")
            deviceSupportAudioTransport = false
            deviceSupportTalkback = false
            videoTransportPersistent = false
        }

        if (DeviceItemHelper.onlyAudioAndPicture(device.attrs)) {
            TGLog.i(TAG, "[init] device supports only picture and audio")
            deviceSupportTalkback = false
            videoTransportPersistent = false
        }

        // Either marker, the channel category or the composed multi-channel ability, switches on
        // mini-stream handling.
        if (DeviceTypeHelper.isContains(device.attrs, "category", "ipc-2ch")
            || DeviceTypeHelper.isContains(device.abilities, "MultiChannels", "2-composed")) {
            deviceDualCamera = true
        }
    }

    /**
     * Runs on every connected state, but the flag makes it act once per view model, so a
     * reconnection does not send the enable commands again.
     */
    private fun enableMediaTransport() {
        if (mediaTransportEnabled) return

        // 建立连接后，默认传输媒体流，与播放器是否准备就绪无关
        if (deviceSupportVideoTransport) {
            enableVideoReceive()
        }
        if (deviceSupportAudioTransport) {
            cameraMediaSource.cameraLiveControl().enableAudioReceive()
        }
        mediaTransportEnabled = true
    }

    /**
     * On dual-camera devices it also starts the mini stream and sets isMiniStarted, so that
     * onPause knows to stop it.
     */
    private fun enableVideoReceive() {
        cameraMediaSource.cameraLiveControl().enableVideoReceive()
        if (deviceDualCamera) {
            isMiniStarted = true
            cameraMediaSource.cameraInteraction().camera().startShowMini()
            cameraMediaSource.cameraInteraction().camera().let { CameraCMDHelper(it) }.setStreamCtrlCMD(1, 1)
        }
    }

    /**
     * The mode and quality are set before the source is stored, and the strategy and listeners are
     * attached here so they exist before connect() starts a connection.
     */
    private fun initMediaSource() {
        // 在此导入实例
        val mediaSource = CameraMediaSource(DeviceItem.createBasicDevice(device))
        // 指定MediaSource模式
        mediaSource.setSourceMode(1)
        mediaSource.cameraLiveControl().setStreamQuality(1)

        this.cameraMediaSource = mediaSource

        // 重连策略
        val reconnectionStrategy = LimitTimeReconnectionStrategy(MAX_CONNECTION_RETRY_TIMEOUT)
        // These callbacks may come from a non-main thread, so both use postValue.
        reconnectionStrategy.setCallback(object : ReconnectionStrategy.Callback {
            override fun onNoMoreRetry() {
                TGLog.i(TAG, "[ReconnectionStrategy][onNoMoreRetry] ")
                _onConnectionTimeout.postValue(true)
            }

            override fun onRetry() {
                TGLog.i(TAG, "[ReconnectionStrategy][onRetry] ")
                _onDeviceConnecting.postValue(true)
            }
        })
        cameraMediaSource.cameraInteraction().setReconnectionStrategy(reconnectionStrategy)
        TGLog.i(TAG, "[initMediaSource] reconnectionStrategy = $reconnectionStrategy")

        // 不使用新版MediaSource内部传输媒体数据逻辑，由具体业务类使用媒体数据的请求、接收、销毁逻辑
        cameraMediaSource.cameraInteraction().setTransportMedia(false)

        onICameraListener = object : OnICameraListener {
            @Deprecated("Deprecated in Java")
            override fun receiveIOCtrlData(cameraType: Int, data: ByteArray) {
                // Each command is set on the main thread by its own post, so commands that arrive
                // in a burst all reach the observers.
                Handler(Looper.getMainLooper()).post { _onReceiveDeviceCommand.value = Pair(cameraType, data) }
            }

            @Deprecated("Deprecated in Java")
            override fun receiveUpdateConnectStates(state: Int) {
                // Drops updates after onUnbind, when the listener may still be running.
                if (isDestroyCalled) {
                    return
                }
                if (!isDeviceConnecting) {
                    return
                }

                // 2：已连接；20：设备要求断开
                when (state) {
                    2 -> {
                        onCameraConnected()
                    }

                    20 -> {
                        onDeviceRequireDisconnect()
                    }

                    else -> {
                        // Any other state marks the link as down, so onResume will not restart the
                        // mini stream.
                        isConnectedSuccess = false
                    }
                }
            }
        }
        cameraMediaSource.cameraInteraction().addOnICameraListeners(onICameraListener)

        // A cancelled call and a hung-up call are handled the same way.
        onDeviceUpdateCallState = Consumer { t ->
            TGLog.i(TAG, "呼叫状态 $t")
            if (t == CALLSTATE_CANCELLED) {
                onDeviceCanceledCall()
            } else if (t == CALLSTATE_HANGUP) {
                onDeviceCanceledCall()
            }

        }
        // Cleared to null in onUnbind, so call-state changes stop reaching this view model.
        cameraMediaSource.cameraInteraction().camera().onDeviceUpdateCallState = onDeviceUpdateCallState
    }

    /**
     * Example: on a reconnection after the first frame has been rendered, videoRendered is already
     * true and onVideoRendered fires at once. enableMediaTransport does nothing after its first
     * run.
     */
    private fun onCameraConnected() {
        TGLog.i(TAG, "[onCameraConnected]")

        _onDeviceConnected.postValue(true)

        // 已渲染过或视频非持续传输时，直接通知视频已就绪
        if (videoRendered || !videoTransportPersistent) {
            _onVideoRendered.postValue(true)
        }
        enableMediaTransport()
        isConnectedSuccess = true
        connectedBefore = true
        // Asks for the device's feature list on each successful connection, including
        // reconnections.
        DeviceInteraction.create(camera()).getFeatureList()
    }

    private fun onDeviceCanceledCall() {
        TGLog.i(TAG, "[onDeviceCanceledCall] ")
        deviceRequestDisconnect = true
        // Turning reconnection off keeps the strategy from retrying a call the device has ended.
        cameraMediaSource.cameraInteraction().reconnectionStrategy().setEnable(false)
        _onDeviceCanceledCall.postValue(true)
    }

    private fun onDeviceRequireDisconnect() {
        TGLog.i(TAG, "[onDeviceRequireDisconnect] ")
        deviceRequestDisconnect = true
        cameraMediaSource.cameraInteraction().reconnectionStrategy().setEnable(false)
        _onDeviceRequireSleep.postValue(true)
    }

    fun camera(): Camera {
        return cameraMediaSource.cameraInteraction().camera()
    }

    /**
     * The flag is set before connecting so that a state reported during the connect call is not
     * dropped.
     */
    fun connect() {
        TGLog.i(TAG, "[connect] ")
        isDeviceConnecting = true
        cameraMediaSource.cameraInteraction().connect()
        _onDeviceConnecting.postValue(true)
    }

    fun mediaSource(): MediaSource {
        return cameraMediaSource
    }

    /**
     * Creates the media source, so it must run before any method that uses cameraMediaSource.
     */
    override fun onBind() {
        TGLog.i(TAG, "[onBind] $this")
        TGLog.i(TAG, "[onBind] ———— device = ${device.generateString()}")
        TGLog.i(TAG, "[onBind] ———— deviceSupportVideoTransport = $deviceSupportVideoTransport")
        TGLog.i(TAG, "[onBind] ———— deviceSupportAudioTransport = $deviceSupportAudioTransport")
        TGLog.i(TAG, "[onBind] ———— deviceSupportTalkback = $deviceSupportTalkback")
        TGLog.i(TAG, "[onBind] ———— videoTransportPersistent = $videoTransportPersistent")
        initMediaSource()
    }

    override fun onPause() {
        TGLog.i(TAG, "[onPause] $this")
        // The mini stream is stopped only if it was started and the camera is still connected.
        // Otherwise isMiniStarted stays true.
        if (deviceDualCamera && isMiniStarted) {
            if (cameraMediaSource.cameraInteraction().camera().isConnected) {
                TGLog.i(TAG, "[onResume] stopShowMini")
                isMiniStarted = false
                cameraMediaSource.cameraInteraction().camera().stopShowMini()
            }
        }
    }

    fun onPlayerViewClick(index: Int) {
        // Clicks are ignored on single-camera devices and before the first frame has rendered; the
        // same index is not posted again.
        if (deviceDualCamera && videoRendered) {
            if (_selectedPlayerIndex.value != index) {
                _selectedPlayerIndex.postValue(index)
            }
        }
    }

    override fun onResume() {
        TGLog.i(TAG, "[onResume] $this")
        // Restarts the mini stream only after a successful connection and while the camera still
        // reports that it is connected.
        if (deviceDualCamera && isConnectedSuccess) {
            if (cameraMediaSource.cameraInteraction().camera().isConnected) {
                TGLog.i(TAG, "[onResume] startShowMini")
                isMiniStarted = true
                cameraMediaSource.cameraInteraction().camera().startShowMini()
            }
        }
    }

    override fun onUnbind() {
        if (isDestroyCalled) {
            return
        }
        TGLog.i(TAG, "[onUnbind] $this")

        // Reconnection is turned off before the listeners are removed, so no retry starts once
        // nothing is handling the updates.
        cameraMediaSource.cameraInteraction().reconnectionStrategy().setEnable(false)

        cameraMediaSource.cameraInteraction().removeOnICameraListeners(onICameraListener)
        cameraMediaSource.cameraInteraction().camera().onDeviceUpdateCallState = null
        isDestroyCalled = true
    }

    fun pauseVideo() {
        // Delegates to the media source; it needs onBind to have run first.
        cameraMediaSource.pause()
    }

    fun resumeVideo() {
        cameraMediaSource.resume()
    }
}
