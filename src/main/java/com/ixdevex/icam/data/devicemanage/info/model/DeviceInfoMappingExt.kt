/*
 * Converts parsed device replies into outward models; SD sizes go from UInt back to Int, so
 * 4294967295 becomes -1 and negative state codes reappear.
 */
package com.ixdevex.icam.data.devicemanage.info.model

internal fun InstructDeviceSDInfo.toExternal(): DeviceSDInfo =
    DeviceSDInfo(
        totalSize = totalSize.toInt(),
        freeSize = freeSize.toInt()
    )

internal fun InstructDeviceSignalLevel.toExternal(): DeviceSignalLevel =
    DeviceSignalLevel(
        activeNetWork = activeNetWork,
        signalLevel = signalLevel
    )

internal fun InstructBatteryStatusInfo.toExternal(): BatteryStatusInfo =
    BatteryStatusInfo(
        mode = mode,
        electricQuantity = power,
        low = low
    )
