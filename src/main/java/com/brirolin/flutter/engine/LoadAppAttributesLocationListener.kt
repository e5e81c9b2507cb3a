/*
 * Waits for one usable location fix, then completes a Flutter call that fills in app attributes.
 * The Ref holders are mutable boxes shared with the code that built this listener, so both sides
 * see the same completion flag, timeout runnable and stop-updates hook. Every completing path
 * hands all of them to complete, together with the attributes map and the channel result.
 */
package com.brirolin.flutter.engine

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

internal class LoadAppAttributesLocationListener(
    private val requestedAt: Long,
    private val completed: Ref.BooleanRef,
    private val timeout: Ref.ObjectRef<Runnable?>,
    private val stopLocationUpdates: Ref.ObjectRef<(() -> Unit)?>,
    private val attributes: MutableMap<String, Any?>,
    private val result: MethodChannel.Result
) : LocationListener {
    /**
     * requestedAt is compared to elapsedRealtimeNanos, so it must come from the same boot-time
     * nanosecond clock.
     */
    override fun onLocationChanged(location: Location) {
        // Skip fixes that were taken before the request was made.
        if (location.elapsedRealtimeNanos < requestedAt) {
            TGLog.d(
                "FeatureFlutterEngine",
                "loadAppAttributes ignore stale location, provider=${location.provider}"
            )
            // A stale fix changes nothing, so the request stays open for a later callback.
            return
        }
        complete(
            completed = completed,
            timeout = timeout,
            stopLocationUpdates = stopLocationUpdates,
            attributes = attributes,
            result = result,
            location = location
        )
    }

    @Deprecated("Android 已废弃此回调，保留实现以兼容旧版本。")
    override fun onStatusChanged(
        provider: String?,
        status: Int,
        extras: Bundle?
    ) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
        TGLog.w("FeatureFlutterEngine", "loadAppAttributes provider disabled: $provider")
        // A disabled provider ends the wait at once and passes a null location to complete.
        complete(
            completed = completed,
            timeout = timeout,
            stopLocationUpdates = stopLocationUpdates,
            attributes = attributes,
            result = result,
            location = null
        )
    }
}
