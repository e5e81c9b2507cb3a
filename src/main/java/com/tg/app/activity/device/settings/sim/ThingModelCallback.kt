/*
 * Adapts the thing-model request callback to a suspended caller that expects a
 * DeviceThingModelSimResponse or null. Both error callbacks log and resume with null. On success
 * the properties map is pulled out, turned back into JSON with the view model's Gson, and parsed
 * into the response type.
 */
package com.tg.app.activity.device.settings.sim

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceThingModelSimResponse
import com.tg.appcommon.android.TGLog
import com.tg.helper.ThinkModelHelper
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ThingModelCallback(
    private val continuation: CancellableContinuation<DeviceThingModelSimResponse?>,
    private val model: SimSettingsViewModel,
) : ThinkModelHelper.ThinkModelCallBack<Map<String, Any?>> {

    override fun onOtherError(error: String) {
        Log.e("SimSettingsViewModel", "getThingModel onOtherError: $error")
        // Guarded because the continuation may already be cancelled or resumed, and it can only be
        // resumed once.
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }

    override fun onResponseError(errorCode: Int, errorInfo: String) {
        Log.e(
            "SimSettingsViewModel",
            "getThingModel onResponseError: errorCode=$errorCode, errorInfo=$errorInfo"
        )
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }

    override fun success(t: Map<String, Any?>?) {
        if (!continuation.isActive) return
        TGLog.i("SimSettingsViewModel", "获取物模型成功: ${GsonUtils.toJson(t)}")
        try {
            // A null payload, or a properties entry that is missing or not a map, yields null.
            val properties = t?.get("properties") as? Map<*, *>
            if (properties == null) {
                continuation.resume(null)
                return
            }

            // 将 properties Map 转换为 JSON，然后解析为 DeviceThingModelSimResponse
            val propertiesJson = model.gson.toJson(properties)
            val response =
                model.gson.fromJson(propertiesJson, DeviceThingModelSimResponse::class.java)
            if (continuation.isActive) {
                continuation.resume(response)
            }
        } catch (e: Exception) {
            // 如果解析失败，返回 null
            Log.e("SimSettingsViewModel", "Failed to parse DeviceThingModelSimResponse: ${e.message}", e)
            continuation.resume(null)
        }
    }
}
