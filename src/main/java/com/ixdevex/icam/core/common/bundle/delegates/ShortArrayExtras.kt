/*
 * Reads a short array from the Activity's intent extras on first access and caches it for all
 * later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ShortArrayExtras(
    private val key: String,
    private val def: ShortArray = shortArrayOf(),
) : ReadOnlyProperty<Activity, ShortArray> {
    private var value: ShortArray? = null

    override fun getValue(
        thisRef: Activity,
        property: KProperty<*>,
    ): ShortArray {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            // Absent extras or a missing key yield def, which is cached as well.
            val v = thisRef.intent.extras?.getShortArray(key) ?: def
            v.also { value = it }
        }
    }
}
