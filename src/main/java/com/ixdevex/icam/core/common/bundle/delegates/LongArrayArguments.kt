/*
 * Reads a long array from the Fragment's arguments on first access and caches it, so every later
 * read returns that same array instance.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LongArrayArguments(
    private val key: String,
    private val def: LongArray = LongArray(0),
) :
    ReadOnlyProperty<Fragment, LongArray> {
    private var value: LongArray? = null
    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>
    ): LongArray {
        value?.let { return it }
        // getLongArray gives null for an absent key, so def is used.
        val v = thisRef.arguments?.getLongArray(key) ?: def
        value = v
        return v
    }
}
