/*
 * Reads a double from the Activity's intent extras once and caches it, so later changes to the
 * intent are not seen.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class DoubleExtras(private val key: String, private val def: Double = 0.0) :
    ReadOnlyProperty<Activity, Double> {
    private var value: Double? = null
    override fun getValue(thisRef: Activity, property: KProperty<*>): Double {
        value?.let { return it }
        // getDouble already returns def for an absent key; the elvis covers null extras.
        val v = thisRef.intent.extras?.getDouble(key, def) ?: def
        value = v
        return v
    }
}
