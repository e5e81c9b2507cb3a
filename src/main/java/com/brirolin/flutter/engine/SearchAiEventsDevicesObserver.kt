/*
 * Acts as the fallback device load for an AI event search. A successful reply replaces the shared
 * device snapshot and passes the same list, the search input and the requested uuids to
 * dispatchAiSearchWithDeviceSnapshot. A failed reply or an Rx error ends the call with
 * DEVICE_QUERY_FAILED and leaves the snapshot as it was.
 */
package com.brirolin.flutter.engine

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class SearchAiEventsDevicesObserver(
    private val result: MethodChannel.Result,
    private val input: String,
    private val requestedUuids: Set<String>
) : Observer<RxResponse<DevicePaginationResp>> {

    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(resp: RxResponse<DevicePaginationResp>) {
        val devices = if (resp.isSuccess && resp.content != null) {
            resp.content?.devices.orEmpty()
        } else {
            TGLog.e(
                "FeatureFlutterEngine",
                "searchAiEvents fallback device query failed, error=${resp.errorMsg}"
            )
            FeatureFlutterEngineManager.postResultError(
                result,
                "DEVICE_QUERY_FAILED",
                resp.errorMsg ?: "load devices failed"
            )
            return
        }

        // The snapshot is written before dispatch, so anything reading latestChatDevicesSnapshot
        // during the search sees this list; an empty successful reply clears it.
        FeatureFlutterEngineManager.latestChatDevicesSnapshot = devices
        FeatureFlutterEngineManager.dispatchAiSearchWithDeviceSnapshot(
            input = input,
            requestedUuids = requestedUuids,
            deviceSnapshot = devices,
            result = result
        )
    }

    override fun onError(e: Throwable) {
        TGLog.e(
            "FeatureFlutterEngine",
            "searchAiEvents fallback load devices failed: ${e.message}"
        )
        FeatureFlutterEngineManager.postResultError(result, "DEVICE_QUERY_FAILED", e.message ?: "load devices failed")
    }

    override fun onComplete() = Unit
}
