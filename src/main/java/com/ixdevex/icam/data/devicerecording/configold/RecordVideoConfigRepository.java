/*
 * Contract for reading and writing a device's recorded-video settings: a suspending read of the
 * config, two suspending writes, and a synchronous read built from data the caller already holds.
 * The suspending methods follow the Kotlin convention of taking a Continuation and returning
 * either the result or a suspension marker.
 */
package com.ixdevex.icam.data.devicerecording.configold;

import com.ixdevex.icam.core.remote.Response;
import com.ixdevex.icam.data.devicerecording.configold.model.RecordVideoConfigInfo;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * deviceFeature: 机器的能力
 * deviceSetting： 机器能力的值
 */
public interface RecordVideoConfigRepository {
    /**
     * The device alone is not enough here; the capability set and the current setting values are
     * passed in as well to assemble the config.
     */
    Object getConfig(
            @NotNull DeviceItem device,
            @NotNull DeviceFeature deviceFeature,
            @NotNull DeviceSettingsInfo deviceSetting,
            @NotNull Continuation<? super Response<RecordVideoConfigInfo>> continuation
    );

    Object updateRecordVideoTypeAndDefinition(
            @NotNull DeviceItem device,
            int type,
            int definition,
            @NotNull Continuation<? super Response<Integer>> continuation
    );

    Object updateRecordVideoMaxTime(
            @NotNull DeviceItem device,
            int maxTime,
            @NotNull Continuation<? super Response<Integer>> continuation
    );

    /**
     * Unlike the other methods, this one returns a Response directly without suspending, so it can
     * be called outside a coroutine.
     */
    @NotNull
    Response<RecordVideoConfigInfo> getLocalConfig(
            @NotNull DeviceItem device,
            @NotNull DeviceFeature deviceFeature,
            @NotNull DeviceSettingsInfo deviceSetting
    );
}
