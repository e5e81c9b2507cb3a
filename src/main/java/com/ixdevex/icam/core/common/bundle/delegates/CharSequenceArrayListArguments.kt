/*
 * Supplies a fragment property backed by a CharSequence ArrayList argument, cached after the first
 * read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharSequenceArrayListArguments(
	private val key: String,
	private val def: ArrayList<CharSequence> = arrayListOf()
) : ReadOnlyProperty<Fragment, ArrayList<CharSequence>> {
	private var value: ArrayList<CharSequence>? = null

	/**
	 * Later reads return the same cached list instance, so edits to it persist.
	 */
	override fun getValue(thisRef: Fragment, property: KProperty<*>): ArrayList<CharSequence> =
		value
			?: (thisRef.arguments?.getCharSequenceArrayList(key)
				?: def)
				.also { value = it }
}
