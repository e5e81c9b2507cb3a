/*
 * Sends feeder commands to a device through DeviceClient using the numeric command codes in the
 * companion object: feed, read config, read timers and write timers. Request models are encoded to
 * bytes before posting, and response bytes are decoded into models. Today's feeding record comes
 * instead from an HTTP API built on the injected Retrofit. Each method turns an unsuccessful
 * response into a Result.Failed.
 */
package com.ixdevex.icam.data.device_feed.source

import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.core.remote.network.BrirolinRetrofit
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.common.result.toResultFailed
import com.ixdevex.icam.data.device_feed.api.FeedingRecordApi
import com.ixdevex.icam.data.device_feed.model.DeviceFeedTiming
import com.ixdevex.icam.data.device_feed.model.DeviceFeedTimingTask
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.data.device_feed.model.FeedFood
import com.ixdevex.icam.data.device_feed.model.TodayFeed
import com.ixdevex.icam.data.device_feed.model.toByteArray
import com.ixdevex.icam.data.device_feed.model.toDeviceFeedTiming
import com.ixdevex.icam.data.device_feed.model.toFeedConfig
import com.tg.appcommon.android.TGLog
import javax.inject.Inject
import retrofit2.Retrofit

class DefaultFeedRemoteDataSource@Inject constructor(
    private val deviceClient: DeviceClient,
    @BrirolinRetrofit val retrofit: Retrofit
): FeedRemoteDataSource {
    /**
     * Lazy, so the Retrofit proxy is created on the first getTodayFeeding call and then reused.
     */
    private val feedingRecordApi by lazy { retrofit.create(FeedingRecordApi::class.java) }
    override suspend fun feed(uuid: String, amount: Int): Result<*> {
        // The amount goes into FeedFood unchanged, with no range check here.
        val cmdData = FeedFood(amount).toByteArray()
        val resp = deviceClient.post(uuid, TCMD_FEEDER_FEED_FOOD, cmdData)
        return if (resp.isSuccessful) Result.SUCCESS
        else Result.Failed(resp.code, resp.msg)
    }

    override suspend fun getFeedConfig(uuid: String): Result<FeedConfig> {
        TGLog.i(TAG, "[0x0500][request] uuid=$uuid")
        val resp = deviceClient.get(uuid, TCMD_FEEDER_GET_CONFIG)
        return if (resp.isSuccessful) {
            // The response payload is decoded before logging, so the log line shows both the raw
            // size and the decoded limits.
            val feedConfig = resp.data.toFeedConfig()
            TGLog.i(
                TAG,
                "[0x0500][response-success] uuid=$uuid, dataSize=${resp.data.size}, " +
                    "maxTimingTask=${feedConfig.maxTimingTask}, maxFeedAmount=${feedConfig.maxFeedAmount}",
            )
            Result.Success(feedConfig)
        } else {
            TGLog.e(
                TAG,
                "[0x0500][response-failed] uuid=$uuid, code=${resp.code}, msg=${resp.msg}",
            )
            Result.Failed(resp.code, resp.msg)
        }
    }

    override suspend fun getTimingTasks(uuid: String): Result<List<DeviceFeedTimingTask>> {
        val resp = deviceClient.get(uuid, TCMD_FEEDER_GET_TIMERS)
        return if (resp.isSuccessful) {
            // Only the task list is returned; the rest of the decoded DeviceFeedTiming is dropped.
            Result.Success(resp.data.toDeviceFeedTiming().data)
        } else {
            Result.Failed(resp.code, resp.msg)
        }
    }

    override suspend fun getTodayFeeding(uuid: String): Result<TodayFeed?> {
        // The request carries a single "uuid" entry.
        val resp = feedingRecordApi.getTodayFeeding(mapOf("uuid" to uuid))
        return if (resp.isSuccessful) {
            // The data may be null on success, hence Result<TodayFeed?>.
            Result.Success(resp.data)
        } else {
            // HTTP failures are converted by toResultFailed rather than from code and msg as the
            // device calls do.
            resp.toResultFailed()
        }
    }

    override suspend fun updateTimingTasks(uuid: String, tasks: List<DeviceFeedTimingTask>): Result<*> {
        // The count comes from tasks.size, so it always matches the list; an empty list sends a
        // count of 0.
        val cmdData = DeviceFeedTiming(tasks.size, tasks).toByteArray()
        val resp = deviceClient.post(uuid, TCMD_FEEDER_SET_TIMERS, cmdData)
        return if (resp.isSuccessful) Result.SUCCESS
        else Result.Failed(resp.code, resp.msg)
    }

    companion object{
        private const val TAG = "FeederConfigCommand"
        /**
         * The "[0x0500]" prefix in the getFeedConfig logs is TCMD_FEEDER_GET_CONFIG.
         */
        const val TCMD_FEEDER_FEED_FOOD = 0x506
        const val TCMD_FEEDER_GET_CONFIG = 0x500
        const val TCMD_FEEDER_SET_TIMERS = 0x502
        const val TCMD_FEEDER_GET_TIMERS = 0x504
    }
}
