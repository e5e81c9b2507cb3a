/*
 * Contract for a feeder device's remote operations, each keyed by device ID and written as a
 * suspend function. Results come back in the data layer's Result wrapper rather than the raw
 * network Response.
 */
package com.ixdevex.icam.data.device_feed.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.device_feed.model.DeviceFeedTimingTask;
import com.ixdevex.icam.data.device_feed.model.FeedConfig;
import com.ixdevex.icam.data.device_feed.model.TodayFeed;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FeedRemoteDataSource {
    /**
     * The Result<?> type gives no payload, so callers can only check success or failure.
     */
    Object updateTimingTasks(
            @NotNull String deviceId, @NotNull List<DeviceFeedTimingTask> tasks,
            @NotNull Continuation<? super Result<?>> continuation
    );

    Object getTimingTasks(
            @NotNull String deviceId,
            @NotNull Continuation<? super Result<? extends List<DeviceFeedTimingTask>>> continuation
    );

    /**
     * This interface sets no range for amount.
     */
    Object feed(
            @NotNull String deviceId, int amount,
            @NotNull Continuation<? super Result<?>> continuation
    );

    Object getFeedConfig(
            @NotNull String deviceId,
            @NotNull Continuation<? super Result<FeedConfig>> continuation
    );

    /**
     * Same data as the feed-info API call, wrapped in Result instead of Response.
     */
    Object getTodayFeeding(
            @NotNull String deviceId,
            @NotNull Continuation<? super Result<TodayFeed>> continuation
    );
}
