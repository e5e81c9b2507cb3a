/*
 * Answers a Flutter method call with a shared device list. Each subscription is stored in
 * FeatureFlutterEngineManager.sharedDeviceRequests under its result. Removing that entry works as
 * a claim, so this observer answers a result at most once, and not at all once the entry is gone.
 */
package com.brirolin.flutter.engine

import android.content.Context

import com.brirolin.flutter.navigation.ChatDeviceListSnapshot

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class SharedDeviceListObserver(
    private val result: MethodChannel.Result,
    private val appContext: Context?
) : Observer<Pair<ChatDeviceListSnapshot, Map<String, Any?>>> {
    override fun onSubscribe(d: Disposable) {
        FeatureFlutterEngineManager.sharedDeviceRequests[result] = d
    }

    override fun onNext(value: Pair<ChatDeviceListSnapshot, Map<String, Any?>>) {
        // The request was already answered or cancelled
        if (FeatureFlutterEngineManager.sharedDeviceRequests.remove(result) == null) {
            return
        }
        // A snapshot whose account scope differs from the current one is rejected, not returned.
        // appContext must not be null here, or the !! throws.
        if (value.first.accountScope != FeatureFlutterEngineManager.currentChatAccountScope(appContext!!)) {
            result.error("ACCOUNT_CHANGED", "Device account changed", null)
            return
        }
        result.success(value.second)
    }

    override fun onError(error: Throwable) {
        if (FeatureFlutterEngineManager.sharedDeviceRequests.remove(result) != null) {
            result.error("DEVICE_QUERY_FAILED", error.message, null)
        }
    }

    override fun onComplete() {
    }
}
