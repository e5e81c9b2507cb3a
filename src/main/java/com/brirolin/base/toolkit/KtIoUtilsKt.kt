/*
 * Helpers for logging byte arrays, reading an InputStream fully into memory and rounding ints down
 * to an even number.
 */
package com.brirolin.base.toolkit

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

fun ByteArray.readable(): String {
    val size = this.size
    val prefix = "$size--[ "
    // Arrays of up to 100 bytes are listed in full, e.g. "3--[ 1, 2, 3 ]"; longer arrays show only
    // the first six values.
    return if (size <= 100) {
        val body = this.joinToString(", ")
        "$prefix$body ]"
    } else {
        "${prefix}${this[0].toInt()}, ${this[1].toInt()}, ${this[2].toInt()}, ${this[3].toInt()}, ${this[4].toInt()}, ${this[5].toInt()} ... ]"
    }
}

@Throws(IOException::class)
fun InputStream.toByteArray(): ByteArray? {
    val output = ByteArrayOutputStream()
    try {
        val buffer = ByteArray(16 * 1024)
        var length = 0
        // Copies in 16 KB chunks until read returns -1. Only the output buffer is closed; closing
        // the input stream is left to the caller.
        while (read(buffer).also {
                length = it
            } != -1) {
            output.write(buffer, 0, length)
        }
        return output.toByteArray()
    } finally {
        output.close()
    }
}

fun Int.toEven(): Int {
    return if (this % 2 == 0) {
        this
    } else {
        this - 1
    }
}
