/*
 * Lazily reads a String ArrayList from the Fragment's arguments and caches it; later reads return
 * the same list instance.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StringArrayListArguments(private val key: String, private val def: ArrayList<String> = arrayListOf()) :
    ReadOnlyProperty<Fragment, ArrayList<String>> {
    private var value: ArrayList<String>? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): ArrayList<String> {
        return value ?: let {
            // A missing key or null arguments both yield def, which is also cached, so additions
            // to it are seen by later reads.
            thisRef.arguments?.getStringArrayList(key) ?: def
        }.also { value = it }
    }
}
