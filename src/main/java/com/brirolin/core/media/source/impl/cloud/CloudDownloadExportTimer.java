/*
 * Schedules an action to run after a timeout in milliseconds; schedule returns a function to
 * invoke later.
 */
package com.brirolin.core.media.source.impl.cloud;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface CloudDownloadExportTimer {
    @NotNull
    Function0<Unit> schedule(long timeoutMs, @NotNull Function0<Unit> action);
}
