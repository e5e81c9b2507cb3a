/*
 * Supplies an activity property backed by a Char intent extra, cached after the first lookup.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharExtras(private val key: String, private val def: Char = ' ') :
	ReadOnlyProperty<Activity, Char> {
	private var value: Char? = null

	/**
	 * Def covers both missing extras and a missing key.
	 */
	override fun getValue(thisRef: Activity, property: KProperty<*>): Char = value
		?: (thisRef.intent.extras?.getChar(key, def) ?: def).also { value = it }
}
