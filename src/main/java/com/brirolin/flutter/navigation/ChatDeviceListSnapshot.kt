/*
 * Holds one immutable page state of a chat device list, tagged with its account scope.
 * nextRevision draws from one process-wide counter, returning 1 first and then increasing values.
 */
package com.brirolin.flutter.navigation

import com.tg.data.bean.DeviceItem

import java.util.concurrent.atomic.AtomicLong

data class ChatDeviceListSnapshot(
    val accountScope: String,
    val devices: List<DeviceItem> = emptyList(),
    val total: Int = 0,
    val pageIndex: Int = 0,
    val pageSize: Int = 10,
    val initialized: Boolean = false,
    val hasMore: Boolean = true,
    val revision: Long = 0,
    val removedDeviceUuids: List<String> = emptyList(),
    val advertisingEnabled: Boolean = false
) {
    companion object {
        private val revisions = AtomicLong()
        fun nextRevision(): Long = revisions.incrementAndGet()
    }
}
