/*
 * Sends firmware upgrade requests for a device and reads back its version info and upgrade status
 * through the shared Http builder. Each query parses the response body as a JSON object keyed by
 * the device id and decodes that entry with Http.json. HTTP failures pass their code and message
 * through. A missing entry or any parse failure becomes error code -1.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.Ret

import kotlinx.serialization.json.jsonObject

object FirmwareService {

    /**
     * device upgrade
     */
    suspend fun performUpgrade(deviceId: String, version: String, immediate: Boolean = true): Ret {
        val resp = Http.create()
            .path("/v2/device/upgrade/$deviceId")
            .param("version", version)
            .param("immediate_upgrade", immediate)
            .post()
        return resp.toRet()
    }

    /**
     * query device upgrade
     */
    suspend fun queryCurrentVersion(deviceId: String): Resp<FirmwareVersion> {
        // Unlike the other two calls, this one sends the id as a device_id parameter to the bare
        // upgrade path instead of putting it in the path.
        val resp = Http.create()
            .path("/v2/device/upgrade")
            .param("device_id", deviceId)
            .post()
        if (!resp.success) {
            return Resp.error(resp.code, resp.message ?: "Unknown Error")
        }

        try {
            // A null body parses as an empty object, so the lookup yields null and the call ends
            // in the "No response" error.
            val element = Http.json.parseToJsonElement(resp.data ?: "{}").jsonObject[deviceId]
            element?.jsonObject?.let {
                val version = Http.json.decodeFromJsonElement(FirmwareVersion.serializer() , it)

                // check if available.version is empty?
                if(version.available?.version.isNullOrEmpty()) {
                    // A missing or empty available version both leave available null; for example,
                    // a version of "" is cleared here.
                    version.available = null
                }

                return Resp.success(version)
            }
            return Resp.error(-1, "No response for device $deviceId")
        } catch (e: Exception) {
            return Resp.error(-1, "Failed to decode response")
        }
    }

    /**
     * query device upgrade status
     */
    suspend fun queryUpgradeStatus(deviceId: String) : Resp<DeviceUpgradeStatus> {

        // This is the same path performUpgrade POSTs to, but it uses GET to read the status.
        val resp = Http.create()
            .path("/v2/device/upgrade/${deviceId}")
            .get()

        if (!resp.success) {
            return Resp.error(resp.code, resp.message ?: "Unknown Error")
        }
        try {
            val element = Http.json.parseToJsonElement(resp.data ?: "{}").jsonObject[deviceId]
            element?.jsonObject?.let {
                val status = Http.json.decodeFromJsonElement(DeviceUpgradeStatus.serializer() , it)
                return Resp.success(status)
            }
            return Resp.error(-1, "No response for device $deviceId")
        } catch (e: Exception) {
            return Resp.error(-1, "Failed to decode response")
        }
    }
}
