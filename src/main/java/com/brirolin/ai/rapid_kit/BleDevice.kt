/*
 * Holds a device name and address as an immutable value compared by both fields.
 */
package com.brirolin.ai.rapid_kit

data class BleDevice(
    val name: String,
    val address: String
)
