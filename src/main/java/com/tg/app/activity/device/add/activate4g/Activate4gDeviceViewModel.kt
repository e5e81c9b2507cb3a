/*
 * Runs the waiting screen while a 4G device is activated and bound. Creation parses the saved
 * "arg_uuid_and_type" argument into a uuid and type. It then fills the state with a waiting
 * message and five hint banners and starts two coroutines: one advances the banner every period,
 * the other retries binding after each queued wait. Bind results go out as UI effects only while
 * the view is resumed. Otherwise they are cached and replayed on the next OnResume.
 */
package com.tg.app.activity.device.add.activate4g

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.di.UnconfinedDispatcher
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.bind.DeviceBindRepository
import com.tg.ad.core.common.ktx.getResStr
import com.tg.ad.core.common.ktx.resStr
import com.tg.app.helper.TGGlobalConfigHelper
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class Activate4gDeviceViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @UnconfinedDispatcher private val dispatcher: CoroutineDispatcher,
    val deviceBindRepository: DeviceBindRepository,

    ) : MviViewModel<Activate4gDeviceViewIntent, Activate4gDeviceUiState, Activate4gDeviceUiEffect>(
    initialState = {
        Activate4gDeviceUiState()
    }
) {

    // Toggled by OnResume and OnPause. It decides whether sendBindDeviceUiEffect emits an effect
    // now or caches it.
    private var isActive: Boolean = false   // 是否前台

    var deviceUUID = ""
    var deviceType = ""
    // The !! throws if the argument is missing, so the ViewModel cannot be created without it.
    private val uuidAndType = savedStateHandle.get<String>("arg_uuid_and_type")!!

    companion object {
        private const val BANNER_AUTO_PERIOD: Long = 8 * 1000
    }

    private var mBannerAutoScrollJob: Job? = null

    // Waits are in seconds. The leading 0 makes the first bind attempt immediate. With the
    // fallback used when config returns null, the queue is [0,10,20,30,60,60], giving six
    // attempts.
    val mActivateAwaitTimeQueue: MutableList<Int> = arrayListOf<Int>(0).apply {
        addAll(TGGlobalConfigHelper.getInstance().bindWaitingTimeFor4gIntervals ?: arrayListOf(10, 20, 30, 60, 60))
    }

    // Evaluated in init before polling starts removing entries, so it sums the full queue. The
    // fallback gives 180 seconds, which shows as 3 minutes in the content text.
    private val mPollTotalTime: Int by lazy {
        mActivateAwaitTimeQueue.sum()
    }

    init {
        // Example trace: "U&pair=T&4g" splits into ["U", "T&4g"]. The type still holds "&", so it
        // splits again into ["T", "4g"]. This leaves deviceUUID "U&T" and deviceType "4g".
        if (uuidAndType.length == 33 && uuidAndType.contains("&pair=") && uuidAndType.endsWith("&4g")) {
            val split = uuidAndType.split("&pair=")
            if (split.size >= 2) {
                deviceUUID = split[0]
                deviceType = split[1]
                // 类型部分仍带 "&" 时，前一段拼回 uuid
                if (!StringUtils.isEmpty(deviceType) && deviceType.contains("&")) {
                    val split1 = deviceType.split("&")
                    if (split1.size >= 2) {
                        deviceUUID = deviceUUID + "&" + split1[0]
                        deviceType = split1[1]
                    }
                }
            }
            TGLog.i("DeviceProgressFragment", "deviceUUID: $deviceUUID, deviceType: $deviceType")
        } else if (uuidAndType.contains("&")) {
            val split = uuidAndType.split("&")
            if (split.size >= 2) {
                deviceUUID = split[0]
                deviceType = split[1]
            }
        }

        state = state.copy(
            content = resStr(R.string.activate_4g_loading_content, mPollTotalTime / 60),
            banner = arrayListOf<HintBannerItem>().apply {
                add(HintBannerItem(getResStr(R.string.activate_4g_banner_title), getResStr(R.string.activate_4g_banner1)))
                add(HintBannerItem(getResStr(R.string.activate_4g_banner_title), getResStr(R.string.activate_4g_banner2)))
                add(HintBannerItem(getResStr(R.string.activate_4g_banner_title), getResStr(R.string.activate_4g_banner3)))
                add(HintBannerItem(getResStr(R.string.activate_4g_banner_title), getResStr(R.string.activate_4g_banner4)))
                add(HintBannerItem(getResStr(R.string.activate_4g_banner_title), getResStr(R.string.activate_4g_banner5)))
            }
        )

        startBannerAutoscroll()

        bindDevicePoll()
    }

    private fun bindDevicePoll() {
        viewModelScope.launch {
            while (true) {
                // Reached only after every queued attempt ended without success, 51934 or 51935.
                if (mActivateAwaitTimeQueue.isEmpty()) {
                    sendBindDeviceUiEffect(Activate4gDeviceUiEffect.NavAddedFailure(deviceUUID, "sim"))
                    break
                }
                // Each pass consumes one wait and then calls bindDevice. The queue length
                // therefore caps the number of attempts.
                delay(mActivateAwaitTimeQueue.removeAt(0).toLong() * 1000)
                val result = deviceBindRepository.bindDevice(deviceUUID, deviceType, "scan")
                when(result) {
                    is Result.Success -> {
                        // A composite uuid holding "&" is replaced by the uuid the bind result
                        // returns. A plain uuid is kept as parsed.
                        if (!StringUtils.isEmpty(deviceUUID) && deviceUUID.contains("&")) {
                            val split = deviceUUID.split("&")
                            if (split.size >= 2) {
                                deviceUUID = result.data.uuid
                            }
                        }
                        TGLog.i("DeviceProgressFragment", "viewModelScopeLaunch-deviceUUID: $deviceUUID, deviceType: $deviceType")
                        sendBindDeviceUiEffect(Activate4gDeviceUiEffect.NavDeviceSetName(deviceUUID, result.data))
                        break
                    }
                    is Result.Failed -> {
                        // Other failure codes leave the loop running, so the next queued wait and
                        // retry follow.
                        when(result.code) {
                            51934 -> {   // 已被绑定
                                // For an already-bound device, a composite uuid is cut back to the
                                // piece before the first "&".
                                if (!StringUtils.isEmpty(deviceUUID) && deviceUUID.contains("&")) {
                                    val split = deviceUUID.split("&")
                                    if (split.size >= 2) {
                                        deviceUUID = split[0]
                                    }
                                }
                                sendBindDeviceUiEffect(Activate4gDeviceUiEffect.NavBeenBound(deviceUUID))
                                break
                            }
                            51935 -> {   // uuid参数 格式错误
                                sendBindDeviceUiEffect(Activate4gDeviceUiEffect.ILLEGAL_UUID)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    // Holds effects produced while paused, in the order they arose.
    private var bindDeviceUiEffectCached: MutableList<Activate4gDeviceUiEffect> = mutableListOf()

    private fun replayBindDeviceUiEffect() {
        // isActive is already true here, so each cached effect is sent rather than cached again.
        // The clear afterwards then empties the list.
        for (uiEffect in bindDeviceUiEffectCached) {
            sendBindDeviceUiEffect(uiEffect)
        }
        bindDeviceUiEffectCached.clear()
    }

    private fun sendBindDeviceUiEffect(uiEffect: Activate4gDeviceUiEffect) {
        if (isActive) {
            sendUiEffect(uiEffect)
        } else {
            bindDeviceUiEffectCached.add(uiEffect)
        }
    }

    private fun startBannerAutoscroll() {
        // Cancelling first keeps a single scroll job even when idle intents restart it repeatedly.
        mBannerAutoScrollJob?.cancel()
        mBannerAutoScrollJob = viewModelScope.launch(dispatcher) {
            while (true) {
                delay(BANNER_AUTO_PERIOD)
                // The position grows by one every eight seconds with no upper bound.
                state = state.copy(bannerPosition = state.bannerPosition + 1)
            }
        }
    }

    private fun stopBannerAutoScroll() {
        if (mBannerAutoScrollJob != null)
            mBannerAutoScrollJob!!.cancel()
    }

    override fun onViewIntent(viewIntent: Activate4gDeviceViewIntent) {
        when (viewIntent) {
            Activate4gDeviceViewIntent.OnBannerDragging ->
                stopBannerAutoScroll()

            is Activate4gDeviceViewIntent.OnBannerIdle -> {
                // Takes the position the user settled on, then restarts the timer so the next step
                // comes a full period later.
                state = state.copy(bannerPosition = viewIntent.firstPosition)
                startBannerAutoscroll()
            }

            Activate4gDeviceViewIntent.OnResume -> {
                isActive = true
                replayBindDeviceUiEffect()
            }
            Activate4gDeviceViewIntent.OnPause ->
                isActive = false
        }
    }

}
