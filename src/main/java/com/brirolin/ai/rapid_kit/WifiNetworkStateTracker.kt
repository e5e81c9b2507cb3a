/*
 * Formats one log line per network event and keeps the last known SSID across calls, so each line
 * can report the previous SSID and whether it changed.
 */
package com.brirolin.ai.rapid_kit

class WifiNetworkStateTracker {

    private var lastKnownSsid: String? = null

    fun format(
        event: String,
        ssid: String?,
        network: String,
        capabilities: String
    ): String {
        val normalizedSsid = normalizeSsid(ssid)
        val previousSsid = lastKnownSsid ?: NONE
        // A change needs a stored SSID and a known new one; for example, "Home" then "Office"
        // gives true, while a first call or an unknown reading gives false.
        val changed = lastKnownSsid != null &&
            normalizedSsid != UNKNOWN_SSID &&
            normalizedSsid != lastKnownSsid

        // Unknown readings never overwrite the stored SSID, so the next real SSID is compared with
        // the last real one.
        if (normalizedSsid != UNKNOWN_SSID) {
            lastKnownSsid = normalizedSsid
        }

        return "[wifi_network_change] " +
            "event=$event, " +
            "ssid=$normalizedSsid, " +
            "previousSsid=$previousSsid, " +
            "ssidChanged=$changed, " +
            "network=$network, " +
            "capabilities=$capabilities"
    }

    companion object {
        const val UNKNOWN_SSID = "<unknown>"
        const val NONE = "<none>"

        // Strips surrounding whitespace and quotes; empty or "<unknown ssid>" maps to UNKNOWN_SSID.
        fun normalizeSsid(ssid: String?): String {
            val trimmed = ssid.orEmpty().trim().removePrefix("\"").removeSuffix("\"")
            return when {
                trimmed.isEmpty() -> UNKNOWN_SSID
                trimmed == "<unknown ssid>" -> UNKNOWN_SSID
                else -> trimmed
            }
        }
    }
}
