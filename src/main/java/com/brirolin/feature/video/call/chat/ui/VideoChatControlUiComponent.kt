/*
 * Connects a device video-chat screen's call controls to its view model and to local camera and
 * microphone capture that is sent to the device. Button clicks are forwarded to the view model,
 * and LiveData observers for call, definition, PTZ and toast state drive the views and dialogs.
 * When mediaSourceViewModel reports the device connected, a lazily built DeviceFacade connects;
 * its status consumer passes each status to the view model and, on SUCCESS, rebuilds the
 * MediaCaptor. Each CallState emission goes through setupCall, which rebuilds the captor when the
 * camera id changes and routes start requests through a one-at-a-time permission queue.
 * pauseMediaCapture and resumeMediaCapture snapshot and restore capture, and onComponentUnbind
 * disconnects the facade and stops capture.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import androidx.core.view.isVisible
import com.tg.app.camera.CameraHelper
import com.welveto.custom.R
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zaldefen.view.PtzView
import com.brirolin.ai.iot.core.media.capture.video.CameraId
import com.brirolin.ai.iot.core.media.capture.video.CaptureObserver
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.device.talk.Transform
import com.brirolin.core.media.captor.MediaCaptor
import com.brirolin.core.media.render.AudioMode
import com.brirolin.feature.video.call.chat.startCaptureAudioIfNeed
import com.brirolin.feature.video.call.chat.startCaptureVideoIfNeed
import com.brirolin.feature.video.call.chat.stopCaptureAudioIfNeed
import com.brirolin.feature.video.call.chat.stopCaptureVideoIfNeed
import com.brirolin.feature.video.call.chat.ui.dialog.DefinitionBottomDialogFragment
import com.brirolin.feature.video.call.chat.ui.dialog.PtzBottomDialog
import com.brirolin.feature.video.call.chat.ui.dialog.SoundBottomDialog
import com.brirolin.feature.video.call.chat.vm.CallState
import com.brirolin.feature.video.call.chat.vm.DeviceCallState
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.brirolin.soundtouch.SoundTouchMgr
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper

/**
 * requestMoment equal to -1L hides the ringing layout at bind time; isSupportTumble swaps the
 * ringing and answered bars for the tumble bar; extraMap is only passed unchanged to
 * openMessagePlay.
 */
