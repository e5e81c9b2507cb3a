/*
 * Reads a long from the Fragment's arguments on first access and caches it for every later read of
 * the property.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LongArguments(
    private val key: String,
    private val def: Long = 0L,
) :
    ReadOnlyProperty<androidx.fragment.app.Fragment, Long> {
    private var value: Long? = null
    override fun getValue(
        thisRef: androidx.fragment.app.Fragment,
        property: KProperty<*>
    ): Long {
        value?.let { return it }
        // Null arguments at first read leave def cached for good.
        val v = thisRef.arguments?.getLong(key, def) ?: def
        value = v
        return v
    }
}
