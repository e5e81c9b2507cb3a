package com.ixdevex.icam.data.deviceconfig.reader_companion.api

import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.CountData
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LastCallTime
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LearnDuration
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Event statistics of the reading companion; parameters travel as a map body.
 */
interface ReadCompanionApi {
    @POST("/app/events/last_call_time")
    suspend fun getLastCallTime(@Body params: Map<String, @JvmSuppressWildcards Any?>): Response<LastCallTime>

    @POST("/app/events/count")
    suspend fun getEventCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): Response<CountData>

    @POST("/app/study/learn_duration")
    suspend fun getLearnDuration(@Body params: Map<String, @JvmSuppressWildcards Any?>): Response<List<LearnDuration>>
}
