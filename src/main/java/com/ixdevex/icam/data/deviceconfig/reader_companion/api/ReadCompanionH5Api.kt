package com.ixdevex.icam.data.deviceconfig.reader_companion.api

import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LearningInfo
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The study history that the reading companion's web pages show, from the static (H5) host.
 */
interface ReadCompanionH5Api {
    @GET("/h5/study/duration_history")
    suspend fun getDurationHistory(
        @Query("device_id") deviceId: String,
        @Query("uuid") uuid: String
    ): Response<LearningInfo>
}
