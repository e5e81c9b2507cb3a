/*
 * Declares one suspending bind operation that takes uid, deviceId and code strings and yields a
 * Result wrapping DeviceBindResult; from Java it returns either the value or the coroutine
 * suspension marker.
 */
package com.ixdevex.icam.data.devicemanage.bind;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicemanage.bind.model.DeviceBindResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceBindRepository {

    Object bindDevice(@NotNull String uid,
                                @NotNull String deviceId,
                                @NotNull String code,
                                @NotNull Continuation<? super Result<DeviceBindResult>> continuation);
}
