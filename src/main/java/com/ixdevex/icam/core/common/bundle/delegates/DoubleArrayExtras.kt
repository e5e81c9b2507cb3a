/*
 * Reads a double array from the Activity's intent extras on first access and keeps it for all
 * later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class DoubleArrayExtras(private val key: String, private val def: DoubleArray = DoubleArray(0)) :
    ReadOnlyProperty<Activity, DoubleArray> {
    private var value: DoubleArray? = null
    override fun getValue(thisRef: Activity, property: KProperty<*>): DoubleArray {
        value?.let { return it }
        // Null extras or an absent key yield def, and def is cached too.
        val v = thisRef.intent.extras?.getDoubleArray(key) ?: def
        value = v
        return v
    }
}
