/*
 * Fallback for AI event search when the device list must be loaded first. On success it stores the
 * devices in the shared latestChatDevicesSnapshot and calls dispatchAiSearchWithDeviceSnapshot
 * with the search input, the requested UUIDs and those devices, which then answers result. A
 * failed response or a thrown error replies with a DEVICE_QUERY_FAILED error instead. In that case
 * the snapshot is not changed and no search is dispatched.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 设备查询回调：缓存设备快照后，用其分发 AI 事件搜索。
 */
class SearchAiEventsFallbackObserver(
    private val result: MethodChannel.Result,
    private val input: String,
    private val requestedUuids: Set<String>
) : Observer<RxResponse<DevicePaginationResp>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(resp: RxResponse<DevicePaginationResp>) {
        // Null marks failure. A successful response with a null devices list becomes an empty
        // list, which is still stored and dispatched.
        val devices = if (resp.isSuccess && resp.content != null) {
            resp.content.devices ?: emptyList()
        } else {
            null
        }
        if (devices == null) {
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

        // The snapshot is updated before dispatch, so code that reads it later sees this list,
        // even an empty one.
        FeatureFlutterEngineManager.latestChatDevicesSnapshot = devices
        FeatureFlutterEngineManager.dispatchAiSearchWithDeviceSnapshot(
            input = input,
            requestedUuids = requestedUuids,
            devices = devices,
            result = result
        )
    }

    override fun onError(e: Throwable) {
        TGLog.e(
            "FeatureFlutterEngine",
            "searchAiEvents fallback load devices failed: ${e.message}"
        )
        // When the exception has no message, the fixed fallback text is sent instead.
        FeatureFlutterEngineManager.postResultError(
            result,
            "DEVICE_QUERY_FAILED",
            e.message ?: "load devices failed"
        )
    }

    override fun onComplete() {}
}
