/*
 * Looks up a single device by uuid and hands the record to onSuccess. A stream error reports
 * DEVICE_QUERY_FAILED. An unsuccessful response or a null record reports DEVICE_NOT_FOUND, with
 * the server message if there is one or else a message naming the uuid.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeviceItemByUuidObserver(
    private val onErrorCallback: (code: String, message: String) -> Unit,
    private val deviceUuid: String,
    private val onSuccess: (DeviceItem) -> Unit,
) : Observer<RxResponse<DeviceItem>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        TGLog.e("FeatureFlutterEngine", "resolveDeviceItemByUuid querySingleFull error=${e.message}")
        onErrorCallback("DEVICE_QUERY_FAILED", e.message ?: "querySingleFull failed")
    }

    override fun onComplete() {
    }

    override fun onNext(deviceRx: RxResponse<DeviceItem>) {
        val deviceItem = deviceRx.content
        // Both checks are needed because a response can be marked successful and still have no
        // content.
        if (!deviceRx.isSuccess || deviceItem == null) {
            TGLog.e("FeatureFlutterEngine", "resolveDeviceItemByUuid device not found, deviceUuid=$deviceUuid, error=${deviceRx.errorMsg}")
            onErrorCallback("DEVICE_NOT_FOUND", deviceRx.errorMsg ?: "device not found for uuid=$deviceUuid")
            return
        }
        onSuccess(deviceItem)
    }
}
