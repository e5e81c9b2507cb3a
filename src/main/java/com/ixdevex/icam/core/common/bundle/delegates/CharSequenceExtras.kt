/*
 * Supplies an activity property backed by a CharSequence intent extra, cached after the first
 * read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharSequenceExtras(
	private val key: String, private val def: CharSequence = ""
) : ReadOnlyProperty<Activity, CharSequence> {
	private var value: CharSequence? = null

	/**
	 * A null intent, extras bundle or key all fall back to def.
	 */
	override fun getValue(thisRef: Activity, property: KProperty<*>): CharSequence = value
		?: (thisRef.intent?.extras?.getCharSequence(key, def) ?: def).also { value = it }
}
