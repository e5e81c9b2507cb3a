/*
 * Channel states keyed by the integer the native layer reports.
 */
package com.brirolin.ai.rapid.kit

enum class PersistentChannelState(val value: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2);

    companion object {
        fun fromValue(value: Int): PersistentChannelState {
            // Unknown values, such as 7, fall back to DISCONNECTED.
            return entries.firstOrNull { it.value == value } ?: DISCONNECTED
        }
    }
}
