/*
 * Repository contract for yard-lamp settings: timing tasks, detector status and detector setting,
 * each a suspend call keyed by device ID. Unlike the highlight repository, results come back in
 * the network Response type.
 */
package com.ixdevex.icam.data.device_yardlamp;

import com.ixdevex.icam.core.remote.Response;
import com.ixdevex.icam.data.device_yardlamp.model.LampDetectSetting;
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Timing tasks are read in a range given by start and count, and written as a whole list.
 */
public interface LampSettingRepository {
    /**
     * 更新灯光定时任务
     *
     * @param deviceId 设备ID
     * @param tasks    定时任务列表
     * @return 更新结果
     */
    Object updateTimingTasks(
            @NotNull String deviceId, @NotNull List<LampTimingTask> tasks, @NotNull Continuation<? super Response<?>> continuation
    );

    /**
     * 获取灯光定时任务
     *
     * @param deviceId 设备ID
     * @return 灯光定时任务列表
     */
    Object getTimingTasks(
            @NotNull String deviceId, int start,
            int count,
            @NotNull Continuation<? super Response<List<LampTimingTask>>> continuation
    );

    /**
     * 更新灯光探测器状态
     *
     * @param deviceId 设备ID
     * @param status 状态
     * @return 更新结果
     */
    Object updateLampDetectorStatus(
            @NotNull String deviceId, int status,
            @NotNull Continuation<? super Response<?>> continuation
    );

    /**
     * Reads the lamp detector setting for a device; this method has no javadoc.
     */
    Object getLampDetectorSetting(
            @NotNull String deviceId, @NotNull Continuation<? super Response<LampDetectSetting>> continuation
    );

}
