/*
 * Reads a short array from a Fragment's arguments on first access and caches it, so every later
 * read returns that same array instance.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ShortArrayArguments(
    private val key: String,
    private val def: ShortArray = shortArrayOf(),
) : ReadOnlyProperty<Fragment, ShortArray> {
    private var value: ShortArray? = null

    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>,
    ): ShortArray {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            // Null arguments or a missing key give def.
            val v = thisRef.arguments?.getShortArray(key) ?: def
            v.also { value = it }
        }
    }
}
