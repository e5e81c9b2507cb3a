/*
 * Declares the Retrofit call that POSTs a map body to the highlight-video endpoint and parses the
 * reply into Response carrying HighlightResponse.
 */
package com.ixdevex.icam.data.device_highlight.api;

import com.ixdevex.icam.core.remote.Response;
import com.ixdevex.icam.data.device_highlight.bean.HighlightResponse;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The Continuation parameter marks this as a suspend call for Retrofit.
 */
public interface HighlightRecordApi {
    /**
     * 获取精彩视频列表
     *
     * @param params 请求参数
     */
    @POST("/app/highlight/video")
    Object getHighlightVideos(
            @Body @NotNull Map<String, Object> params,
            @NotNull Continuation<? super Response<HighlightResponse>> continuation
    );
}
