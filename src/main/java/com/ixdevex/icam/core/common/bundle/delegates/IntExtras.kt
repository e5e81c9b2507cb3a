/*
 * Reads an int from the Activity's intent extras on first access and caches it.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntExtras(private val key: String, private val def: Int = 0) :
    ReadOnlyProperty<Activity, Int> {
    private var value: Int? = null
    override fun getValue(thisRef: Activity, property: KProperty<*>): Int {
        value?.let { return it }
        // getInt supplies def for an absent key; the elvis covers null extras.
        val v = thisRef.intent.extras?.getInt(key, def) ?: def
        value = v
        return v
    }
}
