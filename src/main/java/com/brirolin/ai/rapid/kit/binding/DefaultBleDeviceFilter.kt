/*
 * Accepts only device names starting with the AICAM_ prefix, case-sensitively.
 */
package com.brirolin.ai.rapid.kit.binding

class DefaultBleDeviceFilter : BleDeviceFilter {
    override fun accept(name: String): Boolean {
        return name.startsWith("AICAM_")
    }
}
