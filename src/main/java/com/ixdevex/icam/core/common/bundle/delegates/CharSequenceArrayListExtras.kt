/*
 * Supplies an activity property backed by a CharSequence ArrayList intent extra, cached after the
 * first read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharSequenceArrayListExtras(
	private val key: String,
	private val def: ArrayList<CharSequence> = arrayListOf()
) : ReadOnlyProperty<Activity, ArrayList<CharSequence>> {
	private var value: ArrayList<CharSequence>? = null

	/**
	 * Missing extras or key give def, which is cached like a real value.
	 */
	override fun getValue(thisRef: Activity, property: KProperty<*>): ArrayList<CharSequence> =
		value ?: (thisRef.intent.extras?.getCharSequenceArrayList(key) ?: def).also { value = it }
}
