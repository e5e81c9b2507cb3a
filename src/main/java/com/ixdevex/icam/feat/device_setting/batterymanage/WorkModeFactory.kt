/*
 * Builds the ordered list of work-mode entries shown in power management for one device. Four
 * modes are always added first. MICRO_POWER is added next only for solar devices, and POWER_SUPPLY
 * is added last only when isSupportNewApp passes. Text is resolved through getResStr on every
 * call, so each call returns a new list. Whether the POWER_SUPPLY prompt appears comes from
 * WorkModeDialogConfig, so a stored "don't prompt again" choice takes effect the next time the
 * list is built. No entry sets isChecked, so all entries start unchecked.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.DeviceTypeHelper
import javax.inject.Inject

/**
 * 功耗管理工作模式列表工厂
 */
class WorkModeFactory @Inject constructor(private val config: WorkModeDialogConfig) {

    fun getWorkModeList(deviceItem: DeviceItem): MutableList<WorkModeUiState> {
        val list = mutableListOf<WorkModeUiState>()

        // Only the first two modes change their description for feed devices. Titles, tags and the
        // other modes are unaffected.
        val isFeedDevice = DeviceItemHelper.isFeedDevice(deviceItem)

        list.add(
            WorkModeUiState(
                workMode = WorkMode.PERFORMANCE_FIRST,
                title = getResStr(R.string.work_mode_performance_first),
                tag = getResStr(R.string.device_low_power),
                tagBgColor = "#2EC84E".getParseColor(),
                description = if (isFeedDevice) {
                    getResStr(R.string.work_mode_performance_first_feed_desc)
                } else {
                    getResStr(R.string.work_mode_performance_first_desc)
                }
            )
        )
        list.add(
            WorkModeUiState(
                workMode = WorkMode.POWER_SAVING,
                title = getResStr(R.string.work_mode_power_saving),
                tag = getResStr(R.string.device_relatively_power),
                tagBgColor = "#FFC422".getParseColor(),
                description = if (isFeedDevice) {
                    getResStr(R.string.work_mode_power_saving_feed_desc)
                } else {
                    getResStr(R.string.work_mode_power_saving_desc)
                }
            )
        )
        // No tag is given here, so tag stays empty and tagBgColor stays 0. needAlertUser is fixed
        // to true rather than read from the config.
        list.add(
            WorkModeUiState(
                workMode = WorkMode.SUPER_POWER_SAVING,
                title = getResStr(R.string.work_mode_super_power_saving),
                description = getResStr(R.string.work_mode_super_power_saving_desc),
                needAlertUser = true,
                dialogTitle = getResStr(R.string.work_mode_performance_first_dialog_title),
                dialogMessage = getResStr(R.string.work_mode_performance_first_dialog_message)
            )
        )
        // The prompt is always required for this mode, regardless of any stored preference.
        list.add(
            WorkModeUiState(
                workMode = WorkMode.USER_DEFINED,
                title = getResStr(R.string.work_mode_user_defined),
                tag = getResStr(R.string.device_high_energy),
                tagBgColor = "#F35B5B".getParseColor(),
                description = getResStr(R.string.work_mode_user_defined_desc),
                needAlertUser = true,
                dialogTitle = getResStr(R.string.work_mode_user_defined_dialog_title),
                dialogMessage = getResStr(R.string.work_mode_user_defined_dialog_message)
            )
        )
        // This check uses deviceItem.attrs, while the feed and new-app checks take the whole item.
        if (DeviceTypeHelper.isSolar(deviceItem.attrs)) {
            list.add(
                WorkModeUiState(
                    workMode = WorkMode.MICRO_POWER,
                    title = getResStr(R.string.work_mode_micro_power),
                    tag = getResStr(R.string.device_auto),
                    tagBgColor = "#3BBEFF".getParseColor(),
                    description = getResStr(R.string.work_mode_micro_power_desc)
                )
            )
        }
        // This is the only entry that shows the not-prompt button, and its needAlertUser can
        // become false once the user opts out through the config.
        if (DeviceItemHelper.isSupportNewApp(deviceItem, false)) {
            list.add(
                WorkModeUiState(
                    workMode = WorkMode.POWER_SUPPLY,
                    title = getResStr(R.string.work_mode_power_supply),
                    tag = getResStr(R.string.device_high_energy),
                    tagBgColor = "#F35B5B".getParseColor(),
                    description = getResStr(R.string.work_mode_power_supply_desc),
                    needAlertUser = config.getWorkModeNeedAlertUser(WorkMode.POWER_SUPPLY),
                    dialogTitle = getResStr(R.string.work_mode_power_supply_dialog_title),
                    dialogMessage = getResStr(R.string.work_mode_power_supply_dialog_message),
                    showNotPromptButton = true
                )
            )
        }
        // Examples: a device that is neither solar nor passes the new-app check gets 4 entries. A
        // solar device that passes both checks gets 6 entries, ending with MICRO_POWER and then
        // POWER_SUPPLY.
        return list
    }
}
