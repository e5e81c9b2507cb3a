/*
 * Handles the device lookup that comes before loading a claw event detail. When a device record
 * arrives, it passes the device, event id and token to
 * FeatureFlutterEngineManager.queryEventMessage, which carries on with the same success and error
 * callbacks. A stream error reports DEVICE_QUERY_FAILED. An unsuccessful response or one with no
 * content reports DEVICE_NOT_FOUND.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.flutter.FeatureFlutterEngineManager.ResolvedBaseVideoMsgArgs
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ClawEventDetailObserver(
    private val onErrorCallback: (code: String, message: String) -> Unit,
    private val deviceUuid: String,
    private val eventId: String,
    private val eventToken: FeatureFlutterEngineManager.EventDetailToken,
    private val onSuccess: (Map<String, Any>, ResolvedBaseVideoMsgArgs) -> Unit,
) : Observer<RxResponse<DeviceItem>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        TGLog.e("FeatureFlutterEngine", "resolveClawEventDetailPayload querySingleFull error=${e.message}")
        onErrorCallback("DEVICE_QUERY_FAILED", e.message ?: "querySingleFull failed")
    }

    override fun onComplete() {
    }

    override fun onNext(deviceRx: RxResponse<DeviceItem>) {
        val deviceItem = deviceRx.content
        // A successful response whose content is null counts as not found, so the event query
        // never runs without a device.
        if (!deviceRx.isSuccess || deviceItem == null) {
            TGLog.e("FeatureFlutterEngine", "resolveClawEventDetailPayload device not found, deviceUuid=$deviceUuid, error=${deviceRx.errorMsg}")
            onErrorCallback("DEVICE_NOT_FOUND", deviceRx.errorMsg ?: "device not found for uuid=$deviceUuid")
            return
        }
        // From here, onSuccess and onErrorCallback are driven by the event message query rather
        // than by this observer.
        FeatureFlutterEngineManager.queryEventMessage(deviceItem, eventId, eventToken, onSuccess, onErrorCallback)
    }
}
