/*
 * Reads a float array from the Fragment's arguments on first access and caches it, so every later
 * read returns that same array instance.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FloatArrayArguments(
    private val key: String,
    private val def: FloatArray = FloatArray(0),
) :
    ReadOnlyProperty<Fragment, FloatArray> {
    private var value: FloatArray? = null
    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>
    ): FloatArray {
        value?.let { return it }
        // getFloatArray gives null for an absent key, so def is used.
        val v = thisRef.arguments?.getFloatArray(key) ?: def
        value = v
        return v
    }
}
