/*
 * Repository contract for a device's highlight video list, fetched as a suspend call and returned
 * in Result.
 */
package com.ixdevex.icam.data.device_highlight;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.device_highlight.bean.HighlightResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callers in the ViewModel layer get this through HighlightModule's binding.
 */
public interface HighlightRepository {
    /**
     * 获取精彩视频列表
     *
     * @param deviceId 设备ID
     * @return 精彩视频列表
     */
    Object getHighlightVideos(@NotNull String deviceId, @NotNull Continuation<? super Result<HighlightResponse>> continuation);
}
