/*
 * Handles the device lookup that comes before an event detail is resolved. When the response
 * carries a device, it hands off to FeatureFlutterEngineManager.queryEventMessage with the event
 * id, token and both handlers. A failed response or a stream error instead reaches the failure
 * handler with an error code and message.
 */
package com.brirolin.flutter.engine

import com.brirolin.core.backend.service.response.RxResponse
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class ResolveClawEventDetailObserver(
    private val failureHandler: (String, String) -> Unit,
    private val deviceUuid: String,
    private val eventId: String,
    private val eventToken: FeatureFlutterEngineManager.EventDetailToken,
    private val successHandler: (Map<String, Any?>, FeatureFlutterEngineManager.ResolvedBaseVideoMsgArgs?) -> Unit,
) : Observer<RxResponse<DeviceItem>> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(resp: RxResponse<DeviceItem>) {
        val deviceItem = resp.content
        // A response marked as successful but with null content counts as not found, the same as
        // an unsuccessful one.
        if (!resp.isSuccess || deviceItem == null) {
            TGLog.e(
                "FeatureFlutterEngine",
                "resolveClawEventDetailPayload device not found, deviceUuid=$deviceUuid, " +
                    "error=${resp.errorMsg}"
            )
            failureHandler("DEVICE_NOT_FOUND", resp.errorMsg ?: "device not found for uuid=$deviceUuid")
            return
        }
        FeatureFlutterEngineManager.queryEventMessage(deviceItem, eventId, eventToken, successHandler, failureHandler)
    }

    override fun onError(e: Throwable) {
        TGLog.e("FeatureFlutterEngine", "resolveClawEventDetailPayload querySingleFull error=${e.message}")
        // Stream errors get a different code from an empty response, so callers can tell a failed
        // query from a missing device.
        failureHandler("DEVICE_QUERY_FAILED", e.message ?: "querySingleFull failed")
    }

    override fun onComplete() {}
}
