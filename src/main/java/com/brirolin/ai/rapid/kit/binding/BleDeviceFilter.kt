/*
 * Single-method interface that accepts or rejects a device name; as a fun interface it can be
 * written as a lambda.
 */
package com.brirolin.ai.rapid.kit.binding

internal fun interface BleDeviceFilter {
    fun accept(name: String): Boolean
}
