/*
 * Loads the thing model for the device and applies it to SIM info, with loading shown for the
 * whole call. A null result changes nothing, and any exception is logged. The finally block clears
 * loading on every path.
 */
package com.tg.app.activity.device.settings.sim

import android.util.Log
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

class ThingModelInitLoader(
    private val model: SimSettingsViewModel,
    private val item: DeviceItem,
) {

    suspend fun load() {
        model.setLoading(true)
        try {
            val result = model.getThingModelSuspend(item.uuid)
            result?.let { model.updateSimInfoFromThingModel(it) }
            TGLog.i("SimSettingsViewModel", "初始化获取物模型数据: $result")
        } catch (e: Exception) {
            Log.e("SimSettingsViewModel", "初始化获取物模型失败: ${e.message}", e)
        } finally {
            model.setLoading(false)
        }
    }
}