class VideoChatControlUiComponent(
    private val activity: Activity,
    private val device: DeviceItem,
    private val requestMoment: Long,
    private val binding: BrirolinActivityDeviceCallBinding,
    private val vm: VideoChatComposeViewModel,
    private val isSupportTumble: Boolean,
    private val extraMap: String
) : LifecycleUiComponent(activity) {
    /**
     * Built on first use, when the definition state first asks for the dialog to show; the picked
     * row's position goes to setDefinitionSelectClick, and any disappearance of the dialog is
     * reported through definitionDialogDismiss.
     */
    private val definitionDialog by lazy {
        DefinitionBottomDialogFragment { _, _, position ->
            vm.callViewModel.setDefinitionSelectClick(position)
        }.also {
            it.setOnDisappear {
                vm.callViewModel.definitionDialogDismiss()
            }
        }
    }
    /**
     * Besides offering the voice choice, this dialog holds it: myTransform reads isOriginalVoice
     * on every PCM buffer, so the first captured audio also creates the dialog; starting at true
     * passes audio through unchanged until male voice is picked.
     */
    private val soundSelectDialog by lazy {
        SoundBottomDialog {
            clickSoundSelectDialog(it)
        }.apply {
            isOriginalVoice = true
        }
    }
    /**
     * Every PTZ callback first checks the connection (with an offline toast) so no command goes to
     * a disconnected camera; all three use the current playerChannel, and onStopCmd sends command
     * code 0 through the same long-command call.
     */
    private val ptzDialog by lazy {
        PtzBottomDialog().apply {
            onPtzControlTouchListener = object : PtzView.OnPtzControlTouchListener {
                override fun onLongCmd(cmd: Int) {
                    if (!checkDeviceConnect()) {
                        return
                    }
                    camera.sendPTZCMD(cmd, playerChannel)
                }

                override fun onShortCmd(cmd: Int) {
                    if (!checkDeviceConnect()) {
                        return
                    }
                    camera.sendPTZCMDShort(cmd, playerChannel)
                }

                override fun onStopCmd() {
                    if (!checkDeviceConnect()) {
                        return
                    }
                    camera.sendPTZCMD(0, playerChannel)
                }
            }
            setOnDisappear {
                vm.callViewModel.ptzCloseClick()
            }
        }
    }
    /**
     * Camera object taken from the view model on first use; cmdHelper wraps this same instance for
     * stream-definition commands.
     */
    private val camera by lazy {
        vm.camera()
    }
    private val cmdHelper by lazy {
        CameraCMDHelper(camera)
    }
    /**
     * A single stable instance is required because deviceDisconnect unregisters by passing this
     * same object; a new lambda each time would stay registered.
     */
    private val deviceFacadeConnectStatusConsumer by lazy {
        Consumer<ConnectStatus> {
            vm.callViewModel.deviceConnectStatus(it)
            if (it.status == Status.SUCCESS) {
                recoverMediaCaptorBecauseConnected()
            }
        }
    }
    /**
     * Creating the facade also registers the status consumer, so the first access (a connection
     * check or connect) starts status delivery.
     */
    private val deviceFacade by lazy {
        DeviceFacade(device.uuid).apply {
            // 设备连接状态监听
            observeConnectStatus(deviceFacadeConnectStatusConsumer)
        }
    }

    /**
     * Null until setupCall runs while connected; it is replaced, after stopping the old one, on
     * camera id change, on each successful reconnect and on resume.
     */
    private var mediaCaptor: MediaCaptor? = null
    /**
     * Last configuration used to start video; recoverMediaCaptorBecauseConnected and
     * resumeMediaCapture reuse it so restored video keeps its former size and codec settings.
     */
    private var mVideoCaptureConfigure: VideoCaptureConfigure? = null
    /**
     * Starts null, so the first setupCall whose state carries a non-null camera id counts as a
     * camera change and builds the captor.
     */
    private var mCurrentCameraId: CameraId? = null

    /**
     * Defaults applied by createCameraConfig; for AVC all three are overwritten with -1.
     */
    private val mFrameRate = 15
    private val mBitrate = 512
    private val mKeyFrameIntervalSec = 50

    /**
     * Also set to true when a SUCCESS status arrives before any captor exists, so audio restore is
     * then allowed on the next successful connect.
     */
    private var reconnectCommand = false

    /**
     * FIFO of pending capture starts; isProcessingPermissionRequest is true while a system
     * permission request is open, so only one request is active at a time.
     */
    private var permissionRequestQueue = mutableListOf<PermissionRequest>()
    private var isProcessingPermissionRequest = false

    /**
     * The same instance is handed to every audio captor created here, so the voice choice survives
     * captor rebuilds; each buffer is either output as is or passed through SoundTouchMgr with a
     * fixed -5f argument before output.
     */
    private var myTransform = object: Transform() {
        override fun emit(pcmDataInput: ByteArray) {
            if (soundSelectDialog.isOriginalVoice) {
                super.output(pcmDataInput)
            } else {
                super.output(SoundTouchMgr.getInstance().transform(-5f, pcmDataInput))
            }
        }
    }

    /**
     * Reads the facade's live connection flag; callers driven by state changes pass false to stay
     * silent, while user PTZ actions keep the toast.
     */
    private fun checkDeviceConnect(showToast: Boolean = true): Boolean {
        val connected = deviceFacade.connected()
        if (showToast && !connected) {
            ToastUtils.showShort(R.string.live_offline)
        }
        return connected
    }

    /**
     * Male and original voice change the flag read by myTransform and the label under the sound
     * button; cancel closes the dialog and leaves the current choice untouched.
     */
    private fun clickSoundSelectDialog(view: View) {
        when (view.id) {
            com.brirolin.module.device.call.R.id.male_voice -> {
                soundSelectDialog.isOriginalVoice = false
                soundSelectDialog.dismiss()
                binding.bottomRingingSelectSoundTv.setText(R.string.male_voice)
            }

            com.brirolin.module.device.call.R.id.original_voice -> {
                soundSelectDialog.isOriginalVoice = true
                soundSelectDialog.dismiss()
                binding.bottomRingingSelectSoundTv.setText(R.string.original_voice)
            }

            com.brirolin.module.device.call.R.id.voice_cancel -> {
                soundSelectDialog.dismiss()
            }
        }
    }

    /**
     * Camera id and capture size come from the call state. For a codec other than AVC the result
     * is 15 frame rate, 512 bitrate and 50 key-frame interval; for AVC all three become -1.
     */
    private fun createCameraConfig(state: CallState): VideoCaptureConfigure {
        val configure = VideoCaptureConfigure(state.cameraId, state.captureWidth, state.captureHeight)
        configure.frameRate = mFrameRate
        configure.bitrate = mBitrate
        configure.keyFrameIntervalSec = mKeyFrameIntervalSec
        if (state.codecType == CodecType.AVC) {
            configure.frameRate = -1
            configure.bitrate = -1
            configure.keyFrameIntervalSec = -1
        }
        return configure
    }

    /**
     * Builds a captor tied to deviceFacade and this application context. Preview attachment is
     * posted to the container, and video errors, first-frame size and audio status are forwarded
     * to callViewModel. Callers other than the fallback in setupCall also set the audio sample
     * rate.
     */
    private fun createMediaCaptor(type: CodecType): MediaCaptor {
        TGLog.i(TAG, "[createMediaCaptor] Creating MediaCaptor with codecType: $type")
        return MediaCaptor(deviceFacade, context.applicationContext, type).apply captor@{
            TGLog.i(TAG, "[createMediaCaptor] MediaCaptor created, setting up video captor")
            videoCaptor.apply {
                setMirrorOnFront(true)
                attachPreviewToContainer(this@captor)
                setVideoCaptureListener(object : CaptureObserver {
                    override fun onError(errorCode: Int, errorMessage: String) {
                        TGLog.e(TAG, "[onError] Video capture error, code=$errorCode, message=$errorMessage")
                        vm.callViewModel.videoCaptorError(errorCode, errorMessage)
                    }

                    override fun onInitialFramePrepared(videoSize: Pair<Int, Int>) {
                        TGLog.i(TAG, "[onInitialFramePrepared] Video frame prepared with size: $videoSize")
                        TGLog.i(TAG, "[onInitialFramePrepared] Container info - width: ${binding.cameraContainer.width}, height: ${binding.cameraContainer.height}, childCount: ${binding.cameraContainer.childCount}")
                        vm.callViewModel.videoCaptorInitialPrepared(videoSize)
                        // Send the answer-to-call command once the first frame is prepared
                        TGLog.i(TAG, "[recoverMediaCaptorBecauseConnected] onInitialFramePrepared send 2")
                        // Runs each time the video captor reports its first prepared frame; a
                        // failure while sending the command is only logged so the capture callback
                        // keeps running.
                        try {
                            vm.camera().sendIOCtrl(CameraHelper.TCI_CMD_ANSWERTOCALL, AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(2))
                        } catch (e: Exception) {
                            TGLog.e(TAG, "[recoverMediaCaptorBecauseConnected] onInitialFramePrepared send error = ${e.message}")
                        }
                    }

                    override fun onPrepared(videoFrame: VideoFrame) {
                        TGLog.i(TAG, "[onPrepared] Video frame received: $videoFrame, videoCapturing=${mediaCaptor?.videoCapturing}")
                        TGLog.i(TAG, "[onPrepared] Container info - width: ${binding.cameraContainer.width}, height: ${binding.cameraContainer.height}, childCount: ${binding.cameraContainer.childCount}")
                    }
                })
            }
            // Communication audio mode is set before capture starts, and every status change goes
            // to voiceCaptorStatus so the view model tracks microphone state.
            audioCaptor.apply {
                setMode(AudioMode.MODE_IN_COMMUNICATION)
                observeStatus {
                    vm.callViewModel.voiceCaptorStatus(it)
                }
                setTransform(myTransform)
            }
        }
    }

    /**
     * Posting delays attachment until after the container's pending layout. With a measured size,
     * old children are removed so only one preview is shown. With zero size, one further post
     * tries again and attaches at whatever size is then set; if a view is already present it is
     * left alone, and there is no third attempt.
     */
    private fun attachPreviewToContainer(captor: MediaCaptor) {
        val container = binding.cameraContainer
        TGLog.i(TAG, "[attachPreviewToContainer] Requesting preview attachment")
        container.post {
            try {
                if (container.width > 0 && container.height > 0) {
                    TGLog.i(TAG, "[attachPreviewToContainer] Container ready - width: ${container.width}, height: ${container.height}")
                    if (container.childCount > 0) {
                        container.removeAllViews()
                    }
                    captor.videoCaptor.attachPreview(container, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).also {
                        it.gravity = Gravity.CENTER
                    })
                    container.bringToFront()
                    TGLog.i(TAG, "[attachPreviewToContainer] Attached successfully, childCount: ${container.childCount}")
                } else {
                    TGLog.i(TAG, "[attachPreviewToContainer] Container size 0, scheduling retry")
                    container.post {
                        if (container.childCount == 0) {
                            TGLog.i(TAG, "[attachPreviewToContainer] Retry attaching - width: ${container.width}, height: ${container.height}")
                            captor.videoCaptor.attachPreview(container, FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            ).also {
                                it.gravity = Gravity.CENTER
                            })
                            container.bringToFront()
                            TGLog.i(TAG, "[attachPreviewToContainer] Retry attached successfully, childCount: ${container.childCount}")
                        }
                    }
                }
            } catch (e: Exception) {
                TGLog.e(TAG, "[attachPreviewToContainer] Error: ${e.message}")
            }
        }
    }

    /**
     * Channel for PTZ commands from the app module's switch-camera parameter; any negative value
     * maps to 0, so -1 gives 0 and 2 stays 2.
     */
    private val playerChannel: Int
        get() {
            val channel = TGBusiness.getAppModule().getSwitchCameraParam(device)
            if (channel < 0) {
                return 0
            }
            return channel.toInt()
        }

    /**
     * Adding then processing means a request starts at once when idle and otherwise waits until
     * the open one finishes.
     */
    private fun enqueuePermissionRequest(request: PermissionRequest) {
        permissionRequestQueue.add(request)
        processNextPermissionRequest()
    }

    /**
     * Unregistering the consumer keeps later statuses from calling
     * recoverMediaCaptorBecauseConnected after the component is gone.
     */
    private fun deviceDisconnect() {
        deviceFacade.disconnect()
        deviceFacade.unObserveConnectStatus(deviceFacadeConnectStatusConsumer)
    }

    /**
     * Rebuilds the captor after a successful connect so capture runs on the new session. With no
     * captor yet it only sets the flag for later reconnects; with no call state value it does
     * nothing at all.
     */
    private fun recoverMediaCaptorBecauseConnected() {
        if (mediaCaptor == null) {
            reconnectCommand = true
            return
        }
        // Flags and config are read before releaseMediaCaptor, because stopping capture clears
        // videoCapturing and audioCapturing and the restore would then see nothing to restore.
        val videoCapturing = mediaCaptor?.videoCapturing == true
        val audioCapturing = mediaCaptor?.audioCapturing == true
        val previousConfigure = mVideoCaptureConfigure
        val callState = vm.callViewModel.getCallState().value ?: return

        TGLog.i(TAG, "[recoverMediaCaptorBecauseConnected] Recreating captor. Video: $videoCapturing, Audio: $audioCapturing, Config: $previousConfigure")

        // Stops capture on the old captor only; the reference is then overwritten by the new
        // captor.
        releaseMediaCaptor()

        // Clear preview before recreating mediaCaptor
        binding.cameraContainer.removeAllViews()

        mediaCaptor = createMediaCaptor(callState.codecType).apply {
            audioCaptor?.sampleRate = TGBusiness.getAppModule().getAudioFmtSample(device.uuid)
        }

        // Video restarts with the previous configuration rather than one built from the current
        // state, so a camera or size change made while disconnected is applied by the next
        // setupCall.
        if (videoCapturing && previousConfigure != null) {
            TGLog.i(TAG, "[recoverMediaCaptorBecauseConnected] Restoring video...")
            mediaCaptor?.startCaptureVideoIfNeed(previousConfigure)
            setVideoStateUi(callState)
        }

        // reconnectCommand starts false and is set true once the first successful connect has
        // been handled, so the first successful connect never restarts audio. Only later
        // reconnects restore it, and only if audio was capturing.
        if (audioCapturing && reconnectCommand) {
            TGLog.i(TAG, "[recoverMediaCaptorBecauseConnected] Restoring audio...")
            mediaCaptor?.startCaptureAudioIfNeed()
        }

        reconnectCommand = true
    }

    private fun releaseMediaCaptor() {
        TGLog.d(TAG, "[releaseMediaCaptor] ")
        mediaCaptor?.stopCaptureVideoIfNeed()
        mediaCaptor?.stopCaptureAudioIfNeed()
    }

    /**
     * Each outcome clears the busy flag and moves to the next queued request; a denial is reported
     * to the view model and capture is not started.
     */
    private fun requestAudioPermission() {
        XXPermissions.with(activity)
            .permission("android.permission.RECORD_AUDIO")
            .request(object : OnPermissionCallback {
                override fun onDenied(
                    permissions: MutableList<String>,
                    doNotAskAgain: Boolean
                ) {
                    TGLog.i(TAG, "[requestAudioPermission] onDenied")
                    vm.callViewModel.voiceCaptorPermissionDenied()
                    isProcessingPermissionRequest = false
                    processNextPermissionRequest()
                }

                override fun onGranted(
                    permissions: MutableList<String>,
                    doNotAskAgain: Boolean
                ) {
                    TGLog.i(TAG, "[requestAudioPermission] onGranted")
                    setCaptureVoiceStarted()
                    isProcessingPermissionRequest = false
                    processNextPermissionRequest()
                }
            })
    }

    /**
     * The call state is the one captured when the request was queued, so a grant starts video with
     * that state even if newer states arrived during the prompt.
     */
    private fun requestVideoPermission(state: CallState) {
        XXPermissions.with(activity)
            .permission("android.permission.CAMERA")
            .request(object : OnPermissionCallback {
                override fun onDenied(
                    permissions: MutableList<String>,
                    doNotAskAgain: Boolean
                ) {
                    TGLog.i(TAG, "[requestVideoPermission] onDenied")
                    vm.callViewModel.videoCaptorPermissionDenied()
                    isProcessingPermissionRequest = false
                    processNextPermissionRequest()
                }

                override fun onGranted(
                    permissions: MutableList<String>,
                    doNotAskAgain: Boolean
                ) {
                    TGLog.i(TAG, "[requestVideoPermission] onGranted")
                    setCaptureVideoStarted(state)
                    isProcessingPermissionRequest = false
                    processNextPermissionRequest()
                }
            })
    }

    /**
     * The config is stored before starting so recover and resume can reuse it; if no captor
     * exists, capture is not started but the video UI still follows the state.
     */
    private fun setCaptureVideoStarted(state: CallState) {
        TGLog.i(TAG, "[setCaptureVideoStarted] Starting video capture with state: $state")
        mVideoCaptureConfigure = createCameraConfig(state)
        TGLog.i(TAG, "[setCaptureVideoStarted] Video config created: $mVideoCaptureConfigure")
        TGLog.i(TAG, "[setCaptureVideoStarted] MediaCaptor exists: ${mediaCaptor != null}")
        mediaCaptor?.startCaptureVideoIfNeed(mVideoCaptureConfigure!!)
        TGLog.i(TAG, "[setCaptureVideoStarted] Video capturing started: ${mediaCaptor?.videoCapturing}")
        setVideoStateUi(state)
        TGLog.e(TAG, "视频采集启动")
    }

    /**
     * Stop is a no-op when nothing is capturing; the UI is updated either way so the button shows
     * the off state.
     */
    private fun setCaptureVideoStopped(state: CallState) {
        mediaCaptor?.stopCaptureVideoIfNeed()
        setVideoStateUi(state)
        TGLog.e(TAG, "视频采集停止")
    }

    private fun setCaptureVoiceStarted() {
        mediaCaptor?.startCaptureAudioIfNeed()
        setVoiceStateUi(DeviceCallState.Started)
        TGLog.e(TAG, "音频采集启动")
    }

    private fun setCaptureVoiceStopped() {
        mediaCaptor?.stopCaptureAudioIfNeed()
        setVoiceStateUi(DeviceCallState.Stopped)
        TGLog.e(TAG, "音频采集停止")
    }

    /**
     * Only the video state is used. Stopped hides the preview but leaves cameraState as it was;
     * Nonsupport hides the call button, camera button and preview.
     */
    private fun setVideoStateUi(state: CallState) {
        TGLog.i(TAG, "[setVideoStateUi] Setting UI for video state: ${state.videoState}")
        state.let {
            when (it.videoState) {
                DeviceCallState.Started -> {
                    TGLog.i(TAG, "[setVideoStateUi] Video started - making camera container visible")
                    binding.videoCall.visible()
                    binding.cameraState.visible()
                    binding.cameraContainer.visible()
                    binding.cameraContainer.bringToFront()
                    TGLog.i(TAG, "[setVideoStateUi] Camera container info after visible - width: ${binding.cameraContainer.width}, height: ${binding.cameraContainer.height}, childCount: ${binding.cameraContainer.childCount}")
                    binding.videoCallIcon.setImageResource(com.brirolin.module.device.call.R.drawable.ic_camera_stared)
                    binding.videoCallText.setText(R.string.video_call_btn_on_state_title)
                }

                DeviceCallState.Stopped -> {
                    binding.videoCall.visible()
                    binding.cameraContainer.gone()
                    binding.videoCallIcon.setImageResource(com.brirolin.module.device.call.R.drawable.ic_camera_closed)
                    binding.videoCallText.setText(R.string.video_call_btn_off_state_title)
                }

                DeviceCallState.Nonsupport -> {
                    binding.videoCall.gone()
                    binding.cameraState.gone()
                    binding.cameraContainer.gone()
                }
            }
        }
    }

    /**
     * Started and Stopped both keep the mic button shown and only swap icon and text; Nonsupport
     * hides the button.
     */
    private fun setVoiceStateUi(state: DeviceCallState) {
        when (state) {
            DeviceCallState.Started -> {
                binding.voiceCall.visible()
                binding.bottomAnsweredLayoutMicrophoneIv.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_white)
                binding.bottomAnsweredLayoutMicrophoneTv.setText(R.string.doorlock_call_mic_on)
            }

            DeviceCallState.Stopped -> {
                binding.voiceCall.visible()
                binding.bottomAnsweredLayoutMicrophoneIv.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_off_white)
                binding.bottomAnsweredLayoutMicrophoneTv.setText(R.string.doorlock_call_mic_off)
            }

            DeviceCallState.Nonsupport -> {
                binding.voiceCall.gone()
            }
        }
    }

    /**
     * Does nothing while disconnected, so states that arrive before connection build no captor;
     * work resumes with the next state emitted once connected.
     */
    private fun setupCall(state: CallState) {
        if (!checkDeviceConnect(false)) {
            return
        }
        // Example: captor built for camera A, new state names camera B, so the old captor is
        // stopped, its preview cleared and a new one built for B; a state with camera A again
        // changes nothing here.
        val isMediaCaptorChange = mCurrentCameraId != state.cameraId
        TGLog.i(TAG, "[setupCall] state = $state cameraIdChanged = $isMediaCaptorChange isMediaCaptorChange = $isMediaCaptorChange")
        if (isMediaCaptorChange) {
            releaseMediaCaptor()
            // Clear preview before recreating mediaCaptor
            TGLog.i(TAG, "[setupCall] Clearing old preview views before recreating MediaCaptor")
            binding.cameraContainer.removeAllViews()
            TGLog.i(TAG, "[setupCall] Old views cleared, childCount: ${binding.cameraContainer.childCount}")
            mediaCaptor = createMediaCaptor(state.codecType).apply {
                audioCaptor?.sampleRate = TGBusiness.getAppModule().getAudioFmtSample(device.uuid)
            }
            mCurrentCameraId = state.cameraId
        }
        // Reached only if the captor is still null after the check above; this path builds a
        // captor without setting the audio sample rate.
        if (mediaCaptor == null) {
            mediaCaptor = createMediaCaptor(state.codecType)
        }
        // 视频采集配置
        if (state.videoState == DeviceCallState.Started) {
            // Video is queued before audio, so when both are started the camera permission is
            // asked first and the microphone request waits for its result.
            startCaptureVideoIfLegal(state)
        } else if (state.videoState == DeviceCallState.Stopped) {
            setCaptureVideoStopped(state)
        } else {
            setVideoStateUi(state)
            TGLog.e(TAG, "视频采集不支持")
        }
        // 录音采集配置
        if (state.voiceState == DeviceCallState.Started) {
            startVoiceCaptureIfLegal()
        } else if (state.voiceState == DeviceCallState.Stopped) {
            setCaptureVoiceStopped()
        } else {
            setVoiceStateUi(DeviceCallState.Nonsupport)
            TGLog.e(TAG, "音频采集不支持")
        }


    }

    /**
     * Icons are always shown; the text labels only for a Simplified Chinese locale as reported by
     * LanguageUtils.
     */
    private fun setupControlItemVisible() {
        binding.switchCameraIv.visible()
        binding.bottomAnsweredLayoutMicrophoneIv.visible()
        binding.videoCallIcon.visible()
        binding.cameraIcon.visible()
        binding.ptzIcon.visible()
        binding.definition.visible()
        binding.switchCameraIv.visible()
        binding.answeredLayoutRightIv.visible()
        binding.screenshotIv.visible()

        if (LanguageUtils.isSimChinese(activity)) {
            binding.switchCameraTv.visible()
            binding.bottomAnsweredLayoutMicrophoneTv.visible()
            binding.videoCallText.visible()
            binding.cameraText.visible()
            binding.ptzText.visible()
            binding.definitionText.visible()
            binding.switchCameraTv.visible()
            binding.answeredLayoutRightTv.visible()
            binding.screenshotTv.visible()
        }
    }

    /**
     * Video never starts directly; it waits in the permission queue, and the grant callback starts
     * it.
     */
    private fun startCaptureVideoIfLegal(state: CallState) {
        enqueuePermissionRequest(PermissionRequest.Video(state))
    }

    private fun startVoiceCaptureIfLegal() {
        enqueuePermissionRequest(PermissionRequest.Audio)
    }

    /**
     * The busy flag is set before the request is made, so an enqueue during the prompt only adds
     * to the list. Example: video and audio queued together; video is asked first, audio waits,
     * and when video is granted or denied the flag clears and audio is asked.
     */
    private fun processNextPermissionRequest() {
        if (isProcessingPermissionRequest || permissionRequestQueue.isEmpty()) {
            return
        }
        isProcessingPermissionRequest = true
        val request = permissionRequestQueue.removeAt(0)
        when (request) {
            is PermissionRequest.Video -> requestVideoPermission(request.state)
            PermissionRequest.Audio -> requestAudioPermission()
        }
    }

    /**
     * Observers are tied to this component's lifecycle. Click handlers only forward to the view
     * model, except PTZ on vertical devices and the tumble button, which opens message play before
     * hanging up.
     */
    override fun onComponentBind() {
        setupControlItemVisible()
        TGLog.i(TAG, "[onComponentBind] ")
        binding.bottomAnsweredLayoutHangup.setOnClickListener {
            vm.responseViewModel.hangup()
        }
        binding.bottomTumbleBtnCancel.setOnClickListener {
            vm.responseViewModel.hangup()
        }
        binding.bottomTumbleBtn.setOnClickListener {
            TGBusiness.getAppModule().openMessagePlay(activity, 11, device, extraMap)
            vm.responseViewModel.hangup()
        }
        binding.bottomRingingLayoutHangupBtn.setOnClickListener {
            vm.responseViewModel.hangup()
        }
        binding.bottomRingingLayoutAnswerBtn.setOnClickListener {
            vm.responseViewModel.queryBeforeAnswer()
        }
        binding.bottomRingingSelectSoundBtn.setOnClickListener {
            soundSelectDialog.showTipDialog(activity)
        }

        // The voice-change selector is offered only for doorbell devices.
        if (DeviceItemHelper.isDoorBell(device)) {
            binding.bottomRingingSelectSoundBtn.visible()
            binding.bottomRingingSelectSoundTv.visible()
        } else {
            binding.bottomRingingSelectSoundBtn.gone()
            binding.bottomRingingSelectSoundTv.gone()
        }
        // Tumble mode replaces both the ringing and answered bars; passive doorbells and passive
        // lock bells also lose the tumble action button and keep only cancel.
        if (isSupportTumble) {
            binding.bottomRingingLayout.gone()
            binding.bottomAnsweredLayout.gone()
            binding.bottomTumbleLayout.visible()
            binding.tvTumbleDeviceName.text = device.name
            if (DeviceItemHelper.isPassiveDoorBellDevice(device) || DeviceItemHelper.isPassiveLockBell(device)) {
                binding.bottomTumbleBtn.gone()
            }
        }
        if (requestMoment == -1L) {
            binding.bottomRingingLayout.gone()
        }

        // After answering, the ringing bar and cover are hidden; the answered bar shows only
        // outside tumble mode.
        vm.responseViewModel.onVideoChatAnswered.observe(this) {
            binding.bottomRingingLayout.gone()
            if (!isSupportTumble) {
                binding.bottomAnsweredLayout.visible()
            }
            binding.coverPlaceholder.gone()
        }

        binding.voiceCall.setOnClickListener {
            vm.callViewModel.voiceCallClick()
        }
        binding.videoCall.setOnClickListener {
            vm.callViewModel.videoCallClick()
        }
        // Camera button clicks are ignored unless video is currently started in the call state.
        binding.cameraState.setOnClickListener {
            if (vm.callViewModel.getCallState().value?.videoState == DeviceCallState.Started) {
                vm.callViewModel.cameraClick()
            }
        }
        vm.callViewModel.getCallState().observe(this) { state ->
            setupCall(state)
        }
        binding.definitionState.setOnClickListener {
            vm.callViewModel.definitionClick()
        }
        // Remembers the last definition position actually sent to the device, so repeated
        // emissions with the same position send nothing. If the device is offline the position is
        // not recorded and the next emission tries again. Example: 1 applied, emission with 1 is
        // skipped, emission with 0 sends command and records 0.
        var appliedSelectPosition = -1
        vm.callViewModel.getDefinitionState().observe(this) {
            if (it.isDialogShowing) {
                // The dialog is shown before its list and selection are set, and both are
                // refreshed on every showing emission.
                definitionDialog.show(activity as AppCompatActivity)
                definitionDialog.definitionList = it.definitions
                definitionDialog.selectedPosition = it.selectPosition
            } else {
                definitionDialog.dismiss()
            }
            when {
                // 是否可点击
                it.selectPosition < 0 || it.definitions.size <= 1 -> {
                    binding.definitionState.gone()
                }
                it.selectPosition == appliedSelectPosition -> {
                }

                else -> {
                    binding.definitionState.visible()
                    binding.definition.text = it.selectDefinition.name
                    if (!checkDeviceConnect(false)) {
                        return@observe
                    }
                    cmdHelper.setStreamCtrlCMD(it.channel, it.selectDefinition.code)
                    appliedSelectPosition = it.selectPosition
                }
            }


        }
        // Vertical devices use the inline PTZ view and get a fresh listener on each click; other
        // devices go through the view model, whose dialog state then shows ptzDialog.
        binding.ptz.setOnClickListener {
            if (DeviceItemHelper.isVerticalDevice(device)) {
                binding.ptzVerticalDevice.setOnPtzControlTouchListener(object :
                    PtzView.OnPtzControlTouchListener {
                    override fun onStopCmd() {
                        if (!checkDeviceConnect()) {
                            return
                        }
                        camera.sendPTZCMD(0, playerChannel)
                    }

                    override fun onLongCmd(cmd: Int) {
                        if (!checkDeviceConnect()) {
                            return
                        }
                        camera.sendPTZCMD(cmd, playerChannel)
                    }

                    override fun onShortCmd(cmd: Int) {
                        if (!checkDeviceConnect()) {
                            return
                        }
                        camera.sendPTZCMDShort(cmd, playerChannel)
                    }
                })
                binding.ptzControlLayout.visible()
            } else {
                vm.callViewModel.ptzClick()
            }

        }
        vm.callViewModel.getPtzState().observe(this) {
            binding.ptz.isVisible = it
        }
        vm.callViewModel.getPtzDialogState().observe(this) {
            if (it) {
                ptzDialog.show(activity as AppCompatActivity)
            } else {
                ptzDialog.dismiss()
            }
        }

        vm.callViewModel.getToast().observe(this) {
            ToastUtils.showShort(it)
        }
        // Only a true value starts the connect; false is ignored, and the facade's status consumer
        // handles the result.
        vm.mediaSourceViewModel.onDeviceConnected.observe(this) {
            if (it) {
                TGLog.e(TAG, "开始连接")
                deviceFacade.connect()
            }
        }
    }

    /**
     * Disconnecting first unregisters the consumer, so no rebuild can occur while capture is being
     * stopped.
     */
    override fun onComponentUnbind() {
        super.onComponentUnbind()
        deviceDisconnect()
        releaseMediaCaptor()
    }

    /**
     * Snapshot taken by pauseMediaCapture and read by resumeMediaCapture; the flags come from the
     * call state, not from the captor's own capturing flags.
     */
    private var wasVideoCapturingBeforePause = false
    private var wasAudioCapturingBeforePause = false
    private var lastCallStateBeforePause: CallState? = null

    /**
     * Stops both streams but keeps the captor and its config; the snapshot decides what resume
     * restarts, even if capture was already stopped by other means.
     */
    fun pauseMediaCapture() {
        TGLog.i(TAG, "[pauseMediaCapture] Pausing audio and video capture")
        lastCallStateBeforePause = vm.callViewModel.getCallState().value
        wasVideoCapturingBeforePause = lastCallStateBeforePause?.isVideoStarted == true
        wasAudioCapturingBeforePause = lastCallStateBeforePause?.isVoiceStarted == true
        TGLog.i(TAG, "[pauseMediaCapture] Before pause - video: $wasVideoCapturingBeforePause, audio: $wasAudioCapturingBeforePause")
        TGLog.i(TAG, "[pauseMediaCapture] CallState - video: ${lastCallStateBeforePause?.videoState}, voice: ${lastCallStateBeforePause?.voiceState}")
        mediaCaptor?.stopCaptureVideoIfNeed()
        mediaCaptor?.stopCaptureAudioIfNeed()
    }

    /**
     * Does nothing unless a stream was on in the snapshot. The captor is rebuilt with the
     * snapshot's codec and a new preview, then each stream that was started before the pause is
     * restarted.
     */
    fun resumeMediaCapture() {
        TGLog.i(TAG, "[resumeMediaCapture] Resuming audio and video capture")
        TGLog.i(TAG, "[resumeMediaCapture] Restore state - video: $wasVideoCapturingBeforePause, audio: $wasAudioCapturingBeforePause")
        val callState = lastCallStateBeforePause
        TGLog.i(TAG, "[resumeMediaCapture] LastCallState - video: ${callState?.videoState}, voice: ${callState?.voiceState}")
        if (wasVideoCapturingBeforePause || wasAudioCapturingBeforePause) {
            callState?.let { state ->
                releaseMediaCaptor()
                // Clear preview before recreating mediaCaptor
                TGLog.i(TAG, "[resumeMediaCapture] Clearing old preview views before recreating MediaCaptor")
                binding.cameraContainer.removeAllViews()
                TGLog.i(TAG, "[resumeMediaCapture] Old views cleared, childCount: ${binding.cameraContainer.childCount}")
                mediaCaptor = createMediaCaptor(state.codecType).apply {
                    audioCaptor?.sampleRate = TGBusiness.getAppModule().getAudioFmtSample(device.uuid)
                }
                TGLog.i(TAG, "[resumeMediaCapture] MediaCaptor recreated, preview should be attached")
                binding.cameraContainer.visible()
                TGLog.i(TAG, "[resumeMediaCapture] Camera container visibility set to visible")
                TGLog.i(TAG, "[resumeMediaCapture] Camera container info - width: ${binding.cameraContainer.width}, height: ${binding.cameraContainer.height}, childCount: ${binding.cameraContainer.childCount}")
                if (wasVideoCapturingBeforePause && state.isVideoStarted) {
                    // The config from before the pause is reused; one is built from the snapshot
                    // only when none was ever stored.
                    if (mVideoCaptureConfigure == null) {
                        mVideoCaptureConfigure = createCameraConfig(state)
                        TGLog.i(TAG, "[resumeMediaCapture] Recreated video config: $mVideoCaptureConfigure")
                    }
                    mVideoCaptureConfigure?.let { config ->
                        TGLog.i(TAG, "[resumeMediaCapture] Restoring video capture with config: $config")
                        mediaCaptor?.startCaptureVideoIfNeed(config)
                        TGLog.i(TAG, "[resumeMediaCapture] Video capture started, isCapturing: ${mediaCaptor?.videoCapturing}")
                        setVideoStateUi(state)
                        TGLog.i(TAG, "[resumeMediaCapture] UI state restored via setVideoStateUi")
                    } ?: TGLog.e(TAG, "[resumeMediaCapture] Failed to create video config!")
                }
                if (wasAudioCapturingBeforePause && state.isVoiceStarted) {
                    TGLog.i(TAG, "[resumeMediaCapture] Restoring audio capture")
                    mediaCaptor?.startCaptureAudioIfNeed()
                    TGLog.i(TAG, "[resumeMediaCapture] Audio capture started, isCapturing: ${mediaCaptor?.audioCapturing}")
                }
            }
        }
    }

    /**
     * Queue entries: video carries the call state it was requested with, audio needs no data.
     */
    sealed class PermissionRequest {
        data class Video(val state: CallState) : PermissionRequest()
        object Audio : PermissionRequest()
    }

    companion object {
        /**
         * Log tag shared by every log call in this component.
         */
        const val TAG = "VideoChatCall"
    }
}
