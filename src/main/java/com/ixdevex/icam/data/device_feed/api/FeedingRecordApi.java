/*
 * Declares the Retrofit call for today's feeding record: a map body is POSTed to the feed-info
 * endpoint and the reply is parsed into a Response carrying TodayFeed.
 */
package com.ixdevex.icam.data.device_feed.api;

import com.ixdevex.icam.core.remote.Response;
import com.ixdevex.icam.data.device_feed.model.TodayFeed;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The trailing Continuation makes each method a Kotlin suspend function, which Retrofit runs
 * asynchronously.
 */
public interface FeedingRecordApi {
    /**
     * 获取当日喂食记录
     *
     * @param params 请求参数
     * @return 当日喂食记录
     */
    @POST("/app/events/feed_info")
    Object getTodayFeeding(
            @Body @NotNull Map<String, Object> params,
            @NotNull Continuation<? super Response<TodayFeed>> continuation
    );

}
