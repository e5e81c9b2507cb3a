/*
 * Reads a long array from the Activity's intent extras on first access and caches it for later
 * reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LongArrayExtras(
    private val key: String,
    private val def: LongArray = longArrayOf(),
) : ReadOnlyProperty<Activity, LongArray> {
    private var value: LongArray? = null

    override fun getValue(
        thisRef: Activity,
        property: KProperty<*>,
    ): LongArray {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            // No extras or no key gives def, which is cached like a found value.
            val v = thisRef.intent.extras?.getLongArray(key) ?: def
            v.also { value = it }
        }
    }
}
