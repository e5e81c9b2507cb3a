/*
 * Declares the suspend-style repository contract for a courtyard light's three settings: time
 * control, open control and light control. Each setting has a getter that yields a Result of its
 * model and a setter that takes the model and yields an untyped Result, with outcomes delivered
 * through the trailing Continuation. The methods mirror CourtyardLightDataSource one for one, and
 * the default repository is built around such a source.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingLightControl;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingOpenControl;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingTimeControl;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CourtyardLightRepository {

    Object getLightingTimeControl(@NotNull String deviceId, @NotNull Continuation<? super Result<LightingTimeControl>> $completion);

    Object getLightingOpenControl(@NotNull String deviceId, @NotNull Continuation<? super Result<LightingOpenControl>> $completion);

    Object getLightingLightControl(@NotNull String deviceId, @NotNull Continuation<? super Result<LightingLightControl>> $completion);

    Object setLightingTimeControl(@NotNull String deviceId, @NotNull LightingTimeControl lightControl, @NotNull Continuation<? super Result<?>> $completion);

    Object setLightingOpenControl(@NotNull String deviceId, @NotNull LightingOpenControl lightControl, @NotNull Continuation<? super Result<?>> $completion);

    Object setLightingLightControl(@NotNull String deviceId, @NotNull LightingLightControl lightingLightControl, @NotNull Continuation<? super Result<?>> $completion);
}
