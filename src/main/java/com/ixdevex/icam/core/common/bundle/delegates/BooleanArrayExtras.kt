/*
 * Activity property delegate that reads a BooleanArray from the intent extras on first access and
 * returns the same cached array afterwards.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BooleanArrayExtras(
    private val key: String,
    private val def: BooleanArray = booleanArrayOf(),
) : ReadOnlyProperty<Activity, BooleanArray> {

    private var value: BooleanArray? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): BooleanArray {
        return value ?: run {
            // Reads the intent held at first access; a later setIntent is not picked up once a
            // value is cached.
            val extras = thisRef.intent.extras
            val newVal = extras?.getBooleanArray(key) ?: def
            value = newVal
            newVal
        }
    }

}
