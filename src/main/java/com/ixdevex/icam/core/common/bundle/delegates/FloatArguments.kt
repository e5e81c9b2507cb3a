/*
 * Reads a float from the Fragment's arguments bundle on first access and keeps that value for
 * every later read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FloatArguments(
    private val key: String,
    private val def: Float = 0.0f,
) :
    ReadOnlyProperty<androidx.fragment.app.Fragment, Float> {
    private var value: Float? = null
    override fun getValue(
        thisRef: androidx.fragment.app.Fragment,
        property: KProperty<*>
    ): Float {
        value?.let { return it }
        // If arguments are still null at first read, def is cached and arguments set later are
        // ignored.
        val v = thisRef.arguments?.getFloat(key, def) ?: def
        value = v
        return v
    }
}
