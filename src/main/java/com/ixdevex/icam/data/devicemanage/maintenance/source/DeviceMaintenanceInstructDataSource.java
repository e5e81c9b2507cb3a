/*
 * Lower-level source contract for formatting an SD disk, returning the instruct-level result
 * model.
 */
package com.ixdevex.icam.data.devicemanage.maintenance.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicemanage.maintenance.model.InstructFormatSDDiskResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceMaintenanceInstructDataSource {
    /**
     * Suspend function seen from Java. The Result carries InstructFormatSDDiskResult, not the
     * repository's FormatSDDiskResult type.
     */
    Object formatSDDisk(@NotNull String str, @NotNull Continuation<? super Result<InstructFormatSDDiskResult>> continuation);
}
