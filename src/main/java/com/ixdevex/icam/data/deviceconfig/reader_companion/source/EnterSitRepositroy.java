/*
 * Declares a suspend-style read and write pair for an account's NetWorkEnterSitConfig, each
 * returning either its value or the coroutine suspension marker and resuming the Continuation with
 * a Result.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetWorkEnterSitConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EnterSitRepositroy {

    Object getEnterSitConfig(@NotNull String accountId, @NotNull Continuation<? super Result<NetWorkEnterSitConfig>> $completion);

    Object setEnterSitConfig(@NotNull String accountId, @NotNull NetWorkEnterSitConfig config, @NotNull Continuation<? super Result<?>> $completion);

}
