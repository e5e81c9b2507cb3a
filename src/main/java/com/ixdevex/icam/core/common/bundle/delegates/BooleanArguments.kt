/*
 * Fragment property delegate that reads a Boolean from the arguments on first access and caches
 * it; later argument changes are not seen.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BooleanArguments(
    private val key: String,
    private val def: Boolean = false,
) : ReadOnlyProperty<Fragment, Boolean> {

    /**
     * Null means the arguments have not been read yet.
     */
    private var value: Boolean? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean {

        value?.let { return it }

        val args = thisRef.arguments
        // A missing key or null arguments both give def.
        val newVal = args?.getBoolean(key, def) ?: def
        value = newVal
        return newVal
    }
}
