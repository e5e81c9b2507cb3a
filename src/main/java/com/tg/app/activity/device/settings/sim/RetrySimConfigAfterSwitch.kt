/*
 * Polls the device thing model after a SIM switch until it reports the target slot or the time
 * budget runs out. On a match it updates the view model's SIM info, saves the slot and shows a
 * toast. It then reports the old and new ICCID.
 */
package com.tg.app.activity.device.settings.sim

import android.os.SystemClock
import androidx.core.content.edit
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimInfo
import com.tg.appcommon.android.TGLog
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * SIM 切卡成功回调后查询设备物模型，确认切卡生效。
 *
 * @param uuid 设备 UUID
 * @param delayMs SIM 切卡查询重试间隔
 * @param targetStatus 要校验的目标卡槽
 */
internal class RetrySimConfigAfterSwitch(
    private val uuid: String,
    private val delayMs: Long,
    private val targetStatus: Int,
    private val beforeSwitchInfo: DeviceSimInfo,
    private val model: SimSettingsViewModel,
    private val startTime: Long,
    private val maxDurationMillis: Long
) {

    suspend operator fun invoke(): Boolean {
        // startTime comes from the caller, so time spent earlier already counts against
        // maxDurationMillis. An expired budget returns false without querying.
        if (SystemClock.elapsedRealtime() - startTime >= maxDurationMillis) {
            return false
        }
        var attempt = 1
        TGLog.i("SimSettingsViewModel", "SIM切换后查询物模型，第${attempt}次，目标卡槽=$targetStatus")
        var thingModel = model.getThingModelSuspend(uuid)
        while (true) {
            val actualSimNum = thingModel?.simNumAsInt
            val actualIccId = thingModel?.dualSimIccid

            TGLog.i(
                "SimSettingsViewModel",
                "SIM切换查询: target=$targetStatus, actual=$actualSimNum, iccId=$actualIccId"
            )

            // A null thing model counts as not yet switched and leads to another wait.
            if (thingModel != null && actualSimNum == targetStatus) {
                // ── 切换生效，更新 UI 并写入 SP ──
                model.updateSimInfoFromThingModel(thingModel)
                model.sharedPreferences.edit { putInt("sim_type", targetStatus) }
                // Slot 2 is the internal card, matching the label logged when the switch command
                // is sent.
                model.setState(model.state.copy(isInternalSim = targetStatus == 2))
                TGLog.i("SimSettingsViewModel", "SIM切换成功，第${attempt}次查询成功")
                model.sendUiEffect(SimSettingsEffect.BottomToast(getResStr(com.welveto.custom.R.string.text_sim_switch_completed)))

                // 上报服务器：旧卡 iccId → 新卡 iccId
                val newIccId = thingModel.dualSimIccid?.takeIf { it.isNotBlank() }
                // A null or blank new ICCID skips the report but still returns true.
                if (newIccId != null) {
                    model.reportSimSwitch(uuid, beforeSwitchInfo.iccId, newIccId)
                }
                return true
            }
            delay(delayMs.toDuration(DurationUnit.MILLISECONDS))
            // Checked after the delay so no query starts past the deadline. For example, delayMs
            // 2000 and maxDurationMillis 10000 allow about five queries.
            if (SystemClock.elapsedRealtime() - startTime >= maxDurationMillis) {
                return false
            }
            attempt++
            TGLog.i("SimSettingsViewModel", "SIM切换后查询物模型，第${attempt}次，目标卡槽=$targetStatus")
            thingModel = model.getThingModelSuspend(uuid)
        }
    }
}
