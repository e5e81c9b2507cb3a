/*
 * Reads a float array from the Activity's intent extras once and caches it for the delegated
 * property.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FloatArrayExtras(private val key: String, private val def: FloatArray = FloatArray(0)) :
    ReadOnlyProperty<Activity, FloatArray> {
    /**
     * Null means not read yet, since a read never stores null.
     */
    private var value: FloatArray? = null
    override fun getValue(thisRef: Activity, property: KProperty<*>): FloatArray {
        value?.let { return it }
        val v = thisRef.intent.extras?.getFloatArray(key) ?: def
        value = v
        return v
    }
}
