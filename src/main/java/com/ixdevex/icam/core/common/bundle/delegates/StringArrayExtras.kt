/*
 * Lazily reads a String array extra from the Activity's intent on first access and keeps that same
 * array for later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StringArrayExtras(private val key: String, private val def: Array<String> = emptyArray()) :
    ReadOnlyProperty<Activity, Array<String>> {
    private var value: Array<String>? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): Array<String> {
        return value ?: let {
            // def is used when extras are missing or the key holds no array; changes made to the
            // returned array persist.
            thisRef.intent.extras?.getStringArray(key) ?: def
        }.also { value = it }
    }
}
