/*
 * Reads a Short from a Fragment's arguments on first access and caches it, so reading before the
 * arguments are set caches def for good.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ShortArguments(
    private val key: String,
    private val def: Short = 0,
) : ReadOnlyProperty<Fragment, Short> {
    private var value: Short? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): Short {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            // getShort also returns def for a missing key.
            val v = thisRef.arguments?.getShort(key, def) ?: def
            v.also { value = it }
        }
    }
}
