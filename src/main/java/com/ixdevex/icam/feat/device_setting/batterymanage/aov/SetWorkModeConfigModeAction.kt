/*
 * Saves the view model's work mode config to the device, then mirrors the chosen mode into a
 * property map handed to ThinkModelHelper. On failure, the config and the mode UI roll back to the
 * constructor's snapshot and a toast is shown. On success, nothing in the view model changes and
 * only the property report is made. Exceptions from building or submitting that report are logged
 * and swallowed, so the loading flag is still cleared.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.alibaba.fastjson.JSONObject
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.tg.appcommon.android.TGLog
import com.tg.helper.ThinkModelHelper
import com.welveto.custom.R

internal class SetWorkModeConfigModeAction(
    private val viewModel: AovBatteryManageViewModel,
    private val oldWorkModeConfig: WorkModeConfig
) {
    internal suspend fun run() {
        when (val result = viewModel.batteryWorkRepository.setWorkModeConfig(
            viewModel.deviceItem.uuid,
            viewModel.mWorkModeConfig
        )) {
            is Result.Failed -> {
                viewModel.mWorkModeConfig = oldWorkModeConfig
                // The UI is rebuilt from the old mode through the view model rather than by
                // copying state here.
                viewModel.updateWorkModeUiState(oldWorkModeConfig.mode)
                viewModel.sendUiEffect(
                    AovBatteryManageUiEffect.Toast(
                        R.string.device_name_changed_failure.getResStr()
                    )
                )
            }
            is Result.Success -> {
                try {
                    val sets: MutableMap<String, Any?> = HashMap()
                    sets["uuid"] = viewModel.deviceItem?.uuid.toString()
                    // 供电及续航策略
                    val jsonObject = JSONObject()
                    try {
                        // startProtect is 0 only when the mode's value equals SUPER_POWER_SAVING's
                        // value; any other mode gives 1.
                        jsonObject.put(
                            "startProtect",
                            if (viewModel.mWorkModeConfig.mode.value != WorkMode.SUPER_POWER_SAVING.value) 1 else 0
                        )
                        jsonObject.put(
                            "lastProtectStrategy",
                            viewModel.mWorkModeConfig.mode.value
                        )
                    } catch (e1: Exception) {
                        // A failure here is only printed, and whatever was put into the object
                        // before it is still sent below.
                        e1.printStackTrace()
                    }
                    sets["properties"] = jsonObject
                    ThinkModelHelper.getInstance().setThingModelBean(sets)
                } catch (e: java.lang.Exception) {
                    TGLog.e(
                        "AovBatteryManager",
                        "setThingModel error: $e"
                    )
                }
            }
        }
        viewModel.setState(
            viewModel.state.copy(
                loading = false
            )
        )
    }
}
