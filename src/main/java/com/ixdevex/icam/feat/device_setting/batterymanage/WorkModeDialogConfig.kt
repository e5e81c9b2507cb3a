/*
 * Decides, per work mode, whether a confirmation prompt should be shown, backed by one boolean
 * persisted through MMKVDelegates that defaults to true. Only POWER_SUPPLY reads or writes that
 * flag.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import javax.inject.Inject

/**
 * 工作模式弹窗配置
 */
class WorkModeDialogConfig @Inject constructor() {

    //微功耗模式是否需要提示用户
    private var microPowerWorkModeNeedAlertUser by MMKVDelegates("micro_work_mode_need_hint_user", true)

    /**
     * 根据WorkMode不同，返回当前是否需要提示
     */
    fun getWorkModeNeedAlertUser(workMode: WorkMode): Boolean {
        return when (workMode) {
            WorkMode.PERFORMANCE_FIRST -> false
            WorkMode.POWER_SAVING -> false
            WorkMode.SUPER_POWER_SAVING -> false
            WorkMode.USER_DEFINED -> false
            WorkMode.MICRO_POWER -> false
            // This is the only branch that reads the stored flag. Every other mode answers false.
            WorkMode.POWER_SUPPLY -> microPowerWorkModeNeedAlertUser
            else -> false
        }
    }

    /**
     * 根据WorkMode不同，设置是否需要提示
     */
    fun setWorkModeNeedAlertUser(workMode: WorkMode, flag: Boolean) {
        when (workMode) {
            // Writes for any other mode are ignored, so their prompt state cannot be changed here.
            WorkMode.POWER_SUPPLY -> microPowerWorkModeNeedAlertUser = flag
            else -> {}
        }
    }
}
