/*
 * Sends firmware version, upgrade and status requests for one device over Http and hands each
 * outcome to the caller's Consumer as a Resp or Ret. queryVersion and performUpgrade use POST and
 * queryStatus uses GET, and each passes the raw HttpResponse to its own private handler. Every
 * handler checks isSuccess first and calls the consumer once on each path. Version and status
 * replies are parsed as maps keyed by device id, so the handler picks out the entry for the device
 * that was asked about.
 */
package com.brirolin.core.device.manage.version

import android.text.TextUtils

import androidx.core.util.Consumer

import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

object DeviceFirmware {

    /**
     * Check version by device id
     *
     * @param deviceId device id
     * @param consumer Callback
     */
    @JvmStatic
    fun queryVersion(deviceId: String, consumer: Consumer<Resp<FirmwareVersion>>) {
        Http.build()
            .path("/v2/device/upgrade")
            .param("device_id", deviceId)
            .post { resp ->
                handleVersionResponse(consumer, deviceId, resp)
            }
    }

    /**
     * Upgrade current version to destination version
     *
     * @param deviceId device id
     * @param version destination version
     * @param callback Callback
     */
    @JvmStatic
    fun performUpgrade(deviceId: String, version: String, immediate: Boolean, callback: Consumer<Ret>) {
        // The device id goes into the path, while the target version and the immediate flag are
        // sent as the version and immediate_upgrade parameters.
        Http.build()
            .path("/v2/device/upgrade/$deviceId")
            .param("version", version)
            .param("immediate_upgrade", immediate)
            .post { resp ->
                handleUpgradeResponse(callback, resp)
            }
    }

    /**
     * Get progress
     *
     * @param deviceId device id
     * @param consumer Callback
     */
    @JvmStatic
    fun queryStatus(deviceId: String, consumer: Consumer<Resp<DeviceUpgradeStatus>>) {
        // Uses the same path as performUpgrade but with GET, and the reply is a map keyed by
        // device id.
        Http.build()
            .path("/v2/device/upgrade/$deviceId")
            .get { resp -> handleStatusResponse(consumer, deviceId, resp) }
    }

    private fun handleVersionResponse(callback: Consumer<Resp<FirmwareVersion>>, deviceId: String, resp: HttpResponse) {
        if (resp.isSuccess) {
            // The TypeToken keeps the generic Map type at runtime so Gson can build
            // FirmwareVersion values.
            val type = object : TypeToken<Map<String, FirmwareVersion>>() {}.type

            val map = resp.parse<Map<String, FirmwareVersion>>(type)
            // Reports error -1 when parsing returns null, or when the map has no entry for
            // deviceId.
            map?.run {
                val firmwareVersion = map[deviceId]
                firmwareVersion?.run {
                    var v = ""
                    // An available version that is null or empty is set to null, so a non-null
                    // available always carries a version; for example, a target_version of
                    // {"version":""} gives available = null.
                    if (!TextUtils.isEmpty(firmwareVersion.available?.version)) v = firmwareVersion.available?.version ?: ""
                    if (TextUtils.isEmpty(v)) {
                        firmwareVersion.available = null
                    }
                    callback.accept(Resp.success(firmwareVersion))
                } ?: callback.accept(Resp.error(-1, "no resp for current device"))
            } ?: callback.accept(Resp.error(-1, "failed to parse resp"))
        } else {
            // A missing code becomes 0 and a missing message becomes an empty string, unlike
            // handleUpgradeResponse, which uses -1 and a default text.
            val errorCode = resp.code ?: 0
            val errorMessage = resp.message ?: ""
            callback.accept(Resp.error(errorCode, errorMessage))
        }
    }

    private fun handleUpgradeResponse(callback: Consumer<Ret>, resp: HttpResponse) {
        if (resp.isSuccess) {
            callback.accept(Ret.success())
        } else {
            val retCode = resp.code ?: -1
            val retMsg = resp.message ?: "failed, no detail from backend"
            callback.accept(Ret.error(retCode, retMsg))
        }
    }

    private fun handleStatusResponse(
        callback: Consumer<Resp<DeviceUpgradeStatus>>,
        deviceId: String,
        resp: HttpResponse
    ) {
        if (resp.isSuccess) {
            val type = object : TypeToken<Map<String, DeviceUpgradeStatus>>() {}.type
            val map = resp.parse<Map<String, DeviceUpgradeStatus>>(type)

            map?.run {
                // A map with no entry for deviceId is still reported as success with a null value,
                // unlike handleVersionResponse.
                callback.accept(Resp.success(map[deviceId]))
            } ?: callback.accept(Resp.error(-1, "failed to parse resp"))
        } else {
            val errorCode = resp.code ?: 0
            val errorMessage = resp.message ?: ""
            callback.accept(Resp.error(errorCode, errorMessage))
        }
    }
}
