/*
 * Pairs each binding mode with an integer code and a string label.
 */
package com.brirolin.ai.rapid.kit.service

enum class BindingMode(val value: Int, val rawStringValue: String) {
    MODE_SCAN(0, "scan"),
    MODE_4G(1, "4g"),
    MODE_LAN(2, "lan"),
    MODE_DEVICE(3, "device"),
    MODE_OTHER(4, "other");

    companion object {
        /**
         * Returns the first entry whose code matches, so 2 gives MODE_LAN and an unknown code such
         * as 7 gives null.
         */
        fun fromValue(value: Int): BindingMode? {
            for (mode in BindingMode.entries) {
                if (mode.value == value) {
                    return mode
                }
            }
            return null
        }
    }
}
