package com.ixdevex.icam.data.devicemanage.info

import androidx.core.util.Consumer
import com.ixdevex.icam.core.common.di.IOAppScope
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.info.model.BatteryStatusInfo
import com.ixdevex.icam.data.devicemanage.info.model.DeviceSignalLevel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Exposes the suspend [DeviceInfoRepository] calls to Java callers; each result is delivered to the
 * callback on the main thread, and the returned Job cancels the request.
 */
class DeviceInfoRepositoryBridge @Inject constructor(
    @param:IOAppScope private val scope: CoroutineScope,
    private val repository: DeviceInfoRepository,
) {

    fun getBatteryInfo(uuid: String, callback: Consumer<Result<BatteryStatusInfo>>): Job = scope.launch {
        val result = repository.getBatteryInfo(uuid)
        withContext(Dispatchers.Main) { callback.accept(result) }
    }

    fun getDeviceSignalLevel(uuid: String, callback: Consumer<Result<DeviceSignalLevel>>): Job = scope.launch {
        val result = repository.getDeviceSignalLevel(uuid)
        withContext(Dispatchers.Main) { callback.accept(result) }
    }
}
