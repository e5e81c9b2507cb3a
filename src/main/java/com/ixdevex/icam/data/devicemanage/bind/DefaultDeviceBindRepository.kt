/*
 * Binds a device by name, id and cluster. It passes the request unchanged to the network data
 * source and returns that source's Result as is, with no caching or extra checks.
 */
package com.ixdevex.icam.data.devicemanage.bind

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.bind.model.DeviceBindResult
import com.ixdevex.icam.data.devicemanage.bind.source.DeviceBindNetWorkDataSource
import javax.inject.Inject

class DefaultDeviceBindRepository @Inject constructor(
    private val netWorkDataSource: DeviceBindNetWorkDataSource,
) : DeviceBindRepository {

    override suspend fun bindDevice(
        deviceName: String,
        deviceId: String,
        cluster: String,
    ): Result<DeviceBindResult> {
        // Arguments are forwarded in the same positional order the data source declares.
        return netWorkDataSource.bindDevice(
            deviceName,
            deviceId,
            cluster
        )
    }

}
