/*
 * Supplies a fragment property backed by a DoubleArray argument, cached after the first read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class DoubleArrayArguments(
	private val key: String,
	private val def: DoubleArray = doubleArrayOf()
) : ReadOnlyProperty<Fragment, DoubleArray> {
	private var value: DoubleArray? = null
	/**
	 * A null lookup resolves to def; value is null only before the first access.
	 */
	override fun getValue(thisRef: Fragment, property: KProperty<*>): DoubleArray = value
		?: (thisRef.arguments?.getDoubleArray(key) ?: def).also { value = it }
}
