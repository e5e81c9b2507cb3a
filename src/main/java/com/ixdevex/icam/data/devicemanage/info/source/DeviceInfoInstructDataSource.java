package com.ixdevex.icam.data.devicemanage.info.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicemanage.info.model.InstructBatteryStatusInfo;
import com.ixdevex.icam.data.devicemanage.info.model.InstructDeviceSDInfo;
import com.ixdevex.icam.data.devicemanage.info.model.InstructDeviceSignalLevel;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 设备信息相关的数据源接口
 */
public interface DeviceInfoInstructDataSource {

    /**
     * 获取设备信号强度信息
     * @param id 设备ID
     * @param continuation 异步回调
     * @return Result<InstructDeviceSignalLevel>
     */
    Object getDeviceSignalLevel(@NotNull String id, @NotNull Continuation<? super Result<InstructDeviceSignalLevel>> continuation);

    /**
     * 获取设备电池信息
     * @param id 设备ID
     * @param continuation 异步回调
     * @return Result<InstructBatteryStatusInfo>
     */
    Object getBatteryInfo(@NotNull String id, @NotNull Continuation<? super Result<InstructBatteryStatusInfo>> continuation);

    /**
     * 获取设备SD信息
     * @param id 设备ID
     * @param continuation 异步回调
     * @return Result<InstructDeviceSDInfo>
     */
    Object getDeviceSDInfo(@NotNull String id, @NotNull Continuation<? super Result<InstructDeviceSDInfo>> continuation);
}
