/*
 * Fragment property delegate that reads a ByteArray from the arguments on first access and returns
 * the same cached array afterwards.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ByteArrayArguments(
    private val key: String,
    private val def: ByteArray = byteArrayOf(),
) : ReadOnlyProperty<Fragment, ByteArray> {

    private var value: ByteArray? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): ByteArray {
        return value ?: run {
            val args = thisRef.arguments
            // A missing key, a value of another type or null arguments all fall back to def.
            val newVal = args?.getByteArray(key) ?: def
            value = newVal
            newVal
        }
    }
}
