/*
 * Reads an int array from the Fragment's arguments on first access and caches it for every later
 * read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntArrayArguments(
    private val key: String,
    private val def: IntArray = IntArray(0),
) :
    ReadOnlyProperty<Fragment, IntArray> {
    private var value: IntArray? = null
    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>
    ): IntArray {
        value?.let { return it }
        // An absent key or null arguments falls back to def, the same instance passed in.
        val v = thisRef.arguments?.getIntArray(key) ?: def
        value = v
        return v
    }
}
