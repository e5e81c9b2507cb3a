/*
 * Reads a float from the Activity's intent extras on first access and caches it for later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FloatExtras(private val key: String, private val def: Float = 0.0f) :
    ReadOnlyProperty<Activity, Float> {
    private var value: Float? = null
    override fun getValue(thisRef: Activity, property: KProperty<*>): Float {
        value?.let { return it }
        // getFloat returns def for an absent key; the elvis handles null extras.
        val v = thisRef.intent.extras?.getFloat(key, def) ?: def
        value = v
        return v
    }
}
