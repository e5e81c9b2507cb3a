/*
 * Reads an Integer ArrayList from the Fragment's arguments on first access and caches that list
 * for all later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntArrayListArguments(private val key: String, private val def: ArrayList<Int> = ArrayList()) :
    ReadOnlyProperty<Fragment, ArrayList<Int>> {
    private var value: ArrayList<Int>? = null
    override fun getValue(thisRef: Fragment, property: KProperty<*>): ArrayList<Int> {
        value?.let { return it }
        // The cached list is returned as is, so edits through it are seen by every later read.
        val v = thisRef.arguments?.getIntegerArrayList(key) ?: def
        value = v
        return v
    }
}
