/*
 * Fetches and stores a device's detection, screen and PIR settings as raw bytes over DeviceClient.
 * Each getter sends a GET command and, on success, decodes the returned payload with the matching
 * model's fromByteArray; otherwise it passes the failure on through toResultFailed. Each setter
 * encodes its model with toByteArray and posts it with the matching SET command, turning the reply
 * into a Result. The only shared state is the injected client, and the calls need no fixed order.
 */
package com.ixdevex.icam.data.deviceconfig.detection.source

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResult
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkDetectionConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkPirConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkScreenAttrConfig
import javax.inject.Inject

class DefaultDeviceDetectionConfigInstructDataSource @Inject constructor(
    private val deviceClient: DeviceClient
) : DeviceDetectionConfigInstructDataSource {


    /**
     * 获取移动侦测配置
     */
    override suspend fun getDetectionConfig(deviceId: String): Result<NetworkDetectionConfig> {
        // The success payload must be a ByteArray for the cast before decoding to succeed.
        return deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_AI).let {
            if (it.isSuccessful) {
                Result.Success(
                    NetworkDetectionConfig.fromByteArray(it.data as ByteArray)
                )
            } else {
                it.toResultFailed()
            }
        }
    }

    /**
     * 设置移动侦测配置
     */
    override suspend fun setDetectionConfig(
        deviceId: String,
        config: NetworkDetectionConfig
    ): Result<*> {
        // The serialized bytes go out as the body of the SET command, and the reply is returned as
        // Result<*> with no model decoded.
        val bytes = config.toByteArray()
        return deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_AI, bytes).toResult()
    }

    /**
     * 获取亮屏配置
     */
    override suspend fun getScreenAttrConfig(deviceId: String): Result<NetworkScreenAttrConfig> {
        // Unlike the other getters, this request carries a one-byte zero body.
        val body = byteArrayOf(0)
        return deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_APP_LCD_PIR, body).let {
            if (it.isSuccessful) {
                Result.Success(
                    NetworkScreenAttrConfig.fromByteArray(it.data as ByteArray)
                )
            } else {
                it.toResultFailed()
            }
        }
    }

    /**
     * 设置亮屏配置
     */
    override suspend fun setScreenAttrConfig(
        deviceId: String,
        config: NetworkScreenAttrConfig
    ): Result<*> {
        val bytes = config.toByteArray()
        return deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_APP_LCD_PIR, bytes).toResult()
    }

    /**
     * 获取PIR人体温感配置
     */
    override suspend fun getPirConfig(deviceId: String): Result<NetworkPirConfig> {
        // fromByteArray reads bytes 4 to 7 of the reply, so the payload needs at least 8 bytes.
        return deviceClient.get(deviceId, TciCmd.TCI_CMD_GET_PIR).let {
            if (it.isSuccessful) {
                Result.Success(
                    NetworkPirConfig.fromByteArray(it.data as ByteArray)
                )
            } else {
                it.toResultFailed()
            }
        }
    }

    /**
     * 设置PIR人体温感配置
     */
    override suspend fun setPirConfig(deviceId: String, config: NetworkPirConfig): Result<*> {
        // The 8-byte PIR record has its first four bytes zero, so sens 3 goes out as 00 00 00 00
        // 03 00 00 00.
        val bytes = config.toByteArray()
        return deviceClient.post(deviceId, TciCmd.TCI_CMD_SET_PIR, bytes).toResult()
    }

}
