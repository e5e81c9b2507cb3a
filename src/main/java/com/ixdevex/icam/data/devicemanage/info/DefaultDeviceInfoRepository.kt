/*
 * Fetches battery, SD card and signal-level information for a device through the instruct data
 * source and converts each successful result to its external model. Signal readings, whether
 * fetched once or polled, are also written to DeviceSignalCache before being returned. The SIM
 * operator lookup goes through SimCardQuery's callback instead. It suspends until the response
 * arrives, then maps it to a Result.
 */
package com.ixdevex.icam.data.devicemanage.info

import android.content.Context
import com.ixdevex.icam.core.common.di.IODispatcher
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.mapSuccess
import com.ixdevex.icam.data.common.result.onSuccess
import com.ixdevex.icam.data.devicemanage.info.model.DeviceSignalLevel
import com.ixdevex.icam.data.devicemanage.info.model.toExternal
import com.ixdevex.icam.data.devicemanage.info.source.DeviceInfoInstructDataSource
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.sim.Operator
import com.brirolin.core.sim.SimCardQuery
import com.brirolin.core.sim.SimData
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DefaultDeviceInfoRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    @IODispatcher private val dispatcher: CoroutineDispatcher,
    private val deviceInfoInstructDataSource: DeviceInfoInstructDataSource,
) : DeviceInfoRepository {
    override suspend fun getBatteryInfo(uuid: String) = deviceInfoInstructDataSource.getBatteryInfo(uuid)
        .mapSuccess { it.toExternal() }

    override suspend fun getDeviceSDInfo(uuid: String) =
        deviceInfoInstructDataSource.getDeviceSDInfo(uuid).mapSuccess { it.toExternal() }

    override suspend fun getDeviceSignalLevel(uuid: String) = deviceInfoInstructDataSource.getDeviceSignalLevel(uuid)
        .mapSuccess { e ->
            DeviceSignalCache.write(context, uuid, e.signalLevel)
            e.toExternal()
        }

    /**
     * The loop has no exit of its own and runs until collection is cancelled; it waits delayMillis
     * only after a successful emission, and collection runs on the injected dispatcher.
     */
    override fun getDeviceSignalLevelFlow(uuid: String, delayMillis: Long): Flow<DeviceSignalLevel> = flow {
        while (true) {
            deviceInfoInstructDataSource.getDeviceSignalLevel(uuid).onSuccess {
                DeviceSignalCache.write(context, uuid, it.signalLevel)
                emit(it.toExternal())
                delay(delayMillis)
            }
        }
    }.flowOn(dispatcher)

    /**
     * Suspends until SimCardQuery calls back, then resumes with that Resp; suspendCoroutine allows
     * only one resume, so the callback must fire exactly once.
     */
    override suspend fun getCardProvider(deviceId: String): Result<Operator?> = suspendCoroutine<Resp<*>> {
        SimCardQuery.require(deviceId) { resp -> it.resume(resp) }
    }.run {
        if (success) {
            // On success, data is read as SimData, so null data gives a Success holding a null
            // operator.
            Result.Success((data as SimData?)?.operator)
        } else {
            // A missing code or message is replaced with a default so that Failed always gets
            // values.
            Result.Failed(code ?: 0, message ?: "")
        }
    }

}
