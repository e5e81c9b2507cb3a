/*
 * Loads the device's battery-management settings. It starts six fetches at once in the given scope
 * and marks the state busy until all of them finish.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.tg.appcommon.android.TGLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun AovBatteryManageViewModel.fetchAllConfigLaunch(scope: CoroutineScope) {
    state = state.copy(isBusy = true)
    val workModeDeferred = scope.async { fetchWorkMode() }
    val detectionDeferred = scope.async { fetchDetection() }
    val pirDeferred = scope.async { fetchPir() }
    val aovCaptureIntervalDeferred = scope.async { aovCaptureInterval() }
    val autoToLowPowerDeferred = scope.async { autoToLowPower() }
    val eventFiringIntervalDeferred = scope.async { eventFiringInterval() }

    // Every fetch is already running, so these awaits in a row end after the slowest fetch, not
    // after the sum of all six.
    workModeDeferred.await()
    detectionDeferred.await()
    pirDeferred.await()
    aovCaptureIntervalDeferred.await()
    autoToLowPowerDeferred.await()
    eventFiringIntervalDeferred.await()
    // Vehicle-detect support only changes which message is logged; no request is made here.
    if (supportVehicleDetect) {
        TGLog.i("AovVehicleDetect", "fetchAllConfig wait activity request uuid=${deviceItem.uuid}")
    } else {
        TGLog.i("AovVehicleDetect", "fetchAllConfig skip uuid=${deviceItem.uuid}")
    }

    state = state.copy(isBusy = false)
}
