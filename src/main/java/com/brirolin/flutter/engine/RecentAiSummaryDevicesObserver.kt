/*
 * Handles the device list fetched before querying recent AI summary messages. A successful reply
 * replaces the shared device snapshot wholesale and hands the list to
 * queryRecentAiSummaryMessagesWithDevices, which answers result from there. A failed reply or a
 * thrown error answers DEVICE_QUERY_FAILED and leaves the snapshot untouched.
 */
package com.brirolin.flutter.engine

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class RecentAiSummaryDevicesObserver(
    private val result: MethodChannel.Result,
    private val requestedDeviceUuid: String,
    private val requestedDeviceId: String,
    private val limit: Int,
    private val cloudStorage: Boolean,
    private val cacheForDetails: Boolean
) : Observer<RxResponse<DevicePaginationResp>> {

    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(resp: RxResponse<DevicePaginationResp>) {
        val devices = if (resp.isSuccess && resp.content != null) {
            resp.content?.devices.orEmpty()
        } else {
            TGLog.e(
                "FeatureFlutterEngine",
                "getRecentAiSummaryMessages device query failed, error=${resp.errorMsg}"
            )
            FeatureFlutterEngineManager.postResultError(
                result,
                "DEVICE_QUERY_FAILED",
                resp.errorMsg ?: "load devices failed"
            )
            return
        }

        // The snapshot is assigned even when the list is empty, so an empty successful reply
        // clears it.
        FeatureFlutterEngineManager.latestChatDevicesSnapshot = devices
        // requestedDeviceUuid is passed as deviceUuidOrSec and requestedDeviceId as deviceUuid;
        // cloudStorage becomes requireAiCloudStorage.
        FeatureFlutterEngineManager.queryRecentAiSummaryMessagesWithDevices(
            devices = devices,
            deviceUuidOrSec = requestedDeviceUuid,
            deviceUuid = requestedDeviceId,
            limit = limit,
            result = result,
            requireAiCloudStorage = cloudStorage,
        )
    }

    override fun onError(e: Throwable) {
        TGLog.e(
            "FeatureFlutterEngine",
            "getRecentAiSummaryMessages load devices failed: ${e.message}"
        )
        FeatureFlutterEngineManager.postResultError(result, "DEVICE_QUERY_FAILED", e.message ?: "load devices failed")
    }

    override fun onComplete() = Unit
}
