/*
 * Changes a device's hotspot password and confirms the change. onViewIntent either sends a
 * navigation effect or starts a coroutine that writes the new password through the repository and
 * then reads the config back. Repository calls run on the IO dispatcher, while state copies and
 * one-shot toast effects are issued from viewModelScope. A loading counter in the UI state goes up
 * before each request and down in a finally block, so overlapping requests keep isLoading true
 * until the last one ends. The target device comes from the saved state handle.
 */
package com.tg.app.activity.device.settings.hotspot

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.hotspot.DeviceHotspotRepository
import com.ixdevex.icam.data.deviceconfig.hotspot.model.DeviceHotspotConfig
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class HotspotSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val hotspotRepository: DeviceHotspotRepository
) : MviViewModel<HotspotSettingsViewIntent, HotspotSettingsUiState, HotspotSettingsEffect>(
    initialState = { HotspotSettingsUiState() }
) {
    companion object {
        private const val TAG = "HotspotSettingsViewModel"
    }

    // The device is read once from the saved-state arguments under this key. If it is absent,
    // deviceItem stays null and every submit ends without a request.
    private val deviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")

    private fun getHotspotConfig(uuid: String) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = withContext(Dispatchers.IO) {
                    hotspotRepository.getHotspotConfig(uuid)
                }
                when (result) {
                    is Result.Success -> {
                        result.data?.let { config ->
                            state = state.copy(password = config.password)
                        } ?: run {
                            Log.d(TAG, "获取热点配置失败: 配置数据为空")
                        }
                    }
                    is Result.Failed -> Unit
                }
            } finally {
                setLoading(false)
            }
        }
    }

    private fun setHotspotConfig(newPassword: String) {
        viewModelScope.launch {
            // A new change starts unconfirmed, so its success is seen even after an earlier one.
            state = state.copy(isSuccess = false)
            setLoading(true)
            try {
                // Returning here still runs the finally block, so the counter raised just above is
                // lowered again, and no toast is shown.
                val uuid = deviceItem?.uuid ?: return@launch

                val config = DeviceHotspotConfig(password = newPassword)
                val result = withContext(Dispatchers.IO) {
                    hotspotRepository.setHotspotConfig(uuid, config)
                }

                // Only a Success from the write leads to a read-back. A Failed write logs its code
                // and message and shows the failure toast without a second request.
                when (result) {
                    is Result.Success -> {
                        // Read the config back to confirm the device applied the new password
                        val getResult = withContext(Dispatchers.IO) {
                            hotspotRepository.getHotspotConfig(uuid)
                        }
                        when (getResult) {
                            is Result.Success -> {
                                val data = getResult.data
                                if (data != null) {
                                    val actualPassword = data.password
                                    // The log line masks the password rather than writing it out.
                                    Log.d(TAG, "修改成功实际密码: ******")
                                    // Success requires an exact match. For example, submitting
                                    // "abc123" while the device reports "abc12" keeps the old
                                    // password in state, leaves isSuccess false and shows the
                                    // failure toast.
                                    if (actualPassword == newPassword) {
                                        state = state.copy(password = actualPassword, isSuccess = true)
                                        sendUiEffect(HotspotSettingsEffect.CenterToast(getResStr(R.string.modify_password_success)))
                                    } else {
                                        sendUiEffect(HotspotSettingsEffect.CenterToast(getResStr(R.string.modify_password_failed)))
                                    }
                                } else {
                                    Log.d(TAG, "获取新密码失败: 配置数据为空")
                                    sendUiEffect(HotspotSettingsEffect.CenterToast(getResStr(R.string.modify_password_failed)))
                                }
                            }
                            is Result.Failed -> {
                                Log.d(TAG, "获取新密码失败: ${getResult.code} ${getResult.msg}")
                                sendUiEffect(HotspotSettingsEffect.CenterToast(getResStr(R.string.modify_password_failed)))
                            }
                        }
                    }
                    is Result.Failed -> {
                        Log.d(TAG, "修改密码失败: ${result.code} ${result.msg}")
                        sendUiEffect(HotspotSettingsEffect.CenterToast(getResStr(R.string.modify_password_failed)))
                    }
                }
            } finally {
                setLoading(false)
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        // With two overlapping requests the count goes 1 then 2. When the first finishes it drops
        // to 1, so isLoading stays true, and the second brings it to 0. maxOf keeps an unmatched
        // decrement from making it negative.
        val count = if (loading) state.loadingCount + 1 else maxOf(0, state.loadingCount - 1)
        state = state.copy(isLoading = count > 0, loadingCount = count)
    }

    // OpenChangePassword only emits a navigation effect and leaves state unchanged. SubmitPassword
    // passes the text on as given, with no length or format check here.
    override fun onViewIntent(viewIntent: HotspotSettingsViewIntent) {
        when (viewIntent) {
            HotspotSettingsViewIntent.OpenChangePassword -> sendUiEffect(HotspotSettingsEffect.NavOpenChangePassword)
            is HotspotSettingsViewIntent.SubmitPassword -> setHotspotConfig(viewIntent.newPassword)
        }
    }
}
