/*
 * Fragment property delegate that reads a BooleanArray from the arguments on first access and
 * returns the same cached array afterwards.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BooleanArrayArguments(
    private val key: String,
    private val def: BooleanArray = booleanArrayOf(),
): ReadOnlyProperty<Fragment, BooleanArray> {

    private var value: BooleanArray? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): BooleanArray {
        return value ?: run {
            val args = thisRef.arguments
            // getBooleanArray yields null for a missing key or a value of another type, and both
            // fall back to def.
            val newVal = args?.getBooleanArray(key) ?: def
            value = newVal
            newVal
        }
    }
}
