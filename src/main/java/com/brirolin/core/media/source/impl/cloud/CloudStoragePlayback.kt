/*
 * Fetches one day's cloud records for a device with an HTTP GET and delivers the outcome to the
 * consumer as a Resp. query only builds and sends the request. handleQueryResponse maps a failed
 * response, an empty array, a parse failure or a parsed list to an error or success Resp,
 * converting record times to milliseconds on the way.
 */
package com.brirolin.core.media.source.impl.cloud

import androidx.core.util.Consumer
import com.google.gson.JsonArray
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp

/**
 * Cloud storage playback helper.
 *
 * Deprecated: use [CloudVideoIndex] instead.
 */
@Deprecated("Use CloudVideoIndex instead", level = DeprecationLevel.WARNING)
class CloudStoragePlayback(private val deviceId: String) {
    /**
     * Queries cloud records for one date.
     *
     * @param date day to query
     * @param consumer callback with result
     */
    @Deprecated("Use CloudVideoIndex instead", level = DeprecationLevel.WARNING)
    fun query(date: String, consumer: Consumer<Resp<List<CloudRecord>?>>) {
        Http.build()
            .path("v2/cloud/video/$deviceId/$date")
            .header("X-Tg-Api-Version", "2.1")
            .get { response: HttpResponse ->
                handleQueryResponse(
                    consumer,
                    response
                )
            }
    }

    companion object {
        const val TAG = "CloudStoragePlayback_"

        /**
         * Business code: cloud record list is empty
         */
        const val ERROR_NO_RECORD = -100

        private fun handleQueryResponse(
            consumer: Consumer<Resp<List<CloudRecord>?>>,
            response: HttpResponse
        ) {
            if (response.isSuccess) {
                val data = response.data

                // Only an empty JSON array is reported as ERROR_NO_RECORD; any other data,
                // including a non-array, goes on to parsing.
                if (data is JsonArray && data.size() <= 0) {
                    val resp = Resp.error<List<CloudRecord>?>(
                        ERROR_NO_RECORD, "no data today",
                    )
                    consumer.accept(resp)
                    return
                }

                val collection = response.parse(
                    CloudRecordCollection::class.java
                )

                if (collection != null) {
                    val events = collection.events

                    if (events != null) {
                        // Server times are in seconds; convert to milliseconds.
                        for (item in events) {
                            // Times are scaled in place on the parsed records, so a start of 60
                            // becomes 60000, while null times stay null.
                            if (item.startTime != null) item.startTime = item.startTime!! * 1000
                            if (item.endTime != null) item.endTime = item.endTime!! * 1000
                        }
                    }
                    // A parsed collection with null events still yields success, carrying a null
                    // list.
                    val resp = Resp.success<List<CloudRecord>?>(collection.events)
                    consumer.accept(resp)
                } else {
                    val resp = Resp.error<List<CloudRecord>?>(
                        -1, "error while parse",
                    )

                    consumer.accept(resp)
                }
                return
            }

            // A failed response keeps the server code and message, falling back to -1 and an empty
            // string when either is null.
            val resp = Resp.error<List<CloudRecord>?>(
                response.code ?: -1,
                if (response.message != null) response.message else "",
            )

            consumer.accept(resp)
        }
    }
}
