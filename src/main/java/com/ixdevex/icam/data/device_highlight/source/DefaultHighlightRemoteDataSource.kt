/*
 * Fetches the highlight videos for one uuid through HighlightRecordApi and turns the response into
 * a Result: a successful response wraps its data, and any other becomes a failure through
 * toResultFailed.
 */
package com.ixdevex.icam.data.device_highlight.source

import com.ixdevex.icam.core.remote.network.BrirolinRetrofit
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.device_highlight.api.HighlightRecordApi
import com.ixdevex.icam.data.device_highlight.bean.HighlightResponse
import javax.inject.Inject
import retrofit2.Retrofit

class DefaultHighlightRemoteDataSource @Inject constructor(
    @BrirolinRetrofit val retrofit: Retrofit
) : HighlightRemoteDataSource {

    /**
     * The API proxy is created from the injected Retrofit on first use and reused afterwards.
     */
    private val highlightRecordApi by lazy {
        retrofit.create(HighlightRecordApi::class.java)
    }

    override suspend fun getHighlightVideos(uuid: String): Result<HighlightResponse> {
        // The uuid is sent as a single-entry map under the key "uuid".
        val response = highlightRecordApi.getHighlightVideos(
            mapOf("uuid" to uuid)
        )
        if (response.isSuccessful) {
            return Result.Success(response.data)
        } else {
            return response.toResultFailed()
        }
    }
}
