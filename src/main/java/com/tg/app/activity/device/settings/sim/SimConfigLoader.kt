/*
 * Fetches the device's SIM config by uuid and seeds local card data from it before the carrier
 * lookup. On success it stores the raw status as sim_type and treats status 2 as an internal SIM.
 * It builds a fresh card record holding only the ICCID, saves it, puts it into state, and then
 * asks the view model for the carrier. A success with null data and a failure both return without
 * touching preferences or state.
 */
package com.tg.app.activity.device.settings.sim

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimInfo
import com.tg.appcommon.android.TGLog

class SimConfigLoader(
    private val model: SimSettingsViewModel,
    private val uuid: String,
) {
    suspend fun load() {
        when (val result = model.simRepository.getSimConfig(uuid)) {
            is Result.Success -> {
                val config = result.data ?: return
                TGLog.i("SimSettingsViewModel", "getSimConfigSuccess: $config")

                // Only status 2 counts as internal; any other value, such as 1, takes the external
                // branch.
                val isInternalSim = config.status == 2

                // 保存 sim_type
                val sp = model.sharedPreferences.edit()
                sp.putInt("sim_type", config.status)
                sp.apply()

                // 根据设备类型确定对应的卡数据 key，并立即保存并更新 state（此时 carrier 为空）
                if (isInternalSim) {
                    val newInternalCardInfo = DeviceSimInfo(iccid = config.iccId)
                    model.saveDeviceSimInfoToPreferences(newInternalCardInfo, true)

                    model.setState(
                        model.state.copy(
                            isInternalSim = true,
                            internalCardInfo = newInternalCardInfo
                        )
                    )
                } else {
                    val newExternalCardInfo = DeviceSimInfo(iccid = config.iccId)
                    model.saveDeviceSimInfoToPreferences(newExternalCardInfo, false)

                    model.setState(
                        model.state.copy(
                            isInternalSim = false,
                            externalCardInfo = newExternalCardInfo
                        )
                    )
                }

                // 根据 config 中的 ICCID 查询运营商信息，查询完成后会更新 carrier 并再次保存和更新 state
                model.getSimAttr(config.iccId, isInternalSim)
            }

            is Result.Failed -> {
                TGLog.i("SimSettingsViewModel", "getSimConfigFailed: $result")
            }
        }
    }
}
