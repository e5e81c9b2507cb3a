/*
 * Sends the SD format command to a device through the client and decodes the byte reply into the
 * raw result. On failure it passes the client's code and message through unchanged.
 */
package com.ixdevex.icam.data.devicemanage.maintenance.source

import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.maintenance.model.InstructFormatSDDiskResult
import com.ixdevex.icam.data.devicemanage.maintenance.model.toInstructFormatSDDiskResult
import javax.inject.Inject

internal class DefaultDeviceMaintenanceInstructDataSource @Inject constructor(
    private val deviceClient: DeviceClient
) : DeviceMaintenanceInstructDataSource {
    override suspend fun formatSDDisk(deviceId: String): Result<InstructFormatSDDiskResult> {
        // The payload is eight zero bytes, and the call uses the long format timeout.
        val resp = deviceClient.post(
            deviceId,
            FORMAT_SD_DISK,
            ByteArray(8),
            TIMEOUT_FORMAT_SD_DISK
        )

        return if (resp.isSuccessful) {
            // Casts the response data to ByteArray; any other type throws ClassCastException.
            Result.Success((resp.data as ByteArray).toInstructFormatSDDiskResult())
        } else {
            // No decoding happens here, so failed replies never reach the byte parser.
            Result.Failed(resp.code, resp.msg)
        }
    }

    companion object {
        const val FORMAT_SD_DISK = 0x0380
        /**
         * Passed to the client as this request's timeout value.
         */
        const val TIMEOUT_FORMAT_SD_DISK = 180_000L
    }
}
