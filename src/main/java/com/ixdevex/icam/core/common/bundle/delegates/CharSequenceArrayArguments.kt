/*
 * Supplies a fragment property backed by a CharSequence array argument, read on first access and
 * cached afterwards.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharSequenceArrayArguments(
	private val key: String,
	private val def: Array<CharSequence> = emptyArray()
) : ReadOnlyProperty<Fragment, Array<CharSequence>> {
	private var value: Array<CharSequence>? = null

	/**
	 * Once cached, later changes to the arguments bundle are not seen.
	 */
	override fun getValue(thisRef: Fragment, property: KProperty<*>): Array<CharSequence> =
		value ?: (thisRef.arguments?.getCharSequenceArray(key) ?: def).also { value = it }
}
