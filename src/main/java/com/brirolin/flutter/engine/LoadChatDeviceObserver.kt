/*
 * Handles the backend reply to a single-device query made for a Flutter chat call. It refuses the
 * reply if the chat account scope changed, picks the device whose uuid matches case-insensitively,
 * patches it into the shared snapshot and the navigator's device provider, then answers Flutter
 * with a device map. Each exit path of onNext and onError answers result once.
 */
package com.brirolin.flutter.engine

import android.content.Context

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.brirolin.flutter.navigation.FeatureFlutterNavigator
import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class LoadChatDeviceObserver(
    private val deviceUuid: String,
    private val result: MethodChannel.Result,
    private val accountScope: String,
    private val context: Context
) : Observer<RxResponse<DevicePaginationResp>> {

    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(resp: RxResponse<DevicePaginationResp>) {
        // accountScope comes from the constructor; a mismatch with the current scope refuses the
        // reply with ACCOUNT_CHANGED before anything is cached.
        if (accountScope != FeatureFlutterEngineManager.currentChatAccountScope(context)) {
            FeatureFlutterEngineManager.postResultError(result, "ACCOUNT_CHANGED", "Device account changed")
            return
        }
        val device = if (resp.isSuccess && resp.content != null) {
            val devices = resp.content?.devices.orEmpty()
            val matchedDevice = devices.firstOrNull {
                it.uuid.equals(deviceUuid, ignoreCase = true)
            }
            // For deviceUuid "a": devices [A, B] picks A, [B] alone is an unexpected response, and
            // an empty list falls through as null and is treated as not found.
            if (matchedDevice == null && devices.isNotEmpty()) {
                FeatureFlutterEngineManager.postResultError(
                    result,
                    "DEVICE_QUERY_FAILED",
                    "unexpected device response"
                )
                return
            }
            matchedDevice
        } else {
            FeatureFlutterEngineManager.postResultError(
                result,
                "DEVICE_QUERY_FAILED",
                resp.errorMsg ?: "load device failed"
            )
            return
        }

        if (device == null) {
            TGLog.e(
                "FeatureFlutterEngine",
                "loadChatDevice response error=${resp.errorMsg}, deviceUuid=$deviceUuid"
            )
            // removeChatDevice runs for a device missing from an otherwise successful reply,
            // before DEVICE_NOT_FOUND is posted.
            FeatureFlutterEngineManager.removeChatDevice(context, deviceUuid)
            FeatureFlutterEngineManager.postResultError(
                result,
                "DEVICE_NOT_FOUND",
                resp.errorMsg ?: "device not found"
            )
            return
        }

        // The snapshot is only patched, never seeded: an empty snapshot stays empty, and a device
        // absent from it is not added.
        if (FeatureFlutterEngineManager.latestChatDevicesSnapshot.isNotEmpty()) {
            FeatureFlutterEngineManager.latestChatDevicesSnapshot = FeatureFlutterEngineManager.latestChatDevicesSnapshot.map {
                if (it.uuid.equals(device.uuid, ignoreCase = true)) device else it
            }
        }
        FeatureFlutterEngineManager.mainHandler.post {
            // The scope is checked again inside the posted block because the account can change
            // before the main thread runs it; only the provider update is skipped, and the result
            // below is still sent.
            if (accountScope != FeatureFlutterEngineManager.currentChatAccountScope(context)) {
                return@post
            }
            FeatureFlutterNavigator.chatDeviceListProvider?.updateDevice(device)
        }
        TGLog.d("FeatureFlutterEngine", "loadChatDevice success, deviceUuid=$deviceUuid")
        FeatureFlutterEngineManager.postResultSuccess(result, FeatureFlutterEngineManager.buildChatDeviceResult(context, device))
    }

    override fun onError(e: Throwable) {
        TGLog.e(
            "FeatureFlutterEngine",
            "loadChatDevice query error=${e.message}, deviceUuid=$deviceUuid"
        )
        FeatureFlutterEngineManager.postResultError(result, "DEVICE_QUERY_FAILED", e.message ?: "load device failed")
    }

    override fun onComplete() = Unit
}
