/*
 * Exposes SD card formatting to callers by passing it to the instruct data source and converting a
 * successful model with toExternal.
 */
package com.ixdevex.icam.data.devicemanage.maintenance

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.maintenance.model.FormatSDDiskResult
import com.ixdevex.icam.data.devicemanage.maintenance.model.toExternal
import com.ixdevex.icam.data.devicemanage.maintenance.source.DeviceMaintenanceInstructDataSource
import javax.inject.Inject

class DefaultDeviceMaintenanceRepository @Inject constructor(
    private val deviceMaintenanceInstructDataSource: DeviceMaintenanceInstructDataSource
):DeviceMaintenanceRepository{

    override suspend fun formatSDDisk(uuid: String): Result<FormatSDDiskResult> {
        return deviceMaintenanceInstructDataSource.formatSDDisk(uuid).let {
            // The when covers both Result cases. A Failed from the data source is returned as it
            // is, and only a Success payload is mapped.
            when(it){
                is Result.Success -> Result.Success(it.data.toExternal())
                is Result.Failed -> it
            }
        }
    }
}
