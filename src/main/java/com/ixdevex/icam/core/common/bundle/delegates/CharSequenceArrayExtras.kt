/*
 * Supplies an activity property backed by a CharSequence array intent extra, looked up once and
 * then cached.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharSequenceArrayExtras(
	private val key: String,
	private val def: Array<CharSequence> = emptyArray()
) : ReadOnlyProperty<Activity, Array<CharSequence>> {
	private var value: Array<CharSequence>? = null

	/**
	 * A missing extras bundle or key returns def.
	 */
	override fun getValue(thisRef: Activity, property: KProperty<*>): Array<CharSequence> =
		value ?: (thisRef.intent.extras?.getCharSequenceArray(key) ?: def).also { value = it }
}
