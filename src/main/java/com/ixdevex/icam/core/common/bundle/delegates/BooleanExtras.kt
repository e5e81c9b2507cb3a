/*
 * Activity property delegate that reads a Boolean from the intent extras on first access and
 * caches it for every later read.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BooleanExtras(
    private val key: String,
    private val def: Boolean = false,
) : ReadOnlyProperty<Activity, Boolean> {

    private var value: Boolean? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): Boolean {

        value?.let { return it }

        val extras = thisRef.intent.extras
        // A missing key or absent extras both give def.
        val newVal = extras?.getBoolean(key, def) ?: def
        value = newVal
        return newVal
    }
}
