/*
 * Repository contract for SD-card maintenance, exposed as a Kotlin suspend function seen from
 * Java.
 */
package com.ixdevex.icam.data.devicemanage.maintenance;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicemanage.maintenance.model.FormatSDDiskResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceMaintenanceRepository {
    /**
     * Returns Object because a suspend call either hands back the Result directly or returns the
     * coroutine suspension marker and resumes the continuation later.
     */
    Object formatSDDisk(@NotNull String str, @NotNull Continuation<? super Result<FormatSDDiskResult>> continuation);
}
