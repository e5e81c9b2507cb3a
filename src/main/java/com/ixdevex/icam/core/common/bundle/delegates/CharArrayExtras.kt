/*
 * Supplies an activity property backed by a CharArray intent extra, cached after the first read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class CharArrayExtras(private val key: String, private val def: CharArray = charArrayOf()) :
	ReadOnlyProperty<Activity, CharArray> {
	private var value: CharArray? = null

	/**
	 * Absent extras or key resolve to def, which is then cached too.
	 */
	override fun getValue(thisRef: Activity, property: KProperty<*>): CharArray = value
		?: (thisRef.intent.extras?.getCharArray(key) ?: def).also { value = it }
}
