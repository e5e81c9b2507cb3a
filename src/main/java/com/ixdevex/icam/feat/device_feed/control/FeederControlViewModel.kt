/*
 * Drives the feeder control screen by turning view intents into UI state changes and one-shot UI
 * effects, calling the feed and device config repositories along the way. Feed config comes from a
 * shared cache at creation or from a request, and is requested again when the amount picker is
 * opened before any config has been applied. A connection flow started in init keeps deviceOnline
 * current, and that flag gates feeding and the laser, circle and shake tease actions. The tease
 * dialog closes itself when a countdown job ends, and every tease control restarts that countdown.
 * Loading is tracked by a counter, so overlapping requests share one indicator.
 */
package com.ixdevex.icam.feat.device_feed.control

import androidx.core.util.Consumer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.FeedRepository
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.data.device_feed.model.FeedConfigCache
import com.ixdevex.icam.data.deviceconfig.general.GeneralRepository
import com.ixdevex.icam.feat.device_feed.FeedLocalConfig
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@HiltViewModel
class FeederControlViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val feedLocalConfig: FeedLocalConfig,
    private val feedRepository: FeedRepository,
    private val deviceGeneraRepository: GeneralRepository
) : MviViewModel<FeederControlViewIntent, FeederControlUiState, FeederControlUiEffect>(
    { FeederControlUiState() }
) {
    companion object {
        private const val TAG = "FeederControlViewModel"

        const val TEASE_DIALOG_CLOSE_COUNTDOWN = 60_000L
        /**
         * How long before the close the warning toast appears, so the dialog warns at 57,000 ms
         * and closes at 60,000 ms.
         */
        const val TEASE_DIALOG_CLOSE_COUNTDOWN_ALERT_DIFF = 3_000L
    }

    // Read with !! so the ViewModel throws at creation if the "arg_device_item" argument is
    // missing from saved state.
    private val deviceItem: DeviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!

    private var camera: Camera? = null
    private var deviceFeature: DeviceFeature? = null

    // Latest laser write; it is cancelled before each new write, so only the newest request can
    // roll state back.
    private var mLaserConfigJob: Job? = null
    // Latest circle or shake request; a newer one cancels the older before it reports.
    private var mTeaseConfigJob: Job? = null
    // Config applied to the screen; it stays null after a failed request, so the next picker open
    // requests it again.
    private var _feedConfig: FeedConfig? = null
    private var mTeaseDialogCloseCountdownJob: Job? = null

    // A cache hit is applied at once without opening the picker, while a miss requests the config
    // with loading shown. The connection listener starts in either case.
    init {
        val cachedFeedConfig = FeedConfigCache.get(deviceItem.uuid)
        if (cachedFeedConfig != null) {
            applyFeedConfig(cachedFeedConfig, showFeedAmountPickerWhenLoaded = false, source = "homepage-cache")
        } else {
            TGLog.i(TAG, "[feed-config][control-cache-miss] uuid=${deviceItem.uuid}, retry 0x0500")
            getFeedConfig(deviceItem.uuid)
        }
        deviceConnectListen()
    }

    // Keeps the last selected amount if it still fits the new maximum, else falls back to 1; for
    // example, a stored 4 with maxFeedAmount 3 gives 1. The picker opens only when the caller asks
    // for it.
    private fun applyFeedConfig(
        feedConfig: FeedConfig,
        showFeedAmountPickerWhenLoaded: Boolean,
        source: String
    ) {
        _feedConfig = feedConfig
        val selectedAmount = if (feedLocalConfig.oldSelectedAmount <= feedConfig.maxFeedAmount) {
            feedLocalConfig.oldSelectedAmount
        } else {
            1
        }
        TGLog.i(
            TAG,
            "[feed-config][control-apply] uuid=${deviceItem.uuid}, source=$source, " +
                    "maxTimingTask=${feedConfig.maxTimingTask}, maxFeedAmount=${feedConfig.maxFeedAmount}"
        )
        setState(
            state.copy(
                maxFeedAmount = feedConfig.maxFeedAmount,
                selectedAmount = selectedAmount,
                isFeedAmountPickerShowing = showFeedAmountPickerWhenLoaded
            )
        )
    }

    // Requests the config inside viewModelScope. On success it caches and applies the config; on
    // failure it limits the picker to 1 without storing a config. The loading count rises before
    // the launch and falls after either branch.
    private fun getFeedConfig(uuid: String, showPicker: Boolean = false) {
        setLoading(true) // 开始加载 Feed 配置时显示全屏 loading
        viewModelScope.launch {
            TGLog.i(
                TAG,
                "[feed-config][control-request] uuid=$uuid, showPicker=$showPicker"
            )
            val result = feedRepository.getFeedConfig(uuid)
            when (result) {
                is Result.Success -> {
                    FeedConfigCache.put(uuid, result.data)
                    TGLog.i(
                        TAG,
                        "[feed-config][control-success] uuid=$uuid, " +
                                "maxFeedAmount=${result.data.maxFeedAmount}"
                    )
                    applyFeedConfig(
                        feedConfig = result.data,
                        showFeedAmountPickerWhenLoaded = showPicker,
                        source = "control-request"
                    )
                }

                is Result.Failed -> {
                    TGLog.e(
                        TAG,
                        "[feed-config][control-failed] uuid=$uuid, " +
                                "code=${result.code}, msg=${result.msg}"
                    )
                    // The config field is left null here, so showFeedAmountPickerOrRetryConfig
                    // requests it again on the next feed tap.
                    setState(
                        state.copy(
                            maxFeedAmount = 1,
                            selectedAmount = 1,
                            isFeedAmountPickerShowing = showPicker
                        )
                    )
                }
            }
            setLoading(false) // Feed 配置加载完成，隐藏全屏 loading
        }
    }

    // Used for the timing screen: returns the applied config or, if none, stores and returns
    // FeedConfig(10, 5). After that the picker no longer takes its retry path.
    private fun getFeedConfig(): FeedConfig {
        return _feedConfig ?: FeedConfig(10, 5).also { _feedConfig = it }
    }

    // Init and UpdateDeviceFeature recompute tease support, and each tease control restarts the
    // auto-close countdown.
    override fun onViewIntent(viewIntent: FeederControlViewIntent) {
        when (viewIntent) {
            is FeederControlViewIntent.Init -> {
                camera = viewIntent.camera
                deviceFeature = viewIntent.feature
                setSupportTeaseUiState()
            }

            is FeederControlViewIntent.UpdateCamera -> {
                camera = viewIntent.camera
            }

            is FeederControlViewIntent.UpdateDeviceFeature -> {
                deviceFeature = viewIntent.feature
                setSupportTeaseUiState()
            }

            // Pausing turns the voice call flag off, and resuming reads the laser state back from
            // the device.
            FeederControlViewIntent.OnPause -> {
                setState(state.copy(isVoiceCallOpened = false))
            }

            FeederControlViewIntent.OnResume -> {
                fetchLaserConfig()
            }

            // Both feed buttons share one path: show the picker if a config is applied, else
            // request it and open the picker when the request ends.
            FeederControlViewIntent.ManualFeedingClick -> {
                showFeedAmountPickerOrRetryConfig()
            }

            FeederControlViewIntent.TriggerFeedNowClick -> {
                showFeedAmountPickerOrRetryConfig()
            }

            is FeederControlViewIntent.FeedAmountPickerAffirm -> {
                // An offline tap only toasts; state, the stored amount and loading are left
                // unchanged.
                if (!state.deviceOnline) {
                    sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.tips_device_offline)))
                    return
                }
                setState(state.copy(selectedAmount = viewIntent.amount, isFeedAmountPickerShowing = false))
                setLoading(true)
                // Stored so applyFeedConfig can preselect it next time.
                feedLocalConfig.oldSelectedAmount = viewIntent.amount
                // async lets the toast coroutine await the result, while loading is lowered as
                // soon as the feed call returns, whatever its outcome.
                val feeding = viewModelScope.async {
                    val result = feedRepository.feed(deviceItem.uuid, viewIntent.amount)
                    // 喂养操作完成（无论成功失败），隐藏 loading
                    setLoading(false)
                    result
                }
                // The toast comes a second after the tap at the earliest, once the feed has answered.
                viewModelScope.launch {
                    // If the feed answers after 300 ms the toast shows at 1 s; if it answers after
                    // 2.5 s, the toast shows at 2.5 s.
                    delay(1000)
                    val message = if (feeding.await() is Result.Failed) R.string.feed_result_failure
                    else R.string.feed_result_succeed
                    sendUiEffect(FeederControlUiEffect.Toast(getResStr(message)))
                }
            }

            FeederControlViewIntent.FeedAmountPickerDisappear -> {
                setState(state.copy(isFeedAmountPickerShowing = false))
            }

            FeederControlViewIntent.MicrophoneButtonClick -> {
                setState(state.copy(isVoiceCallOpened = !state.isVoiceCallOpened))
            }

            FeederControlViewIntent.TimingButtonClick -> {
                sendUiEffect(FeederControlUiEffect.NavTiming(deviceItem, getFeedConfig()))
            }

            FeederControlViewIntent.RecordsButtonClick -> {
                sendUiEffect(FeederControlUiEffect.NavRecords(deviceItem))
            }

            FeederControlViewIntent.SettingButtonClick -> {
                // Only devices with tease support open the dialog; opening it also switches the
                // laser on and starts the 60 s auto-close.
                if (state.supportTease) {
                    if (!checkDeviceConnect()) {
                        return
                    }
                    setState(state.copy(teaseDialogShowing = true))
                    setLaserConfig(true)
                    startTeaseDialogCloseCountdown()
                }
            }

            //------------------逗宠------------------------------
            FeederControlViewIntent.LaserOnOffClick -> {
                setLaserConfig(!state.laserOn)
                restartTeaseDialogCloseCountdown()
            }

            FeederControlViewIntent.CircleClick -> {
                startCircle()
                restartTeaseDialogCloseCountdown()
            }

            FeederControlViewIntent.ShakeClick -> {
                startShake()
                restartTeaseDialogCloseCountdown()
            }

            is FeederControlViewIntent.PtzShort -> {
                // Pan-tilt intents send no command here; they only count as activity that keeps
                // the dialog open.
                restartTeaseDialogCloseCountdown()
            }

            is FeederControlViewIntent.PtzLong -> {
                restartTeaseDialogCloseCountdown()
            }

            FeederControlViewIntent.PtzReset -> {
                // The reset toast shows only while online; otherwise checkDeviceConnect shows the
                // offline toast.
                if (checkDeviceConnect()) {
                    sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.tease_reset_succeed_toast)))
                }
                restartTeaseDialogCloseCountdown()
            }

            FeederControlViewIntent.PtzStop -> {
                restartTeaseDialogCloseCountdown()
            }

            FeederControlViewIntent.TeaseDialogDisappear -> {
                // Closing switches the laser off if it is on, and cancels the countdown so it
                // cannot fire later.
                if (state.laserOn) setLaserConfig(false)
                stopTeaseDialogCloseCountdown()
                setState(state.copy(teaseDialogShowing = false))
            }
        }
    }

    // Wraps the facade callback in a callbackFlow collected in viewModelScope; when the scope is
    // cancelled, awaitClose removes the observer and disconnects. Only Status.SUCCESS counts as
    // online, and every other status sets deviceOnline to false.
    private fun deviceConnectListen() {
        val deviceId = deviceItem.uuid
        callbackFlow {
            val facade = DeviceFacade(deviceId)
            val observer = Consumer<ConnectStatus> { status -> trySend(status) }
            facade.observeConnectStatus(observer)
            facade.connect()
            awaitClose {
                facade.unObserveConnectStatus(observer)
                facade.disconnect()
            }
        }.onEach { status ->
            setState(state.copy(deviceOnline = status.status == Status.SUCCESS))
        }.launchIn(viewModelScope)
    }

    // Failures are ignored, so the last known laser state stays.
    private fun fetchLaserConfig() {
        viewModelScope.launch {
            val result = deviceGeneraRepository.getLaserConfig(deviceItem.uuid)
            if (result is Result.Success) {
                setState(state.copy(laserOn = result.data.laserOn))
            }
        }
    }

    // Updates state before the request so the switch responds at once, then restores the prior
    // value and toasts if the request fails.
    private fun setLaserConfig(laserOn: Boolean) {
        if (!checkDeviceConnect()) {
            return
        }
        val oldLaserOn = state.laserOn
        setState(state.copy(laserOn = laserOn))
        // Cancelling the earlier job means its result, including any rollback, is never applied.
        mLaserConfigJob?.cancel()
        mLaserConfigJob = viewModelScope.launch {
            val result = deviceGeneraRepository.setLaserConfig(deviceItem.uuid, laserOn)
            if (result is Result.Failed) {
                setState(state.copy(laserOn = oldLaserOn))
                sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.change_wifi_failed)))
            }
        }
    }

    // Sends tease value 2, while the shake path sends 1. Both share mTeaseConfigJob, so a newer
    // circle or shake cancels the pending one, and only the newer toast shows.
    private fun startCircle() {
        if (!checkDeviceConnect()) {
            return
        }
        mTeaseConfigJob?.cancel()
        mTeaseConfigJob = viewModelScope.launch {
            val result = setTeaseConfig(2)
            if (result is Result.Failed) {
                sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.change_wifi_failed)))
            } else {
                sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.tease_circle_succeed_toast)))
            }
        }
    }

    private fun startShake() {
        if (!checkDeviceConnect()) {
            return
        }
        mTeaseConfigJob?.cancel()
        mTeaseConfigJob = viewModelScope.launch {
            val result = setTeaseConfig(1)
            if (result is Result.Failed) {
                sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.change_wifi_failed)))
            } else {
                sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.tease_shake_succeed_toast)))
            }
        }
    }

    // Both tease actions go through here with their tease value.
    private suspend fun setTeaseConfig(teaseState: Int): Result<*> {
        return deviceGeneraRepository.setTeasePetConfig(deviceItem.uuid, teaseState)
    }

    // Does nothing until a device feature has arrived; support itself is read from deviceItem.
    private fun setSupportTeaseUiState() {
        if (deviceFeature == null) {
            return
        }
        setState(state.copy(supportTease = DeviceItemHelper.isSupportTease(deviceItem)))
    }

    // Returns the online flag and toasts the offline message when it is false, so callers only
    // need to return.
    private fun checkDeviceConnect(): Boolean {
        val state = state.deviceOnline
        if (!state) {
            sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.tease_off_line_fail_toast)))
        }
        return state
    }

    // Waits 57,000 ms, warns, then waits 3,000 ms and hides the dialog; cancelling the job at
    // either delay stops both steps.
    private fun startTeaseDialogCloseCountdown() {
        mTeaseDialogCloseCountdownJob = viewModelScope.launch {
            // 关闭前先提示，提示后再等待剩余时间关闭弹窗
            delay(TEASE_DIALOG_CLOSE_COUNTDOWN - TEASE_DIALOG_CLOSE_COUNTDOWN_ALERT_DIFF)
            sendUiEffect(FeederControlUiEffect.Toast(getResStr(R.string.tease_dialog_close_warning)))

            delay(TEASE_DIALOG_CLOSE_COUNTDOWN_ALERT_DIFF)
            setState(state.copy(teaseDialogShowing = false))
        }
    }

    private fun restartTeaseDialogCloseCountdown() {
        // Cancels first so an older countdown cannot close the dialog early.
        stopTeaseDialogCloseCountdown()
        startTeaseDialogCloseCountdown()
    }

    private fun stopTeaseDialogCloseCountdown() {
        mTeaseDialogCloseCountdownJob?.cancel()
        mTeaseDialogCloseCountdownJob = null
    }

    // Opens the picker from the current state when a config has been applied. Otherwise it
    // requests the config with showPicker, so the picker opens once the request ends, even on
    // failure.
    private fun showFeedAmountPickerOrRetryConfig() {
        if (_feedConfig != null) {
            TGLog.i(
                TAG,
                "[feed-config][picker-show] uuid=${deviceItem.uuid}, source=ready-config, " +
                        "maxFeedAmount=${state.maxFeedAmount}"
            )
            setState(state.copy(isFeedAmountPickerShowing = true))
            return
        }

        // 要弹窗时才发现配置缺失，走这里兜底，补拉 0x0500。
        TGLog.i(TAG, "[feed-config][picker-retry] uuid=${deviceItem.uuid}, reason=no-ready-config")
        getFeedConfig(deviceItem.uuid, showPicker = true)
    }

    // Counts overlapping loads so one finishing does not hide another's indicator. For example,
    // two starts give 2, and one finish gives 1, which still shows loading. The count never drops
    // below 0.
    private fun setLoading(loading: Boolean) {
        val loadingCount = state.loadingCount
        val nextLoadingCount = if (loading) loadingCount + 1 else max(0, loadingCount - 1)
        setState(state.copy(isLoading = nextLoadingCount > 0, loadingCount = nextLoadingCount))
    }
}
