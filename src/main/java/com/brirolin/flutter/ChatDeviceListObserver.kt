/*
 * Answers one Flutter method-channel call with the device list from a query and never replies with
 * a channel error. A failed response, a null body or a thrown exception is sent through
 * postResultSuccess as an empty list built by buildChatDeviceListResult. Only a successful
 * response replaces the shared latestChatDevicesSnapshot, and failures leave the earlier snapshot
 * in place.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 设备列表查询回调：失败时返回空设备列表。
 */
class ChatDeviceListObserver(
    private val result: MethodChannel.Result
) : Observer<RxResponse<DevicePaginationResp>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(resp: RxResponse<DevicePaginationResp>) {
        if (!resp.isSuccess || resp.content == null) {
            TGLog.e("FeatureFlutterEngine", "loadChatDeviceList response error=${resp.errorMsg}")
            FeatureFlutterEngineManager.postResultSuccess(
                result,
                FeatureFlutterEngineManager.buildChatDeviceListResult(emptyList())
            )
            return
        }

        // A null devices field becomes an empty list, which still overwrites the snapshot.
        val devices = resp.content.devices ?: emptyList()
        FeatureFlutterEngineManager.latestChatDevicesSnapshot = devices
        FeatureFlutterEngineManager.postResultSuccess(
            result,
            FeatureFlutterEngineManager.buildChatDeviceListResult(devices)
        )
    }

    override fun onError(e: Throwable) {
        TGLog.e("FeatureFlutterEngine", "loadChatDeviceList query error=${e.message}")
        FeatureFlutterEngineManager.postResultSuccess(
            result,
            FeatureFlutterEngineManager.buildChatDeviceListResult(emptyList())
        )
    }

    override fun onComplete() {
    }
}
