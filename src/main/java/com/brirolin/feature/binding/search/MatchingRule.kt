package com.brirolin.feature.binding.search

/**
 * Tells whether a found name (Bluetooth device, Wi-Fi access point) belongs to one of our devices.
 */
interface MatchingRule {
    fun match(name: String?): Boolean
}
