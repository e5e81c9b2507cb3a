/*
 * Lazily reads a String from the Fragment's arguments on first access and caches it in value for
 * every later read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StringArguments(private val key: String, private val def: String = "") : ReadOnlyProperty<Fragment, String> {
    private var value: String? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): String {
        // getString's own default covers a missing key, and the Elvis covers a Fragment with no
        // arguments.
        return value ?: let {
            thisRef.arguments?.getString(key, def) ?: def
        }.also { value = it }
    }
}
