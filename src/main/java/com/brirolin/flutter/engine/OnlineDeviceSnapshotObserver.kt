/*
 * Checks whether a device looked up by UUID is online. Each path ends in onSuccess with the device
 * or onEmpty with a reason tag. The caller owns hasResult and shares it with this observer, which
 * sets it once onNext runs. onComplete reads it to tell an empty stream apart from one that
 * already delivered a response.
 */
package com.brirolin.flutter.engine

import com.brirolin.core.backend.service.response.RxResponse
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

private const val TAG = "FeatureFlutterEngine"

/**
 * [FeatureFlutterEngineManager.uploadOnlineDeviceSnapshot] 中按 UUID 查询设备后的 RxJava 观察者。
 * onNext 且 [com.tg.data.bean.DeviceItem.isOnline] 时交给 onSuccess；
 * onError / 离线 / 空 content 时走 onEmpty(tag)；onComplete 若从未收到 onNext 也走 onEmpty。
 */
internal class OnlineDeviceSnapshotObserver(
    private val deviceUuid: String,
    private val onEmpty: (String) -> Unit,
    private val hasResult: Ref.BooleanRef,
    private val onSuccess: (DeviceItem) -> Unit,
) : Observer<RxResponse<DeviceItem>> {
    override fun onError(e: Throwable) {
        TGLog.e(TAG, "uploadOnlineDeviceSnapshot query error=${e.message}, deviceUuid=$deviceUuid")
        onEmpty("query-error")
    }

    override fun onComplete() {
        if (!hasResult.element) {
            onEmpty("query-empty")
        }
    }

    override fun onNext(resp: RxResponse<DeviceItem>) {
        // Set before the checks, so onComplete after an offline or failed response does not call
        // onEmpty a second time with query-empty.
        hasResult.element = true
        val matchedDevice = resp.content
        // A failed response, a null device and an offline device all report the same
        // device-offline tag.
        if (!resp.isSuccess || matchedDevice == null || !matchedDevice.isOnline) {
            TGLog.d(TAG, "uploadOnlineDeviceSnapshot skip, deviceUuid=$deviceUuid, success=${resp.isSuccess}, online=${matchedDevice?.isOnline}")
            onEmpty("device-offline")
            return
        }
        onSuccess(matchedDevice)
    }

    override fun onSubscribe(d: Disposable) = Unit
}
