/*
 * Reads an int from the Fragment's arguments once and caches it, so values put into arguments
 * afterwards are not seen.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntArguments(
    private val key: String,
    private val def: Int = 0,
) :
    ReadOnlyProperty<androidx.fragment.app.Fragment, Int> {
    private var value: Int? = null
    override fun getValue(
        thisRef: androidx.fragment.app.Fragment,
        property: KProperty<*>
    ): Int {
        // A cached 0 is still non-null, so it is not read again.
        value?.let { return it }
        val v = thisRef.arguments?.getInt(key, def) ?: def
        value = v
        return v
    }
}
