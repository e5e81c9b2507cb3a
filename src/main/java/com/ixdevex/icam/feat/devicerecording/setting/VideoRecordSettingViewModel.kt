/*
 * Backs the device video-recording settings screen. It first shows the locally cached recording
 * config, then fetches the config from the repository and shows it only if the user has not yet
 * changed anything. Each user action follows the same path: change the state right away, set
 * isLoading, call the repository, then either restore the old value with a toast or write the new
 * value into the shared deviceSettingsInfo and broadcast it. The hasUserChanges flag and the
 * deviceSettingsInfo instance are shared by the init-time fetch and every intent handler.
 */
package com.ixdevex.icam.feat.devicerecording.setting

import android.content.Context
import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.filterIsObject
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.limiter
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.devicerecording.configold.RecordVideoConfigRepository
import com.ixdevex.icam.data.devicerecording.configold.model.RecordVideoConfigInfo
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class VideoRecordSettingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @ApplicationContext private val context: Context,
    private val recordConfigRepository: RecordVideoConfigRepository,
) : MviViewModel<VideoRecordSettingViewIntent, VideoRecordSettingUiState, VideoRecordSettingUiEffect>(
    VideoRecordSettingUiState()
) {
    /**
     * The three arguments are read with !!, so the screen must be opened with all of them stored
     * under these exact keys, or construction throws.
     */
    private val deviceItem: DeviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!
    private val deviceFeature: DeviceFeature = savedStateHandle.get<DeviceFeature>("arg_device_feature")!!
    /**
     * This one object is mutated in place by the handlers below and sent as the broadcast extra.
     */
    private val deviceSettingsInfo: DeviceSettingsInfo =
        savedStateHandle.get<DeviceSettingsInfo>("arg_device_settings")!!

    /**
     * The cached config is applied synchronously so the screen has values before the network fetch
     * launched below returns.
     */
    init {
        //读取上次的缓存配置
        val config = recordConfigRepository.getLocalConfig(
            deviceItem,
            deviceFeature,
            deviceSettingsInfo
        )
        // If the cache read fails, the state keeps its defaults until the fetch succeeds.
        if (config.isSuccessful) {
            showConfig(config.data)
        }

        viewModelScope.launch {
            fetchRecordConfig()
        }
    }

    /**
     * Set by every handler that changes a value and never reset, so after the first user edit a
     * late fetch result no longer overwrites the screen.
     */
    private var hasUserChanges = false //true:用户主动操作过配置项，页面不被接口刷新

    /**
     * On success the fetch still broadcasts deviceSettingsInfo even when hasUserChanges suppresses
     * the display update.
     */
    private suspend fun fetchRecordConfig() {
        val res = recordConfigRepository.getConfig(
            deviceItem,
            deviceFeature,
            deviceSettingsInfo
        )

        if (res.isSuccessful) {
            //拉取成功
            if (!hasUserChanges) showConfig(res.data)

            //发送广播，通知设置页面读取最新的deviceSettingsInfo
            sendUpdateSettingBroadcast(deviceSettingsInfo)

        } else {
            // A failure waits 500 ms before the failure toast is emitted.
            delay(500)
            setEffect(VideoRecordSettingUiEffect.Toast(getResStr(R.string.get_failed)))
        }

    }

    /**
     * Switches to the main dispatcher to send the broadcast; the action string and extra key must
     * match what the receiving settings screen listens for.
     */
    private suspend fun sendUpdateSettingBroadcast(deviceSettingsInfo: DeviceSettingsInfo) {
        withContext(Dispatchers.Main) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
                action = "Intent_action_device_settings"
                putExtra("settings_ext_device_info", deviceSettingsInfo)
            })
        }
    }

    /**
     * Copies only the seven config fields, so isLoading and isTypeDialogShowing keep their current
     * values.
     */
    private fun showConfig(info: RecordVideoConfigInfo) {
        setState(
            state.copy(
                recordType = info.recordType,
                recordTypeList = info.recordTypeList,
                timeMode = info.timeMode,
                maxTime = info.maxTime,
                timeConfig = info.timeConfig,
                definitionList = info.definitionList,
                definitionIndex = info.definitionIndex
            )
        )
    }

    /**
     * Each intent type gets its own collector. Clicks of one type are handled one at a time, each
     * waiting for its repository call, while different types can overlap. Every `state` read after
     * a suspension sees the latest state, not a snapshot.
     */
    override fun onCollectViewIntent() {
        // The menu opens only when there is more than one record type to choose from.
        viewIntent.filterIsObject(VideoRecordSettingViewIntent.OnTypeMenuClick)
            .limiter()
            //只有多种录制类型时才展开菜单
            .filter { state.recordTypeList.size > 1 }
            .launchIn(viewModelScope) {
                setState(state.copy(isTypeDialogShowing = true))
            }

        // Closing the type menu sets only isTypeDialogShowing back to false.
        viewIntent.filterIsObject(VideoRecordSettingViewIntent.OnTypeMenuDisappear)
            .launchIn(viewModelScope) {
                setState(state.copy(isTypeDialogShowing = false))
            }

        // The dialog is closed before any check, so an out-of-range or unchanged pick still
        // dismisses it. Example: with list [(A,…),(B,…)] and current A, position 1 yields B, which
        // is shown at once and sent with the current definitionIndex.
        viewIntent.filterIsInstance<VideoRecordSettingViewIntent.OnTypeItemClick>()
            .onEach {
                setState(state.copy(isTypeDialogShowing = false))
                //如果当前租的条数没有当前位置，直接跳出
                if (it.position !in 0..<state.recordTypeList.size) return@onEach
                //当前选择的选择
                val oldRecordType = state.recordType
                //点击列表获得的录制类型
                val newRecordType = state.recordTypeList[it.position].first

                //如果选择的录制类型一样，直接跳出
                if (newRecordType == oldRecordType) return@onEach

                //用户更改过配置，页面不被接口刷新
                hasUserChanges = true

                //设置当前选择，同时设置loading状态
                setState(
                    state.copy(
                        recordType = newRecordType,
                        isLoading = true
                    )
                )

                //请求设置同时录制类型
                val res = recordConfigRepository.updateRecordVideoTypeAndDefinition(
                    deviceItem,
                    newRecordType,
                    state.definitionIndex
                )
                //更新失败的时候还原成上次选择的录制类型
                if (!res.isSuccessful) {
                    // The revert copies the state as it is now, so fields changed by other
                    // handlers during the request are kept and only recordType goes back.
                    setEffect(VideoRecordSettingUiEffect.Toast(res.msg))
                    setState(
                        state.copy(recordType = oldRecordType)
                    )
                } else {
                    //更新成功，赋值deviceSettingsInfo
                    deviceSettingsInfo.recordType = newRecordType
                    //发送广播，通知设置页面读取最新的deviceSettingsInfo
                    sendUpdateSettingBroadcast(deviceSettingsInfo)
                }

                //收起loading状态
                setState(
                    state.copy(isLoading = false)
                )
            }
            .launchIn(viewModelScope)


        //点击列表指定索引录制时间
        viewIntent.filterIsInstance<VideoRecordSettingViewIntent.OnTimeItemClick>()
            .onEach {
                //如果当前租的条数没有当前位置，直接跳出
                if (it.position !in 0..<state.timeConfig.size) return@onEach
                //点击列表获得的当前索引id的秒值
                val newMaxTime = state.timeConfig[it.position].first
                //当前选择的选择
                val oldMaxTime = state.maxTime

                //如果选择的录制时长一样，直接跳出
                if (newMaxTime == oldMaxTime) return@onEach

                //用户更改过配置，页面不被接口刷新
                hasUserChanges = true

                //设置当前选择，同时设置loading状态
                setState(
                    state.copy(
                        maxTime = newMaxTime,
                        isLoading = true
                    )
                )

                //请求设置同时录制时间
                val res = recordConfigRepository.updateRecordVideoMaxTime(deviceItem, newMaxTime)
                //更新失败的时候还原成上次选择的录制时间
                if (!res.isSuccessful) {
                    // As with record type, a failed request restores the previous maxTime. A
                    // successful one stores it in deviceSettingsInfo.max_awake_time before
                    // broadcasting.
                    setEffect(VideoRecordSettingUiEffect.Toast(res.msg))
                    setState(state.copy(maxTime = oldMaxTime))
                } else {
                    //更新成功，赋值deviceSettingsInfo
                    deviceSettingsInfo.max_awake_time = newMaxTime
                    //发送广播，通知设置页面读取最新的deviceSettingsInfo
                    sendUpdateSettingBroadcast(deviceSettingsInfo)
                }

                //收起loading状态
                setState(
                    state.copy(isLoading = false)
                )
            }
            .launchIn(viewModelScope)


        // Slider movement only updates maxTime locally on each event; nothing is sent until
        // OnTimeRangeStop.
        viewIntent.filterIsInstance<VideoRecordSettingViewIntent.OnTimeRangeTouch>()
            .launchIn(viewModelScope) {
                //用户更改过配置，页面不被接口刷新
                hasUserChanges = true

                //设置当前选择时间
                setState(state.copy(maxTime = it.value))
            }

        // Sends whatever maxTime the slider left in state. No previous value is kept, so a failure
        // shows a toast but leaves the new value on screen.
        viewIntent.filterIsInstance<VideoRecordSettingViewIntent.OnTimeRangeStop>()
            .onEach {
                //设置当前loading状态
                setState(
                    state.copy(isLoading = true)
                )

                // maxTime is read here, after loading is set, so it reflects the last touch event
                // handled before the stop.
                val res = recordConfigRepository.updateRecordVideoMaxTime(
                    deviceItem,
                    state.maxTime
                )

                //更新失败的时候提示
                if (!res.isSuccessful) {
                    setEffect(VideoRecordSettingUiEffect.Toast(res.msg))
                } else {
                    //更新成功，赋值deviceSettingsInfo
                    deviceSettingsInfo.max_awake_time = state.maxTime
                    //发送广播，通知设置页面读取最新的deviceSettingsInfo
                    sendUpdateSettingBroadcast(deviceSettingsInfo)
                }

                //收起当前loading状态
                setState(
                    state.copy(isLoading = false)
                )
            }
            .launchIn(viewModelScope)

        viewIntent.filterIsInstance<VideoRecordSettingViewIntent.OnDefinitionItemClick>()
            .onEach {
                // Tapping the definition already selected does nothing and does not set
                // hasUserChanges.
                if (it.position == state.definitionIndex) return@onEach

                //用户更改过配置，页面不被接口刷新
                hasUserChanges = true

                //当前选择，同时设置loading状态
                val oldDefIndex = state.definitionIndex
                // The definition index is applied before the request. oldDefIndex is kept so the
                // previous index can be restored if the request fails.
                setState(
                    state.copy(
                        definitionIndex = it.position,
                        isLoading = true
                    )
                )

                // The same repository call that changes the record type also sets the definition,
                // so the current recordType is passed along unchanged.
                val res = recordConfigRepository.updateRecordVideoTypeAndDefinition(
                    deviceItem,
                    state.recordType,
                    it.position
                )

                //更新失败的时候还原成上次的清晰度视图
                if (!res.isSuccessful) {
                    // On success the position is stored in deviceSettingsInfo.recordStream as a
                    // Byte; on failure the previous index is restored.
                    setEffect(VideoRecordSettingUiEffect.Toast(res.msg))
                    setState(state.copy(definitionIndex = oldDefIndex))
                } else {
                    //更新成功，赋值deviceSettingsInfo
                    deviceSettingsInfo.recordStream = it.position.toByte()
                    //发送广播，通知设置页面读取最新的deviceSettingsInfo
                    sendUpdateSettingBroadcast(deviceSettingsInfo)
                }

                //收起当前loading状态
                setState(
                    state.copy(isLoading = false)
                )

            }
            .launchIn(viewModelScope)
    }
}
