/*
 * Resolves a device by UUID from a server response. It falls back to a locally known DeviceItem
 * when the server returns nothing usable or the query errors. The failure handler runs only when
 * no local item exists. It gets DEVICE_NOT_FOUND for an empty or unsuccessful response and
 * DEVICE_QUERY_FAILED for a stream error.
 */
package com.brirolin.flutter.engine

import com.brirolin.core.backend.service.response.RxResponse
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class ResolveDeviceItemByUuidObserver(
    private val localDeviceItem: DeviceItem?,
    private val successHandler: (DeviceItem) -> Unit,
    private val failureHandler: (String, String) -> Unit,
    private val deviceUuid: String,
) : Observer<RxResponse<DeviceItem>> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(resp: RxResponse<DeviceItem>) {
        val deviceItem = resp.content
        if (resp.isSuccess && deviceItem != null) {
            // Keep the locally known state when the server has none
            if (deviceItem.qoe < 0 && localDeviceItem != null) {
                deviceItem.qoe = localDeviceItem.qoe
                deviceItem.charging = localDeviceItem.charging
                deviceItem.low_battery = localDeviceItem.low_battery
            }
            successHandler(deviceItem)
            return
        }
        TGLog.e(
            "FeatureFlutterEngine",
            "resolveDeviceItemByUuid device not found, deviceUuid=$deviceUuid, " +
                "error=${resp.errorMsg}"
        )
        // The local item is passed as it is, so the caller still gets a device when the server has
        // none.
        if (localDeviceItem != null) {
            successHandler(localDeviceItem)
            return
        }
        failureHandler("DEVICE_NOT_FOUND", resp.errorMsg ?: "device not found for uuid=$deviceUuid")
    }

    override fun onError(e: Throwable) {
        TGLog.e("FeatureFlutterEngine", "resolveDeviceItemByUuid querySingleFull error=${e.message}")
        // Same fallback as for an unsuccessful response.
        if (localDeviceItem != null) {
            successHandler(localDeviceItem)
            return
        }
        failureHandler("DEVICE_QUERY_FAILED", e.message ?: "querySingleFull failed")
    }

    override fun onComplete() {}
}
