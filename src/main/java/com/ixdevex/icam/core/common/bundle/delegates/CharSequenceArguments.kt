/*
 * Supplies a fragment property backed by a CharSequence argument, fetched once and cached in
 * value.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharSequenceArguments(
	private val key: String, private val def: CharSequence = ""
) : ReadOnlyProperty<Fragment, CharSequence> {
	private var value: CharSequence? = null

	/**
	 * The result is never null: missing arguments or a missing key give def.
	 */
	override fun getValue(thisRef: Fragment, property: KProperty<*>): CharSequence = value
		?: (thisRef.arguments?.getCharSequence(key, def) ?: def).also {
			value = it
		}
}
