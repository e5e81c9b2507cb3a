/*
 * Handles the answer to one device-list query started by
 * FeatureFlutterEngineManager.loadChatDeviceListAndNotify with a given attempt number, and pushes
 * the list to the Flutter engine through notifyChatDeviceListUpdated. A failed response, a null
 * body, a thrown error or an empty list schedules the same loader on mainHandler after 600 ms with
 * attempt + 1, so each retry gets a new observer. Once attempt reaches 3 it stops and notifies
 * with what it has.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.tg.appcommon.android.TGLog

import io.flutter.embedding.engine.FlutterEngine
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 设备列表查询回调：失败或列表为空时每 600ms 重试，第 3 次起直接通知 Flutter。
 */
class ChatDeviceListNotifyObserver(
    private val attempt: Int,
    private val engine: FlutterEngine
) : Observer<RxResponse<DevicePaginationResp>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(resp: RxResponse<DevicePaginationResp>) {
        if (!resp.isSuccess || resp.content == null) {
            TGLog.e(
                "FeatureFlutterEngine",
                "loadChatDeviceListAndNotify response error, attempt=$attempt, error=${resp.errorMsg}"
            )
            // Example: attempts 1 and 2 reschedule, while a failing attempt 3 sends an empty list
            // instead of starting attempt 4.
            if (attempt >= 3) {
                FeatureFlutterEngineManager.notifyChatDeviceListUpdated(
                    engine = engine,
                    payload = FeatureFlutterEngineManager.buildChatDeviceListResult(emptyList())
                )
                return
            }
            FeatureFlutterEngineManager.mainHandler.postDelayed({
                FeatureFlutterEngineManager.loadChatDeviceListAndNotify(engine, attempt + 1)
            }, 600L)
            return
        }

        // A null devices field counts as an empty list, so it takes the empty-list retry below.
        val devices = resp.content.devices ?: emptyList()
        TGLog.d(
            "FeatureFlutterEngine",
            "loadChatDeviceListAndNotify success, attempt=$attempt, deviceCount=${devices.size}"
        )
        // The snapshot is written before the retry decision, so an empty list also replaces the
        // shared snapshot while the retry is pending.
        FeatureFlutterEngineManager.latestChatDevicesSnapshot = devices

        // An empty list from a successful call is retried like a failure until attempt 3, and then
        // it is sent as is.
        if (devices.isEmpty() &&
            attempt < 3
        ) {
            FeatureFlutterEngineManager.mainHandler.postDelayed({
                FeatureFlutterEngineManager.loadChatDeviceListAndNotify(engine, attempt + 1)
            }, 600L)
            return
        }

        FeatureFlutterEngineManager.notifyChatDeviceListUpdated(
            engine = engine,
            payload = FeatureFlutterEngineManager.buildChatDeviceListResult(devices)
        )
    }

    /**
     * A thrown error follows the same rule as a failed response: retry below 3, otherwise notify
     * with an empty list.
     */
    override fun onError(e: Throwable) {
        TGLog.e(
            "FeatureFlutterEngine",
            "loadChatDeviceListAndNotify error, attempt=$attempt, error=${e.message}"
        )
        if (attempt >= 3) {
            FeatureFlutterEngineManager.notifyChatDeviceListUpdated(
                engine = engine,
                payload = FeatureFlutterEngineManager.buildChatDeviceListResult(emptyList())
            )
            return
        }
        FeatureFlutterEngineManager.mainHandler.postDelayed({
            FeatureFlutterEngineManager.loadChatDeviceListAndNotify(engine, attempt + 1)
        }, 600L)
    }

    override fun onComplete() {
    }
}
