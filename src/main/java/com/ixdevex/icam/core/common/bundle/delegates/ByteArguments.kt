/*
 * Fragment property delegate that reads a Byte from the arguments on first access and caches it
 * for later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ByteArguments(
    private val key: String,
    private val def: Byte = 0,
) : ReadOnlyProperty<Fragment, Byte> {

    private var value: Byte? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): Byte {
        value?.let { return it }

        val args = thisRef.arguments
        // getByte already returns def for a missing key; the elvis covers null arguments.
        val newVal = args?.getByte(key, def) ?: def
        value = newVal
        return newVal
    }
}
