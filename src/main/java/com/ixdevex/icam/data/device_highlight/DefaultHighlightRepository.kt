/*
 * Serves highlight videos for a device by passing the id straight to the injected remote data
 * source and returning its Result unchanged, with no caching or mapping of its own.
 */
package com.ixdevex.icam.data.device_highlight

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_highlight.bean.HighlightResponse
import com.ixdevex.icam.data.device_highlight.source.HighlightRemoteDataSource
import javax.inject.Inject

class DefaultHighlightRepository @Inject constructor(
    private val highlightRemoteDataSource: HighlightRemoteDataSource
) : HighlightRepository {

    override suspend fun getHighlightVideos(deviceId: String): Result<HighlightResponse> {
        return highlightRemoteDataSource.getHighlightVideos(deviceId)
    }
}
