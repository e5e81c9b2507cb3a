/*
 * Supplies a fragment property backed by a CharArray argument, cached after the first read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharArrayArguments(private val key: String, private val def: CharArray = charArrayOf()) :
	ReadOnlyProperty<Fragment, CharArray> {
	private var value: CharArray? = null

	/**
	 * A null lookup, from absent arguments or an absent key, falls back to def.
	 */
	override fun getValue(thisRef: Fragment, property: KProperty<*>): CharArray = value
		?: (thisRef.arguments?.getCharArray(key) ?: def).also { value = it }
}
