/*
 * Forwards feeding requests to two remote data sources of the same type. Feeding, configuration
 * and timing-task calls go through deviceDataSource, while today's feeding goes through
 * feedRemoteDataSource. On the way in and out, timing tasks are converted between the device task
 * model and the app task model. A Failed result is passed back to the caller unchanged.
 */
package com.ixdevex.icam.data.device_feed

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.data.device_feed.model.FeedTimingTask
import com.ixdevex.icam.data.device_feed.model.TodayFeed
import com.ixdevex.icam.data.device_feed.model.toDeviceFeedTimingTaskList
import com.ixdevex.icam.data.device_feed.model.toFeedTimingTaskList
import com.ixdevex.icam.data.device_feed.source.FeedRemoteDataSource
import javax.inject.Inject

class DefaultFeedRepository @Inject constructor(
    private val deviceDataSource: FeedRemoteDataSource,
    private val feedRemoteDataSource: FeedRemoteDataSource
) : FeedRepository {

    override suspend fun feed(id: String, time: Int): Result<*> {
        return deviceDataSource.feed(id, time)
    }

    override suspend fun getFeedConfig(id: String): Result<FeedConfig> {
        return deviceDataSource.getFeedConfig(id)
    }

    override suspend fun getTimingTasks(id: String): Result<List<FeedTimingTask>> {
        // Failed is a Result<Nothing>, so the same object can be returned as
        // Result<List<FeedTimingTask>> without being copied.
        return when(val result = deviceDataSource.getTimingTasks(id)){
            is Result.Failed -> result
            is Result.Success -> {
                Result.Success(result.data.toFeedTimingTaskList())
            }
        }
    }

    override suspend fun getTodayFeeding(id: String): Result<TodayFeed> {
        return when(val result = feedRemoteDataSource.getTodayFeeding(id)){
            is Result.Failed -> result
            is Result.Success -> {
                Result.Success(result.data)
            }
        }
    }

    override suspend fun updateTimingTasks(
        id: String,
        tasks: List<FeedTimingTask>
    ): Result<*> {
        // The app's tasks are converted to the device task model before they are sent.
        return deviceDataSource.updateTimingTasks(id, tasks.toDeviceFeedTimingTaskList())
    }
}
