/*
 * Reads an Integer ArrayList from the Activity's intent extras once and keeps the resulting list
 * for later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class IntArrayListExtras(private val key: String, private val def: ArrayList<Int> = ArrayList()) :
    ReadOnlyProperty<Activity, ArrayList<Int>> {
    private var value: ArrayList<Int>? = null
    override fun getValue(thisRef: Activity, property: KProperty<*>): ArrayList<Int> {
        value?.let { return it }
        // Null extras or an absent key fall back to def, which is then cached.
        val v = thisRef.intent.extras?.getIntegerArrayList(key) ?: def
        value = v
        return v
    }
}
