/*
 * Carries one device status change as a single optional parameters string.
 */
package com.tg.appcommon.event

data class DeviceStatusChange(
    val params: String?
)
