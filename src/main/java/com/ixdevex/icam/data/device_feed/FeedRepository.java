/*
 * Contract for a device's feeding data, with every call keyed by the device serial sn. Each method
 * is a Kotlin suspend function seen from Java: it takes a Continuation and returns Object, which
 * is either the Result or the coroutine-suspended marker.
 */
package com.ixdevex.icam.data.device_feed;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.device_feed.model.FeedConfig;
import com.ixdevex.icam.data.device_feed.model.FeedTimingTask;
import com.ixdevex.icam.data.device_feed.model.TodayFeed;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FeedRepository {

    Object getTodayFeeding(@NotNull String sn, @NotNull Continuation<? super Result<TodayFeed>> $completion);

    Object getTimingTasks(@NotNull String sn, @NotNull Continuation<? super Result<? extends List<FeedTimingTask>>> $completion);

    Object getFeedConfig(@NotNull String sn, @NotNull Continuation<? super Result<FeedConfig>> $completion);

    /**
     * Replaces the device's timing task list. The Result has no typed payload, so only success or
     * failure reaches the caller.
     */
    Object updateTimingTasks(@NotNull String sn, @NotNull List<FeedTimingTask> tasks, @NotNull Continuation<? super Result<?>> $completion);

    /**
     * Triggers a feed with the given int light; like updateTimingTasks, it returns an untyped
     * Result.
     */
    Object feed(@NotNull String sn, int light, @NotNull Continuation<? super Result<?>> $completion);

}
