/*
 * Small conversions between ints, bytes, hex strings and readable file sizes.
 */
package com.brirolin.base.toolkit

import java.io.File

/**
 * Puts the most significant byte first, so 0x01020304 gives [1, 2, 3, 4]; littleEndian below gives
 * the reverse order.
 */
fun Int.bigEndian(): ByteArray = byteArrayOf(
    this.ushr(24).toByte(),
    this.ushr(16).toByte(),
    this.ushr(8).toByte(),
    this.toByte(),
)

fun Int.littleEndian(): ByteArray = byteArrayOf(
    this.toByte(),
    this.ushr(8).toByte(),
    this.ushr(16).toByte(),
    this.ushr(24).toByte(),
)

/**
 * Uses 1024-based units and the default locale's decimal format, so 1,572,864 bytes gives "1.50
 * MB"; anything under one MB is reported in KB.
 */
fun File.size(): String {
    val kb = length() / 1024.0
    val mb = kb / 1024.0
    return if (mb >= 1) {
        String.format("%.2f MB", mb)
    } else {
        String.format("%.2f KB", kb)
    }
}

fun String.unhex(): ByteArray {
    val length = this.let {
        if (it.length % 2 == 1) {
            it.length / 2 + 1
        } else {
            it.length / 2
        }
    }
    var result = ByteArray(length)
    var source = this
    // An odd-length string gets a leading zero so the pairs line up: "abc" becomes "0abc" and
    // gives 0x0a, 0xbc. A pair that is not hex throws NumberFormatException.
    if (source.length % 2 == 1) {
        source = "0$source"
    }
    var byteIndex = 0
    var stringIndex = 0
    while (stringIndex < source.length) {
        val value: Int = source.substring(stringIndex, stringIndex + 2).toInt(16)
        result[byteIndex++] = value.toByte()
        stringIndex += 2
    }
    return result
}
