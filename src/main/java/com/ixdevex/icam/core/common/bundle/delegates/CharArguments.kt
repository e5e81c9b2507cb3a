/*
 * Supplies a fragment property backed by a Char argument, read from the arguments bundle once and
 * then cached.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharArguments(private val key: String, private val def: Char = ' ') :
	ReadOnlyProperty<Fragment, Char> {
	private var value: Char? = null

	/**
	 * Null arguments or an absent key give def.
	 */
	override fun getValue(thisRef: Fragment, property: KProperty<*>): Char = value
		?: (thisRef.arguments?.getChar(key, def) ?: def).also {
			value = it
		}
}
