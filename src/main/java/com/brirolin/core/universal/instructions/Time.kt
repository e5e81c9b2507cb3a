package com.brirolin.core.universal.instructions

/**
 * A time of day as the device encodes it: hour, minute, second and a reserved byte.
 */
data class Time(
    val hour: Byte,
    val minute: Byte,
    val second: Byte,
    val reserved: Byte
)
