/*
 * Holds a process-wide list of DeviceFacade objects, each at most once, so that other code can
 * find one by its device id. The list is copy-on-write, so find can iterate while other threads
 * add or remove. A lookup scans linearly and returns the first facade whose deviceId matches.
 */
package com.ixdevex.icam.core.remote.instruct

import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.TGLog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shared registry of DeviceFacade instances, looked up by device id.
 */
object SharedDeviceFacadeRegistry {
    private const val TAG = "SharedDeviceFacadeRegistry"

    private val deviceFacades = CopyOnWriteArrayList<DeviceFacade>()

    fun add(deviceFacade: DeviceFacade?) {
        // addIfAbsent compares with equals, so adding the same facade again does nothing and logs
        // nothing.
        if (deviceFacade == null || !deviceFacades.addIfAbsent(deviceFacade)) return
        val uuid = deviceFacade.deviceId
        TGLog.i(
            TAG,
            "add shared deviceFacade = $deviceFacade, uuid = $uuid",
        )
    }

    fun remove(deviceFacade: DeviceFacade?) {
        if (deviceFacade == null) return
        if (deviceFacades.remove(deviceFacade)) {
            val uuid = deviceFacade.deviceId
            TGLog.i(
                TAG,
                "remove shared deviceFacade = $deviceFacade, uuid = $uuid",
            )
        }
    }

    fun find(uuid: String?): DeviceFacade? {
        if (uuid.isNullOrEmpty()) return null
        // If two facades share an id, the one added first is returned.
        return deviceFacades.firstOrNull { it.deviceId == uuid }
    }

    fun clear() {
        deviceFacades.clear()
        TGLog.i(TAG, "clear shared deviceFacade registry")
    }
}
