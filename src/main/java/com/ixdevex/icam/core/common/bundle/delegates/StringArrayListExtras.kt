/*
 * Lazily reads a String ArrayList extra from the Activity's intent on first access and caches it
 * for all later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StringArrayListExtras(private val key: String, private val def: ArrayList<String> = arrayListOf()) :
    ReadOnlyProperty<Activity, ArrayList<String>> {
    private var value: ArrayList<String>? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): ArrayList<String> {
        return value ?: let {
            // Falls back to def for missing extras or key; the same list instance is returned each
            // time, so changes to it persist.
            thisRef.intent.extras?.getStringArrayList(key) ?: def
        }.also { value = it }
    }
}
