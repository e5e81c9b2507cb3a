/*
 * Drives a device video/voice call screen by keeping call, definition, PTZ, feature and toast
 * state in LiveData that the UI observes. Two inputs complete setup: the device-feature command
 * from the media source and a successful connection status. Setup runs once per bind, after
 * whichever of the two arrives last. Button handlers check the stored connection status first,
 * then change state only by copying the current value.
 */
package com.brirolin.feature.video.call.chat.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSON
import com.welveto.custom.R
import com.welveto.custom.base.DeviceFeatureSettings
import com.blankj.utilcode.util.StringUtils
import com.ixdevex.icam.core.common.ktx.getResStr
import com.brirolin.ai.iot.core.media.capture.video.CameraId
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.Status
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.feature.video.call.CallAbilityFactory
import com.brirolin.feature.video.call.DeviceAbility
import com.brirolin.feature.video.call.chat.ui.dialog.Definition
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.helper.ObjectBoxHelper

internal class VideoChatCallViewModel(
    private val device: DeviceItem,
    private val composeViewModel: VideoChatComposeViewModel,
) : LifecycleViewModel() {

    private val deviceSettingBox by lazy {
        ObjectBoxHelper.getDeviceSettingsInfo()
    }

    /**
     * Falls back to a new, unsaved DeviceSettingsInfo when the box is unavailable or holds no row
     * for this uuid.
     */
    private val setting by lazy {
        deviceSettingBox?.query(DeviceSettingsInfo_.uuid.equal(device.uuid))?.build()
            ?.findFirst() ?: DeviceSettingsInfo()
    }

    private var feature: DeviceFeature? = null

    private val _callState: MutableLiveData<CallState> = MutableLiveData(CallState())
    private val callState: LiveData<CallState> = _callState

    /**
     * The initial channel is read through the playerChannel getter, so it is evaluated when the
     * view model is constructed.
     */
    private val _definitionState = MutableLiveData(DefinitionState(false, playerChannel, -1, ArrayList()))
    private val definitionState: MutableLiveData<DefinitionState> = _definitionState

    private val _ptzDialogState = MutableLiveData(false)
    private val ptzDialogState: MutableLiveData<Boolean> = _ptzDialogState

    private val _ptzState = MutableLiveData(false)
    private val ptzState: MutableLiveData<Boolean> = _ptzState

    private val _hasFeature = MutableLiveData(false)
    private val hasFeature: MutableLiveData<Boolean> = _hasFeature

    private val _toast = MutableLiveData<String>()
    private val toast: LiveData<String> = _toast

    /**
     * Guards initialized() so the definition, PTZ and call setup run at most once per onBind.
     */
    private var isInitialized = false

    private var mConnectStatus = Status.NONE

    override fun onBind() {
        // Clearing the flag lets a fresh bind run setup again once the feature and the connection
        // are both present.
        isInitialized = false
        receiveDeviceCommand()
    }

    private fun parseCodecType(codecType: String): CodecType {
        // Only "mjpg" selects MJPEG; "avc" and any unknown string both give AVC.
        return when (codecType) {
            "mjpg" -> CodecType.MJPEG
            "avc" -> CodecType.AVC
            else -> CodecType.AVC
        }
    }

    private val callAbility: DeviceAbility
        get() {
            // Built anew on every read from the current feature, so abilities follow a later
            // feature change; without a feature every check sees a default DeviceAbility.
            return feature?.let { CallAbilityFactory.create(device, it) } ?: DeviceAbility()
        }

    // 设备当前通道：参数小于0时为0
    private val playerChannel: Int
        get() {
            // The float parameter is truncated, so 1.7 gives channel 1, while a negative or
            // missing value gives 0.
            return TGBusiness.getAppModule().getSwitchCameraParam(device)?.takeIf { it >= 0.0F }
                ?.toInt() ?: 0
        }

    fun switchDeviceCamera() {
        // The stored channel is refreshed first, and the definition is then reselected for the new
        // channel.
        _definitionState.value = _definitionState.value?.run {
            copy(channel = playerChannel)
        }
        selectDefinition2Max()
    }

    // 返回指定编码的清晰度在列表中的位置，找不到时为 -1
    private fun findDefinitionByCode(code: Int): Int? {
        // indexOfFirst gives -1 when no entry has the code; null is returned only when the state
        // value itself is null.
        return _definitionState.value?.definitions?.indexOfFirst {
            it.code == code
        }
    }

    // 根据当前通道切换设备清晰度
    private fun findDeviceCurrentDefinition(channel: Int): Int? {
        // Channels 0 and 1 map to code 1 (full high definition) and higher channels map to code 5;
        // for example, channel 2 looks up code 5.
        return if (channel <= 1) {
            findDefinitionByCode(1)
        } else {
            findDefinitionByCode(5)
        }
    }

    // 取出主次清晰度
    private fun getCacheQuality(): Int {
        return if ((_definitionState.value?.channel ?: 0) <= 0) {
            setting.quality
        } else {
            setting.quality2
        }
    }

    private fun checkConnected(showToast: Boolean = true): Boolean {
        // Only Status.SUCCESS counts as connected.
        val connected = mConnectStatus == Status.SUCCESS
        if (showToast && !connected) {
            _toast.value = R.string.live_offline.getResStr()
        }
        return connected
    }

    private fun initialized() {
        val connected = checkConnected(false)
        val hasDeviceFeature = feature != null
        TGLog.e(
            "VideoChatCall",
            "初始化状态 ${!isInitialized}，${connected},${hasDeviceFeature}",
        )
        // deviceConnectStatus and the feature command both call this, so the setup steps run only
        // after both conditions hold. Setup order matters: the list must exist before
        // selectDefinition2Max searches it.
        if (!isInitialized && connected && hasDeviceFeature) {
            setupDefinitionList()
            setupPtzState()
            setupCallState()
            selectDefinition2Max()
            isInitialized = true
        }
    }

    private fun receiveDeviceCommand() {
        // Observed with this view model as the lifecycle owner, and only command 32805 is handled.
        composeViewModel.mediaSourceViewModel.onReceiveDeviceCommand.observe(this) {
            when (it.first) {
                32805 -> {
                    // The payload is cast to ByteArray and parsed as JSON into the settings
                    // response before being wrapped as a DeviceFeature.
                    feature = DeviceFeature.newDeviceFeature(
                        JSON.parseObject(
                            it.second as ByteArray,
                            DeviceFeatureSettings.DeviceFeatureSettingsResp::class.java,
                        ),
                    )
                    TGLog.i("VideoChatCall", "设备属性获取完成 ${feature}")
                    TGBusiness.getAppModule().saveDeviceFeature(feature)

                    if (feature != null) {
                        setupDeviceFeatureState()
                        // The device's own tags are kept when non-zero; only zero tags are filled
                        // from the feature.
                        if (device.sdFullTag == 0) {
                            device.sdFullTag = feature?.sdFullTag ?: 0
                        }
                        if (device.hdFullTag == 0) {
                            device.hdFullTag = feature?.hdFullTag ?: 0
                        }
                    }

                    // Called even when feature is null; in that case initialized() does nothing.
                    initialized()
                }
            }
        }
    }

    private fun setupDefinitionList() {
        // The two-entry list is built only for a persistent video transport; otherwise definitions
        // stay empty and later lookups return -1.
        if (composeViewModel.mediaSourceViewModel.videoTransportPersistent) {
            _definitionState.value = _definitionState.value?.run {
                copy(
                    definitions = arrayListOf(
                        Definition(
                            1,
                            R.string.full_high_definition.getResStr(),
                        ),
                        Definition(
                            5,
                            R.string.high_definition.getResStr(),
                        ),
                    ),
                )
            }
        }
    }

    // 设备能力判断
    private fun setupDeviceFeatureState() {
        _hasFeature.value = true
    }

    private fun setupPtzState() {
        val allow = DevicePermissionManager.canPtzControl(device)
        // PTZ is offered only when the device can play video and the user has PTZ permission.
        _ptzState.value = callAbility.videoPlayEnable && allow
        TGLog.i("DevicePermission", "[videoChat-ptz] uuid=${device.uuid}, allow=$allow")
    }

    private fun setupCallState() {
        // Without playEnable the call state keeps its defaults. Video and voice are each set to
        // Started or Nonsupport according to their own ability.
        if (callAbility.playEnable && feature != null) {
            val state = _callState.value?.run {
                copy(
                    videoState = if (callAbility.videoPlayEnable) {
                        DeviceCallState.Started
                    } else {
                        DeviceCallState.Nonsupport
                    },
                    voiceState = if (callAbility.voicePlayEnable) {
                        DeviceCallState.Started
                    } else {
                        DeviceCallState.Nonsupport
                    },
                    cameraId = CameraId.FACING_FRONT,
                    codecType = parseCodecType(feature!!.codecType),
                    captureWidth = feature!!.captureWidth,
                    captureHeight = feature!!.captureHeight,
                )
            }
            // Logs the previous state, before the new one is assigned.
            TGLog.e("VideoChatCall", "初始化连接状态 ${_callState.value}")
            _callState.value = state
        }
    }

    // 初始化默认选择清晰度
    private fun selectDefinition2Max() {
        // Always looks up channel 1, that is code 1. With the two-entry list this selects position
        // 0; with an empty list the position becomes -1.
        findDeviceCurrentDefinition(1)?.also {
            _definitionState.value = _definitionState.value?.run {
                copy(selectPosition = it)
            }
        }
    }

    private fun startVideo() {
        // Silent connection check, because the click handlers have already shown the offline
        // toast.
        if (checkConnected(false)) {
            if (callAbility.videoPlayEnable) {
                // Only a change is written, so observers are not re-notified with an unchanged
                // video state.
                if (!_callState.value.isVideoStartedNullFalse()) {
                    _callState.value = _callState.value?.run {
                        copy(videoState = DeviceCallState.Started)
                    }
                }
            }
        }
    }

    private fun startVoice() {
        if (checkConnected(false)) {
            if (callAbility.voicePlayEnable) {
                if (!_callState.value.isVoiceStartedNullFalse()) {
                    _callState.value = _callState.value?.run {
                        copy(voiceState = DeviceCallState.Started)
                    }
                }
            }
        }
    }

    private fun stopVideo() {
        if (checkConnected(false)) {
            if (callAbility.videoPlayEnable) {
                // Moves to Stopped only from a started state, so a Nonsupport state is left as it
                // is.
                if (_callState.value.isVideoStartedNullFalse()) {
                    _callState.value = _callState.value?.run {
                        copy(videoState = DeviceCallState.Stopped)
                    }
                }
            }
        }
    }

    private fun stopVoice() {
        if (checkConnected(false)) {
            if (callAbility.voicePlayEnable) {
                if (_callState.value.isVoiceStartedNullFalse()) {
                    _callState.value = _callState.value?.run {
                        copy(voiceState = DeviceCallState.Stopped)
                    }
                }
            }
        }
    }

    fun videoCallClick() {
        // Shows the offline toast and ignores the click when not connected.
        if (!checkConnected()) {
            return
        }

        if (_callState.value.isVideoStartedNullFalse()) {
            stopVideo()
        } else {
            startVideo()
        }
    }

    fun voiceCallClick() {
        if (!checkConnected()) {
            return
        }
        if (_callState.value.isVoiceStartedNullFalse()) {
            stopVoice()
        } else {
            startVoice()
        }
    }

    fun videoCaptorInitialPrepared(size: Pair<Int, Int>) {
    }

    fun videoCaptorError(errorCode: Int, msg: String) {
        // postValue allows this to be called off the main thread; the message reaches observers on
        // the main thread.
        _toast.postValue(msg)
    }

    fun videoCaptorPermissionDenied() {
        // Shows the audio permission message even though this handler is for video capture.
        _toast.value = StringUtils.getString(R.string.audio_permission_deny)
    }

    fun voiceCaptorPermissionDenied() {
        _toast.value = StringUtils.getString(R.string.audio_permission_deny)
    }

    fun voiceCaptorStatus(ret: Ret) {
        // A successful result produces no toast.
        if (!ret.success) {
            _toast.value = ret.message
        }
    }

    fun cameraClick() {
        if (!checkConnected()) {
            return
        }

        _callState.value?.also {
            // The camera flips only while video is started; any id other than front switches to
            // front.
            if (it.isVideoStarted) {
                _callState.value = it.run {
                    copy(
                        cameraId = if (this.cameraId == CameraId.FACING_FRONT) {
                            CameraId.FACING_BACK
                        } else {
                            CameraId.FACING_FRONT
                        },
                    )
                }
            }
        }
    }

    fun definitionClick() {
        // Opening and closing the dialog only toggles isDialogShowing and leaves the selection
        // untouched.
        _definitionState.value = _definitionState.value?.run {
            copy(isDialogShowing = true)
        }
    }

    fun definitionDialogDismiss() {
        _definitionState.value = _definitionState.value?.run {
            copy(isDialogShowing = false)
        }
    }

    fun setDefinitionSelectClick(position: Int) {
        if (!checkConnected()) {
            return
        }

        _definitionState.value?.also {
            // Re-selecting the current entry is ignored, as is an out-of-range index; with two
            // definitions, position 2 gives null and is ignored.
            if (position != it.selectPosition && it.definitions.getOrNull(position) != null) {
                _definitionState.value = _definitionState.value?.run {
                    copy(selectPosition = position)
                }
            }
        }
    }

    private fun saveQuality(quality: Int) {
        if ((_definitionState.value?.channel ?: 0) <= 0) {
            setting.quality = quality
        } else {
            setting.quality2 = quality
        }
        deviceSettingBox?.put(setting)
    }

    fun ptzClick() {
        _ptzDialogState.value = true
    }

    fun ptzCloseClick() {
        _ptzDialogState.value = false
    }

    fun deviceConnectStatus(connectStatus: ConnectStatus) {
        TGLog.e("VideoChatCall", "连接状态 ${connectStatus.status}")
        // Every status is stored so later checkConnected calls reflect it, but only SUCCESS
        // attempts setup.
        mConnectStatus = connectStatus.status

        if (connectStatus.status == Status.SUCCESS) {
            initialized()
        }
    }

    fun getCallState(): LiveData<CallState> {
        return callState
    }

    /**
     * Returned as MutableLiveData, so callers can also write this state.
     */
    fun getDefinitionState(): MutableLiveData<DefinitionState> {
        return definitionState
    }

    fun getPtzDialogState(): MutableLiveData<Boolean> {
        return ptzDialogState
    }

    fun getPtzState(): MutableLiveData<Boolean> {
        return ptzState
    }

    fun getHasFeature(): MutableLiveData<Boolean> {
        return hasFeature
    }

    fun getToast(): LiveData<String> {
        return toast
    }

    fun getFeature(): DeviceFeature? {
        return feature
    }

    /**
     * Assigning here does not run initialized() or update hasFeature; only the command path does.
     */
    fun setFeature(feature: DeviceFeature?) {
        this.feature = feature
    }
}
