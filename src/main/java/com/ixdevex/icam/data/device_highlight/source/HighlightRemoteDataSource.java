/*
 * Remote data source contract for highlight videos, taking a device ID and suspending until a
 * Result arrives.
 */
package com.ixdevex.icam.data.device_highlight.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.device_highlight.bean.HighlightResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Its signature matches HighlightRepository's method one for one.
 */
public interface HighlightRemoteDataSource {
    /**
     * 获取精彩视频列表
     *
     * @param deviceId 设备ID
     * @return 精彩视频列表
     */
    Object getHighlightVideos(@NotNull String deviceId, @NotNull Continuation<? super Result<HighlightResponse>> continuation);
}
