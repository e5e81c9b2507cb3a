/*
 * Reads an int array from the Activity's intent extras once and caches it, so later reads skip the
 * bundle.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntArrayExtras(private val key: String, private val def: IntArray = IntArray(0)) :
    ReadOnlyProperty<Activity, IntArray> {
    private var value: IntArray? = null
    override fun getValue(thisRef: Activity, property: KProperty<*>): IntArray {
        value?.let { return it }
        // Absent key or null extras gives def.
        val v = thisRef.intent.extras?.getIntArray(key) ?: def
        value = v
        return v
    }
}
