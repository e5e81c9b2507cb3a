package com.ixdevex.icam.feat.device_setting.batterymanage.aov;

import com.ixdevex.icam.data.common.result.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceCmdRequest<T> {

    @NotNull String getName();

    int getRequestCmd();

    int getExpectRespCmd();

    @Nullable byte[] payload();

    boolean matches(int cmd, @NotNull byte[] resultData);

    @NotNull Result<T> parse(int cmd, @NotNull byte[] resultData);

    long getTimeoutMs();

    /**
     * Both command codes are formatted with formatDeviceCmd. The connection state and pending
     * count come from the caller, not from the request.
     */
    @NotNull default String timeoutMessage(boolean connected, int pendingCount) {
        return "request timeout"
                + " requestCmd=" + DeviceCmdClientKt.formatDeviceCmd(getRequestCmd())
                + " expectResp=" + DeviceCmdClientKt.formatDeviceCmd(getExpectRespCmd())
                + " connected=" + connected
                + " pending=" + pendingCount;
    }
}
