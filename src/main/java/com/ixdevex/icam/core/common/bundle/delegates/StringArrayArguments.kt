/*
 * Lazily reads a String array from the Fragment's arguments and caches it, so every read returns
 * the same array instance.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StringArrayArguments(private val key: String, private val def: Array<String> = emptyArray()) :
    ReadOnlyProperty<Fragment, Array<String>> {
    private var value: Array<String>? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): Array<String> {
        return value ?: let {
            // getStringArray takes no default here, so def is used both for a missing key and for
            // null arguments.
            thisRef.arguments?.getStringArray(key) ?: def
        }.also { value = it }
    }
}
