package com.brirolin.module.camera.query

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.response.RxResponse
import com.google.gson.JsonElement
import io.reactivex.Observable

/**
 * Reads one page of the user's devices (POST /v2/device/list) as raw JSON: page index from 1,
 * optionally narrowed to the device uuid. Failures come back as a failed RxResponse, not as an
 * Rx error.
 */
object DeviceCoreQuery {

    @JvmStatic
    fun queryDevicePagination(
        pageIndex: Int,
        pageSize: Int,
        uuid: String?,
        deviceUuid: String?,
    ): Observable<RxResponse<JsonElement>> {
        val deviceId = deviceUuid ?: uuid ?: ""
        @Suppress("DEPRECATION")
        return Http.build()
            .path("/v2/device/list")
            .param("uuid", deviceId)
            .param("device_id", deviceId)
            .param("offset", (pageIndex.coerceAtLeast(1) - 1) * pageSize)
            .param("limit", pageSize)
            .post()
            .map { response ->
                if (response.isSuccess) {
                    RxResponse.createSuccess(response.data)
                } else {
                    RxResponse.createFailed<JsonElement>(response.code ?: -1, response.message ?: "")
                }
            }
            .onErrorReturn { error -> RxResponse.createFailed(error.toString()) }
    }
}
