/*
 * Settings screen logic for a courtyard light: it reads and writes the light's brightness, its
 * on/off switch and a time control that carries both the detection auto-open flag and the schedule
 * list, all through the repository for the device's uuid. View intents either become navigation
 * effects or go to a handler that snapshots the current state as beforeState, builds a control
 * object and passes both to a set* method. On failure the set* method shows a toast and puts the
 * snapshot back; on success the open and time setters re-read the device. A shared loading counter
 * tracks overlapping requests. Brightness and isOpen are mirrored into per-device preferences, and
 * a persistent-connection observer refreshes isOpen from the thing model.
 */
package com.tg.app.activity.device.settings.courtyardlight

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.model.device.Time
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.courtyardlight.CourtyardLightRepository
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightSchedule
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingLightControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingOpenControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingTimeControl
import com.brirolin.core.message.distribution.Message
import com.brirolin.core.message.distribution.PersistentConnectionMessage
import com.tg.ad.core.common.ktx.getResStr
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.helper.ThinkModelHelper
import com.tg.icam.appcommon.android.PreferenceUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 庭院灯 - ViewModel
 */
@HiltViewModel
class CourtyardLightViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val courtyardLightRepository: CourtyardLightRepository
) : MviViewModel<CourtyardLightViewIntent, CourtyardLightUiState, CourtyardLightEffect>(
    initialState = { CourtyardLightUiState() }
) {

    // Read from the saved-state argument; when it is null, every fetch and every setter below is
    // skipped through its let block.
    val deviceItem: DeviceItem? = savedStateHandle.get<DeviceItem?>("arg_device_item")

    companion object {
        private const val TAG = "CourtyardLightViewModel"
        // Preference key prefixes; the device uuid is appended, so each device keeps its own
        // cached brightness and switch state.
        private const val KEY_BRIGHTNESS = "courtyard_light_brightness_"
        private const val KEY_IS_OPEN = "courtyard_light_is_open_"
        // Upper bound checked by handleAddSchedule before it builds a new list.
        const val MAX_SCHEDULE_COUNT = 10
    }

    init {
        // Registered once, at construction, so device status pushes can update isOpen even if the
        // screen never asks for it.
        setupPersistentConnectionObserver()
    }

    /**
     * 获取灯光亮度设置
     */
    private fun getLightingLight(uuid: String) {
        // Incremented before the launch and decremented in finally, so the counter stays balanced
        // even when the repository call throws.
        setLoading(true)
        viewModelScope.launch {
            try {
                when (val result = courtyardLightRepository.getLightingLightControl(uuid)) {
                    is Result.Success -> {
                        // A success with null data leaves the state unchanged.
                        result.data?.let { control ->
                            TGLog.i(TAG, "getLightingLightControl成功: light=${control.light}")
                            // Clamped to the slider range, e.g. a device value of 0 becomes 1 and
                            // 150 becomes 100.
                            val brightness = control.light.coerceIn(1, 100)
                            // Goes through updateStateAndCache so that a changed brightness is
                            // also written to preferences.
                            updateStateAndCache(state.copy(brightness = brightness))
                        }
                    }

                    is Result.Failed -> {
                        TGLog.e(TAG, "getLightingLightControl失败: $result")
                    }

                }
            } catch (e: Exception) {
                TGLog.e(TAG, "获取亮度设置异常: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * 获取开关设置
     */
    private fun getLightingOpen(uuid: String) {
        setLoading(true)
        viewModelScope.launch {
            try {
                when (val result = courtyardLightRepository.getLightingOpenControl(uuid)) {
                    is Result.Success -> {
                        result.data?.let { control ->
                            TGLog.i(TAG, "getLightingOpenControl成功: status=${control.status}")
                            // Any status other than 1 is treated as off.
                            val isOpen = control.status == 1
                            updateStateAndCache(state.copy(isOpen = isOpen))
                        }
                    }

                    is Result.Failed -> {
                        TGLog.e(TAG, "getLightingOpenControl失败: $result")
                    }

                }
            } catch (e: Exception) {
                TGLog.e(TAG, "获取开关设置异常: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * 获取人体侦测自动开启和定时任务
     */
    private fun getLightingTime(uuid: String) {
        setLoading(true)
        viewModelScope.launch {
            try {
                when (val result = courtyardLightRepository.getLightingTimeControl(uuid)) {
                    is Result.Success -> {
                        result.data?.let { control ->
                            TGLog.i(
                                TAG,
                                "getLightingTimeControl成功: status=${control.status}, timeRanges=${control.timeRanges}"
                            )
                            // Assigned directly because neither the auto-open flag nor the
                            // schedules are cached in preferences.
                            state = state.copy(
                                isAutoOpen = control.status == 1,
                                timeRanges = control.timeRanges
                            )
                        }
                    }

                    is Result.Failed -> {
                        TGLog.e(TAG, "getLightingTimeControl失败: $result")
                    }

                }
            } catch (e: Exception) {
                TGLog.e(TAG, "获取定时任务设置异常: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    // Navigation intents only emit effects; data intents go to a handler or a fetch, and fetches
    // run only when deviceItem is present.
    override fun onViewIntent(viewIntent: CourtyardLightViewIntent) {
        when (viewIntent) {
            is CourtyardLightViewIntent.OpenEntry -> {
                sendUiEffect(CourtyardLightEffect.NavOpenEntry)
            }

            is CourtyardLightViewIntent.OpenDetectingSwitch -> {
                sendUiEffect(CourtyardLightEffect.NavOpenDetectingSwitch)
            }

            is CourtyardLightViewIntent.OpenEditSchedule -> {
                sendUiEffect(
                    CourtyardLightEffect.NavOpenEditSchedule(
                        viewIntent.index,
                        viewIntent.schedule
                    )
                )
            }

            is CourtyardLightViewIntent.OpenAddSchedule -> {
                sendUiEffect(CourtyardLightEffect.NavOpenAddSchedule)
            }

            is CourtyardLightViewIntent.RefreshTimeList -> {
                // The schedules and the auto-open flag come from one time control, so this and
                // GetAutoOpenState trigger the same fetch.
                deviceItem?.let { getLightingTime(it.uuid) }
            }

            is CourtyardLightViewIntent.AddSchedule -> {
                handleAddSchedule(viewIntent.from, viewIntent.to, viewIntent.repeat)
            }

            is CourtyardLightViewIntent.UpdateSchedule -> {
                handleUpdateSchedule(viewIntent.index, viewIntent.from, viewIntent.to, viewIntent.repeat)
            }

            is CourtyardLightViewIntent.UpdateScheduleState -> {
                handleUpdateScheduleState(viewIntent.index, viewIntent.isEnabled)
            }

            is CourtyardLightViewIntent.DeleteSchedules -> {
                handleDeleteSchedules(viewIntent.indices)
            }

            is CourtyardLightViewIntent.SetAutoOpenState -> {
                handleSetAutoOpenState(viewIntent.isAutoOpenState)
            }

            is CourtyardLightViewIntent.GetAutoOpenState -> {
                deviceItem?.let { getLightingTime(it.uuid) }
            }

            is CourtyardLightViewIntent.SetLightOpenState -> {
                handleSetOpenState(viewIntent.isOpen)
            }

            is CourtyardLightViewIntent.GetLightOpenState -> {
                deviceItem?.let { getLightingOpen(it.uuid) }
            }

            is CourtyardLightViewIntent.SetBrightness -> {
                handleSetBrightness(viewIntent.brightness)
            }

            // Matched without is, so GetBrightness is a single object rather than a class.
            CourtyardLightViewIntent.GetBrightness -> {
                deviceItem?.let { getLightingLight(it.uuid) }
            }

            is CourtyardLightViewIntent.OpenScheduleList -> {
                sendUiEffect(CourtyardLightEffect.NavOpenScheduleList)
            }
        }
    }

    // --- Intent Handlers ---

    private fun handleAddSchedule(from: Time, to: Time, repeat: Int) {
        // Uses the list already in state, e.g. with 10 schedules loaded a toast is shown and no
        // request is sent, even when deviceItem is null.
        if (state.timeRanges.size >= MAX_SCHEDULE_COUNT) {
            sendUiEffect(
                CourtyardLightEffect.BottomToast(
                    getResStr(com.welveto.custom.R.string.text_scheduled_reached)
                )
            )
            return
        }

        deviceItem?.let {
            // Snapshot used by setLightingTime to restore the state if the device rejects the
            // change.
            val beforeState = state.copy()
            val updatedRanges = state.timeRanges.toMutableList().apply {
                // A newly added schedule starts enabled, with state 1.
                add(CourtyardLightSchedule(from, to, 1, repeat))
            }

            // The control always carries the whole list together with the current auto-open flag,
            // so every schedule edit resends both.
            val control = LightingTimeControl(if (state.isAutoOpen) 1 else 0, updatedRanges)
            // Navigation back to the list happens only after the device accepts the change.
            setLightingTime(it.uuid, control, beforeState) {
                sendUiEffect(CourtyardLightEffect.NavOpenScheduleList)
            }
        }
    }

    private fun handleUpdateSchedule(index: Int, from: Time, to: Time, repeat: Int) {
        deviceItem?.let {
            val beforeState = state.copy()
            val updatedRanges = state.timeRanges.toMutableList()

            // An out-of-range index sends nothing and logs nothing.
            if (index in updatedRanges.indices) {
                val oldSchedule = updatedRanges[index]
                // Keeps the old schedule's enabled state and replaces only the times and the
                // repeat value.
                updatedRanges[index] = CourtyardLightSchedule(
                    from, to, oldSchedule.state, repeat
                )
                val control = LightingTimeControl(if (state.isAutoOpen) 1 else 0, updatedRanges)
                setLightingTime(it.uuid, control, beforeState) {
                    sendUiEffect(CourtyardLightEffect.NavOpenScheduleList)
                }
            }
        }
    }

    private fun handleUpdateScheduleState(index: Int, isEnabled: Boolean) {
        deviceItem?.let {
            val beforeState = state.copy()
            val updatedRanges = state.timeRanges.toMutableList()

            if (index in updatedRanges.indices) {
                val schedule = updatedRanges[index]
                updatedRanges[index] = schedule.copy(state = if (isEnabled) 1 else 0)

                // Applied before the request so the toggle shows at once; beforeState was taken
                // earlier and is restored on failure.
                state = state.copy(timeRanges = updatedRanges)

                val control = LightingTimeControl(if (state.isAutoOpen) 1 else 0, updatedRanges)
                setLightingTime(it.uuid, control, beforeState)
            } else {
                TGLog.e(TAG, "更新定时任务状态失败: 索引 $index 超出范围")
            }
        }
    }

    private fun handleDeleteSchedules(indices: List<Int>) {
        deviceItem?.let {
            val beforeState = state.copy()
            val updatedRanges = state.timeRanges.toMutableList()
            // Removing from the highest index down keeps the remaining indices valid, e.g.
            // deleting [1, 3] from five items removes index 3 and then index 1; in ascending order
            // the second removal would hit what was index 4.
            indices.sortedDescending().forEach { index ->
                if (index in updatedRanges.indices) {
                    updatedRanges.removeAt(index)
                }
            }
            state = state.copy(timeRanges = updatedRanges)

            val control = LightingTimeControl(if (state.isAutoOpen) 1 else 0, updatedRanges)
            setLightingTime(it.uuid, control, beforeState, null)
        }
    }

    private fun handleSetAutoOpenState(isAutoOpen: Boolean) {
        deviceItem?.let {
            val beforeState = state.copy()
            // The new flag is not applied to state here; it shows up only after the re-fetch that
            // follows a successful write.
            val control = LightingTimeControl(if (isAutoOpen) 1 else 0, state.timeRanges)
            setLightingTime(it.uuid, control, beforeState, null)
        }
    }

    private fun handleSetOpenState(isOpen: Boolean) {
        deviceItem?.let {
            val beforeState = state.copy()
            updateStateAndCache(state.copy(isOpen = isOpen, isAutoOpen = state.isAutoOpen))
            val control = LightingOpenControl(if (isOpen) 1 else 0)
            setLightingOpen(it.uuid, control, beforeState)
        }
    }

    private fun handleSetBrightness(brightness: Int) {
        deviceItem?.let {
            val beforeState = state.copy()
            // Shadows the parameter with a clamped value, e.g. 0 becomes 1, so the device, the
            // state and the cache all get the same number.
            val brightness = brightness.coerceIn(1, 100)
            updateStateAndCache(state.copy(brightness = brightness))
            val control = LightingLightControl(brightness)
            setLightingLight(it.uuid, control, beforeState)
        }
    }

    // --- Data Update & Persistence ---

    private fun saveBrightnessToCache(uuid: String, brightness: Int) {
        val context = TGApplicationBase.getApplicationContext()
        // 只保存1-100之间的有效值
        if (brightness in 1..100) {
            PreferenceUtil.setInt(context, KEY_BRIGHTNESS + uuid, brightness)
        }
    }

    private fun saveIsOpenToCache(uuid: String, isOpen: Boolean) {
        PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), KEY_IS_OPEN + uuid, isOpen)
    }

    // --- Repository Interaction ---

    /*region 设置庭院灯 */

    private fun setLightingLight(
        uuid: String, control: LightingLightControl, beforeState: CourtyardLightUiState,
    ) {
        // Unlike the switch and time setters, a successful brightness write does not re-read the
        // device and keeps the optimistic value.
        setLoading(true)
        viewModelScope.launch {
            TGLog.i(TAG, "开始设置庭院灯亮度: light=${control.light}")
            when (val result = courtyardLightRepository.setLightingLightControl(uuid, control)) {
                is Result.Success -> {
                    setLoading(false)
                }

                is Result.Failed -> {
                    TGLog.e(TAG, "setLightingLight设置失败: $result")
                    sendUiEffect(CourtyardLightEffect.BottomToast(getResStr(com.welveto.custom.R.string.setting_fail)))
                    // Restored through updateStateAndCache so the cached preference values roll
                    // back along with the UI state.
                    updateStateAndCache(beforeState)
                    setLoading(false)
                }

            }
        }
    }

    private fun setLightingOpen(
        uuid: String, control: LightingOpenControl, beforeState: CourtyardLightUiState,
    ) {
        setLoading(true)
        viewModelScope.launch {
            TGLog.i(TAG, "开始设置庭院灯开关: status=${control.status}")
            when (val result = courtyardLightRepository.setLightingOpenControl(uuid, control)) {
                is Result.Success -> {
                    TGLog.i(TAG, "setLightingOpenControl成功")
                    setLoading(false)
                    // Re-reads the switch from the device so the shown value matches what the
                    // device reports; that fetch keeps its own loading count.
                    getLightingOpen(uuid)
                }

                is Result.Failed -> {
                    TGLog.e(TAG, "setLightingOpen设置失败: $result")
                    sendUiEffect(CourtyardLightEffect.BottomToast(getResStr(com.welveto.custom.R.string.setting_fail)))
                    updateStateAndCache(beforeState)
                    setLoading(false)
                }

            }
        }
    }

    private fun setLightingTime(
        uuid: String,
        control: LightingTimeControl,
        beforeState: CourtyardLightUiState,
        onSuccess: (() -> Unit)? = null
    ) {
        setLoading(true)
        viewModelScope.launch {
            TGLog.i(
                TAG,
                "开始设置庭院灯定时和侦测开关: status=${control.status}, timeRanges=${control.timeRanges.size}"
            )
            when (val result = courtyardLightRepository.setLightingTimeControl(uuid, control)) {
                is Result.Success -> {
                    TGLog.i(TAG, "setLightingTimeControl成功")
                    // Applies the sent list at once, then getLightingTime replaces it and the
                    // auto-open flag with whatever the device returns.
                    state = state.copy(timeRanges = control.timeRanges)
                    getLightingTime(uuid)
                    setLoading(false)
                    onSuccess?.invoke()
                }

                is Result.Failed -> {
                    TGLog.e(TAG, "setLightingTime设置失败: $result")
                    sendUiEffect(CourtyardLightEffect.BottomToast(getResStr(com.welveto.custom.R.string.setting_fail)))
                    // Replaces the whole state with the snapshot without touching preferences,
                    // which is fine here because time settings are not cached.
                    state = beforeState
                    setLoading(false)
                }

            }
        }
    }

    /*endregion*/

    private fun setLoading(loading: Boolean) {
        // A counter rather than a flag keeps the spinner on until the last overlapping request
        // finishes, e.g. a set plus its follow-up get goes 1, 2, 1, 0; the floor at 0 absorbs
        // extra decrements.
        val newLoadingCount = if (loading) {
            state.loadingCount + 1
        } else {
            (state.loadingCount - 1).coerceAtLeast(0)
        }
        state = state.copy(
            isLoading = newLoadingCount > 0,
            loadingCount = newLoadingCount
        )
    }

    private fun setupPersistentConnectionObserver() {
        PersistentConnectionMessage.observe { message: Message ->
            TGLog.d(TAG, "PersistentConnectionMessage: $message")
            try {
                val jsonStr = message.param
                // A blank payload or the literal text "null" is ignored before JSON parsing.
                if (jsonStr.isNullOrEmpty() || jsonStr == "null") return@observe

                val jsonObject = JSONObject(jsonStr)
                // Missing fields become empty strings, so a message with no tag and no keys fails
                // the status check below.
                val tag = if (jsonObject.has("tag")) jsonObject.optString("tag") else ""
                val keys = if (jsonObject.has("keys")) jsonObject.optString("keys") else ""

                // Either a LightOpen key or a device_status tag counts as a status change; every
                // other message is dropped.
                val isStatusChange = keys.contains("LightOpen") || tag.contains("device_status")
                if (!isStatusChange) return@observe

                val uuid = if (jsonObject.has("uuid")) jsonObject.optString("uuid") else ""
                val currentUuid = deviceItem?.uuid
                // Messages for other devices are ignored, and when deviceItem is null the null
                // uuid never equals the parsed string.
                if (uuid == currentUuid) {
                    TGLog.d(TAG, "收到设备状态变化消息，更新物模型数据 uuid=$uuid")
                    // The observer callback is not suspending, so the thing-model fetch runs in
                    // the ViewModel scope and stops when the scope is cancelled.
                    viewModelScope.launch {
                        getThingModelSuspend(uuid)
                    }
                }
            } catch (e: Exception) {
                TGLog.e(TAG, "解析 PersistentConnectionMessage 失败: ${e.message}")
            }
        }
    }

    // Only isOpen and brightness are persisted, and each only when it differs from the previous
    // state.
    private fun updateStateAndCache(newState: CourtyardLightUiState) {
        val oldState = state
        state = newState

        deviceItem?.let {
            if (oldState.isOpen != newState.isOpen) {
                saveIsOpenToCache(it.uuid, newState.isOpen)
            }
            //只保存1-100之间的有效亮度值
            if (oldState.brightness != newState.brightness && newState.brightness in 1..100) {
                saveBrightnessToCache(it.uuid, newState.brightness)
            }
        }
    }

    // Bridges the callback API into a suspend call; each callback path, including parse errors,
    // resumes once, so the caller never waits forever.
    suspend fun getThingModelSuspend(uuid: String) {
        suspendCoroutine { continuation ->
            ThinkModelHelper.getInstance().getThingModel(
                uuid,
                object : ThinkModelHelper.ThinkModelCallBack<Map<String, Any>> {

                    override fun onOtherError(error: String) {
                        Log.e(TAG, "getThingModel onOtherError: $error")
                        continuation.resume(Unit)
                    }

                    override fun onResponseError(errorCode: Int, errorInfo: String) {
                        Log.e(
                            TAG,
                            "getThingModel onResponseError: errorCode=$errorCode, errorInfo=$errorInfo"
                        )
                        continuation.resume(Unit)
                    }

                    override fun success(responseT: Map<String, Any>?) {
                        TGLog.i(TAG, "获取物模型成功: ${GsonUtils.toJson(responseT)}")
                        try {
                            // A response without a properties map resumes the coroutine and
                            // returns from success without changing the state.
                            val properties =
                                responseT?.get("properties") as? Map<String, Any> ?: run {
                                    continuation.resume(Unit)
                                    return
                                }

                            // The value is compared as a Double, so 1 and 1.0 both mean on; a
                            // missing or non-numeric LightOpen is treated as off and cached as
                            // such.
                            properties.let { props ->
                                val isOpen = (props["LightOpen"] as? Number)?.toDouble()?.equals(
                                    1.0
                                ) == true
                                updateStateAndCache(state.copy(isOpen = isOpen))

                                continuation.resume(Unit)
                            }
                        } catch (e: Exception) {
                            Log.e(
                                TAG,
                                "Failed to parse ThingModelProperties: ${e.message}",
                                e
                            )
                            continuation.resume(Unit)
                        }
                    }
                })
        }
    }

    // Defaults are off and brightness 0, so a device with no cached values shows as off with an
    // invalid brightness until the device reports.
    fun loadFromCache(uuid: String) {
        val context = TGApplicationBase.getApplicationContext()
        val isOpen = PreferenceUtil.getBoolean(context, KEY_IS_OPEN + uuid, false)
        val brightness = PreferenceUtil.getInt(context, KEY_BRIGHTNESS + uuid, 0)

        TGLog.i(TAG, "loadFromCache: isOpen=$isOpen, brightness=$brightness")

        // 验证缓存的亮度值是否有效，默认为0（无效值）
        val validBrightness = if (brightness in 1..100) brightness.coerceIn(1, 100) else 0

        // Skips the state update when nothing differs, e.g. a stored 150 becomes 0 and matches a
        // state brightness of 0.
        if (state.isOpen == isOpen && state.brightness == validBrightness) return
        state = state.copy(
            isOpen = isOpen,
            brightness = validBrightness
        )
    }
}
