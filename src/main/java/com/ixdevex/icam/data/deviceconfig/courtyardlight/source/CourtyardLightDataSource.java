/*
 * Declares the suspend-style data source contract beneath the courtyard-light repository, with the
 * same six methods: a getter and a setter for each of time control, open control and light
 * control. Getters yield a Result of the model, and setters take the model and yield an untyped
 * Result. Each outcome arrives through the trailing Continuation.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingLightControl;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingOpenControl;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingTimeControl;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implemented by DefaultCourtyardLightDataSource, which the courtyard-light module binds to this
 * interface.
 */
public interface CourtyardLightDataSource {
    Object getLightingTimeControl(@NotNull String deviceId, @NotNull Continuation<? super Result<LightingTimeControl>> $completion);

    Object getLightingOpenControl(@NotNull String deviceId, @NotNull Continuation<? super Result<LightingOpenControl>> $completion);

    Object getLightingLightControl(@NotNull String deviceId, @NotNull Continuation<? super Result<LightingLightControl>> $completion);

    Object setLightingTimeControl(@NotNull String deviceId, @NotNull LightingTimeControl lightControl, @NotNull Continuation<? super Result<?>> $completion);

    Object setLightingOpenControl(@NotNull String deviceId, @NotNull LightingOpenControl lightControl, @NotNull Continuation<? super Result<?>> $completion);

    Object setLightingLightControl(@NotNull String deviceId, @NotNull LightingLightControl lightingLightControl, @NotNull Continuation<? super Result<?>> $completion);
}
