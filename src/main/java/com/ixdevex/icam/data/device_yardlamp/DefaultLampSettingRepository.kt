/*
 * Serves yard-lamp detector settings and timing tasks per device id from a local cache and a
 * remote source. Detector reads prefer the cache, and the status update writes the cache before
 * the remote call and rolls it back on failure. Timing tasks always go straight to the remote
 * source.
 */
package com.ixdevex.icam.data.device_yardlamp

import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.data.device_yardlamp.model.LampDetectSetting
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.ixdevex.icam.data.device_yardlamp.source.local.LampSettingLocalDataSource
import com.ixdevex.icam.data.device_yardlamp.source.remote.LampSettingRemoteDataSource
import javax.inject.Inject

class DefaultLampSettingRepository @Inject constructor(
    private val lampSettingLocalDataSource: LampSettingLocalDataSource,
    private val lampSettingRemoteDataSource: LampSettingRemoteDataSource
) : LampSettingRepository {
    override suspend fun getLampDetectorSetting(did: String): Response<LampDetectSetting> {
        val cache = lampSettingLocalDataSource.getLampDetectorSetting(did)

        // Only a null cache reaches the remote source; a cached value becomes a success response
        // with an empty message.
        return cache?.run {
            Response.success("", this)
        } ?: lampSettingRemoteDataSource.getLampDetectorSetting(did)
    }

    override suspend fun getTimingTasks(
        did: String,
        page: Int,
        pageSize: Int
    ): Response<List<LampTimingTask>> {
        return lampSettingRemoteDataSource.getTimingTasks(did, page, pageSize)
    }

    override suspend fun updateLampDetectorStatus(
        did: String,
        newStatus: Int
    ): Response<*> {
        // Captured before the local write so that a failed remote update can restore it; with no
        // earlier cache, the new status stays cached.
        val cacheStatus = lampSettingLocalDataSource.getLampDetectorSetting(did)
        lampSettingLocalDataSource.updateLampDetectorStatus(did, newStatus)
        val response = lampSettingRemoteDataSource.updateLampDetectorStatus(did, newStatus)
        if (!response.isSuccessful && cacheStatus != null) {
            lampSettingLocalDataSource.updateLampDetectorStatus(did, cacheStatus.status)
        }
        return response
    }

    override suspend fun updateTimingTasks(did: String, tasks: List<LampTimingTask>): Response<*> {
        return lampSettingRemoteDataSource.updateTimingTasks(did, tasks)
    }

}
