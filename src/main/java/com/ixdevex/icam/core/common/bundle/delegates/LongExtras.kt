/*
 * Reads a Long from the Activity's intent extras once and caches it, so later changes to the
 * intent are not seen.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LongExtras(
    private val key: String,
    private val def: Long = 0,
) : ReadOnlyProperty<Activity, Long> {
    private var value: Long? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): Long {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            // getLong gives def when the key is missing, and the elvis covers null extras.
            val v = thisRef.intent.extras?.getLong(key, def) ?: def
            v.also { value = it }
        }
    }
}
