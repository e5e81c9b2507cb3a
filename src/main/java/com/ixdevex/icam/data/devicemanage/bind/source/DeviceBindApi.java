/*
 * Retrofit service with one suspending POST to api/device/bind, resolved against the Retrofit base
 * URL. Retrofit's converter serializes the map as the body and decodes the reply into a Response
 * wrapping DeviceBindResult.
 */
package com.ixdevex.icam.data.devicemanage.bind.source;

import com.ixdevex.icam.core.remote.Response;
import com.ixdevex.icam.data.devicemanage.bind.model.DeviceBindResult;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceBindApi {
    @POST("api/device/bind")
    Object bindDevice(@Body @NotNull Map<String, Object> request,
                                @NotNull Continuation<? super Response<DeviceBindResult>> continuation);
}
