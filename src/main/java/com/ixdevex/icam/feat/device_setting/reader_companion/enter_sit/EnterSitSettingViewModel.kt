/*
 * Drives a device settings screen with two settings: an enter/leave push switch saved through the
 * remote repository, and a long-sitting reminder duration saved through the device repository. On
 * creation both settings load at the same time, and isLoading stays on until both loads end. View
 * intents update the state at once and then start a save job. Each save is kept in a Job field, so
 * a newer change cancels the one still running. A failed save restores the previous values and
 * sends a Toast effect, and requestCount tracks open push-switch saves so that loading clears only
 * when none remain.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetWorkEnterSitConfig
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitNetWorkRepository
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitRepositroy
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class EnterSitSettingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val deviceRepository: EnterSitRepositroy,
    private val remoteRepository: EnterSitNetWorkRepository,
) : MviViewModel<EnterSitSettingViewIntent, EnterSitSettingUiState, EnterSitSettingUiEffect>(
    initialState = { EnterSitSettingUiState() },
) {
    // The running push-switch save, so that a newer toggle can cancel it.
    private var mChangeEnterSitMsgPushJob: Job? = null
    private var mSetLongSitTimeChangeJob: Job? = null
    // Number of open push-switch saves: onViewIntent adds one before each call, and
    // setEnterSitMsgPushChange takes one off when a request ends or when it cancels a job that is
    // still active.
    private var requestCount = 0
    // Last duration in minutes known to be on the device, from the load or from a successful save,
    // and used to roll back a failed save; it stays null until one of those succeeds.
    private var mSavedDuration: Int? = null
    val TAG = EnterSitSettingViewModel::class.java.simpleName
    // Non-null asserted, so the ViewModel throws if the navigation argument is missing.
    private val deviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!

    init {
        fetchData()
    }

    private fun fetchData() {
        setState(state.copy(isLoading = true))

        // The two child launches run in parallel and the parent job completes only after both, so
        // invokeOnCompletion clears loading once, after the second load ends.
        viewModelScope.launch {
            launch { loadNotifySetting() }
            launch { loadUndisturbedSetting() }
        }.invokeOnCompletion { setState(state.copy(isLoading = false)) }
    }

    /** The push settings: the enter switch is on when the "enter" item is enabled. */
    private suspend fun loadNotifySetting() {
        val result = remoteRepository.getNotifySetting(deviceItem.uuid, deviceItem.id)
        if (result is Result.Success) {
            val bean = result.data
            // The switch is on only if an item tagged "enter" has isStatus true; a null item list
            // gives false.
            setState(state.copy(notifyDataBean = bean,
                enterSitSwitchOpened = bean.item?.any { "enter" == it.tag && it.isStatus } == true))
        } else if (result is Result.Failed) {
            TGLog.i(TAG, "loadNotifySettingFail msg = ${result.msg} ,code =${result.code} ")
        }
    }

    /** The long-sitting reminder time; a duration of 0 minutes means off. */
    private suspend fun loadUndisturbedSetting() {
        val result = deviceRepository.getEnterSitConfig(deviceItem.uuid)
        if (result is Result.Success) {
            val duration = result.data.duration
            mSavedDuration = duration
            // Splits minutes into hour and minute, e.g. 95 becomes 1 h 35 min with the switch on,
            // and 0 becomes 0:00 with the switch off.
            setState(state.copy(hour = duration / 60, minute = duration % 60, longSitSwitchOpened = duration != 0))
        } else if (result is Result.Failed) {
            TGLog.i(TAG, "loadUndisturbedSettingFail msg = ${result.msg} ,code =${result.code} ")
        }
    }

    // Builds the changeNotifySetting body: device_id, is_push "1" when the list is non-empty,
    // push_interval (or "0"), push_params and undisturbed. It also changes the bean: it adds
    // "doorbell" to the list when that item is enabled, then sets each item's isStatus to whether
    // its tag is in the list.
    private fun getRequestParams(realPushList: MutableList<String>): JSONObject {
        val maps: MutableMap<String, String> = HashMap()
        maps["device_id"] = deviceItem.id.toString()
        maps["is_push"] =
            if (realPushList.size == 0) "0" else "1"
        maps["push_interval"] = state.notifyDataBean?.interval?.toString() ?: "0"
        if (state.notifyDataBean != null) {
            val interval: Int = state.notifyDataBean!!.interval
            state.notifyDataBean!!.interval = interval
        }
        if (state.notifyDataBean != null) {
            for (notifyItemBean in state.notifyDataBean!!.item) {
                if ("doorbell" == notifyItemBean.tag && notifyItemBean.isStatus && !realPushList.contains("doorbell")) {
                    realPushList.add("doorbell")
                }
            }
        }
        // The string map is serialized and parsed back into a JSONObject so that a list and a
        // nested object can be put into it.
        val obj: JSONObject = JSON.parseObject(JSON.toJSONString(maps))
        obj.put("push_params", realPushList)
        if (state.notifyDataBean != null) {
            if (state.notifyDataBean!!.item != null) {
                for (body in state.notifyDataBean!!.item) {
                    body.isStatus = realPushList.contains(body.tag)
                }
            }
        }
        if (state.notifyDataBean != null) {
            val undisturbed = state.notifyDataBean!!.undisturbed
            obj["undisturbed"] = JSON.parseObject(JSON.toJSONString(undisturbed))
        }
        return obj
    }

    /**
     * 修改有人进出通知开关
     */
    private fun setEnterSitMsgPushChange(newValue: Boolean) {
        // Sets the switch optimistically, then sends the full push list with "enter" and "leave"
        // both set to newValue.
        val oldValue = state.enterSitSwitchOpened
        TGLog.w(TAG, "setEnterSitMsgPushChange->newValue =" + newValue + ",oldValue=" + oldValue)
        // A cancelled job that is still active will not reach its own decrement, so its share of
        // requestCount is taken off here.
        if (mChangeEnterSitMsgPushJob?.isActive == true) requestCount--
        mChangeEnterSitMsgPushJob?.cancel()
        setState(state.copy(enterSitSwitchOpened = newValue, isLoading = true))
        mChangeEnterSitMsgPushJob = viewModelScope.launch {
            val maps: MutableMap<String, String> = HashMap()
            maps["device_id"] = deviceItem.id.toString()
            val realPushList: MutableList<String> = ArrayList()
            if (null != state.notifyDataBean) {
                val bodyList = state.notifyDataBean?.item
                if (bodyList != null) {
                    // The enter and leave items follow the switch, then every enabled tag is
                    // collected; e.g. with items enter, leave and doorbell, only doorbell on and
                    // newValue false, the list is [doorbell].
                    for (body in bodyList) {
                        if ("enter" == body.tag) {
                            body.isStatus = newValue
                        }
                        if ("leave" == body.tag) {
                            body.isStatus = newValue
                        }
                    }
                    for (bean in bodyList) {
                        if (bean.isStatus) {
                            realPushList.add(bean.tag)
                        }
                    }
                }
            }
            val result = remoteRepository.changeNotifySetting(
                getRequestParams(realPushList)
            )

            // On failure only the switch is set back to oldValue, and the user gets a toast.
            if (result is Result.Failed) {
                setState(state.copy(enterSitSwitchOpened = oldValue))
                sendUiEffect(EnterSitSettingUiEffect.Toast(getResStr(R.string.change_wifi_failed)))
            }

            requestCount--
            if (requestCount <= 0) {
                setState(state.copy(isLoading = false))
            }
        }
    }

    /**
     * 设置久坐提醒
     */
    private fun setLongSitTimeChange() {
        // Any earlier reminder save is cancelled so that only the latest hour and minute are sent.
        mSetLongSitTimeChangeJob?.cancel()
        mSetLongSitTimeChangeJob = viewModelScope.launch {
            setState(state.copy(isLoading = true))

            // e.g. 1 h 30 min gives 90; 0 means the reminder is off.
            val duration = state.hour * 60 + state.minute
            val config =
                NetWorkEnterSitConfig(duration)

            // The switch is set from the duration before the request, for an immediate UI update.
            if (duration == 0) {
                setState(state.copy(longSitSwitchOpened = false))
            } else {
                setState(state.copy(longSitSwitchOpened = true))
            }

            TGLog.i(TAG, "setLongSitTimeChange = $config,uuid = ${deviceItem.uuid}")
            val result = deviceRepository.setEnterSitConfig(deviceItem.uuid, config)
            if (result is Result.Success) {
                setState(state.copy(isLoading = false))
                mSavedDuration = duration
                TGLog.i(TAG, "setLongSitTimeChangeSuccess ")
            } else if (result is Result.Failed) {
                // A failed switch-off turns the switch back on even when no saved duration is
                // known; with a saved duration, hour, minute and switch are all restored from it.
                if (duration == 0) {
                    setState(state.copy(longSitSwitchOpened = true))
                }
                mSavedDuration?.let { setState(state.copy(hour = it / 60, minute = it % 60, longSitSwitchOpened = it != 0)) }
                TGLog.i(TAG, "setLongSitTimeChangeFail msg = ${result.msg} ,code =${result.code} ")
                sendUiEffect(EnterSitSettingUiEffect.Toast(getResStr(R.string.change_wifi_failed)))
                setState(state.copy(isLoading = false))
            }
        }
    }

    // Maps each user intent to a state change or a save.
    override fun onViewIntent(viewIntent: EnterSitSettingViewIntent) {
        when (viewIntent) {
            is EnterSitSettingViewIntent.EnterSittingMsgPushSwitchChanged -> {
                TGLog.i(
                    TAG,
                    "data-flow-onViewIntent->state =" + state.enterSitSwitchOpened + ",isChecked =" + viewIntent.isChecked
                )

                // Intents that match the current state are ignored; the count is raised before the
                // call so that the job's later decrement balances it.
                if (viewIntent.isChecked != state.enterSitSwitchOpened) {
                    requestCount++
                    setEnterSitMsgPushChange(viewIntent.isChecked)
                }
            }

            is EnterSitSettingViewIntent.LongSitSwitchChanged -> {
                // Only switching off acts here: the time is set to 0:00 and saved, which also sets
                // the switch off; a non-zero time comes in through TimePickerConfirm.
                if (viewIntent.isChecked != state.longSitSwitchOpened) {
                    if (!viewIntent.isChecked) {
                        setState(state.copy(hour = 0, minute = 0))
                        setLongSitTimeChange()
                    }
                }
            }

            EnterSitSettingViewIntent.TimeClick -> {
                setState(state.copy(isPickerShowing = true))
            }

            is EnterSitSettingViewIntent.TimePickerConfirm -> {
                // The picked time goes into state first, because setLongSitTimeChange reads hour
                // and minute from state.
                setState(state.copy(hour = viewIntent.hour.toInt(), minute = viewIntent.minute.toInt()))
                setLongSitTimeChange()
            }

            EnterSitSettingViewIntent.TimePickerDisappear -> {
                setState(state.copy(isPickerShowing = false))
            }
        }
    }
}
