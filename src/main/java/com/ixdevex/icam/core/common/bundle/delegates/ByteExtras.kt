/*
 * Supplies an activity property backed by a Byte intent extra, read once and cached for later
 * reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class ByteExtras(private val key: String, private val def: Byte = 0) :
	ReadOnlyProperty<Activity, Byte> {
	private var value: Byte? = null

	/**
	 * Missing extras or key yield def.
	 */
	override fun getValue(thisRef: Activity, property: KProperty<*>): Byte = value
		?: (thisRef.intent.extras?.getByte(key, def) ?: def).also {
			value = it
		}
}
