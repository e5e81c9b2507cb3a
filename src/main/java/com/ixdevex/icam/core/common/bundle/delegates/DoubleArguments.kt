/*
 * Supplies a fragment property backed by a Double argument, cached after the first read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class DoubleArguments(
	private val key: String,
	private val def: Double = 0.0
) : ReadOnlyProperty<Fragment, Double> {
	private var value: Double? = null
	/**
	 * Def, 0.0 by default, covers missing arguments or key.
	 */
	override fun getValue(thisRef: Fragment, property: KProperty<*>): Double = value
		?: (thisRef.arguments?.getDouble(key, def) ?: def).also { value = it }
}
