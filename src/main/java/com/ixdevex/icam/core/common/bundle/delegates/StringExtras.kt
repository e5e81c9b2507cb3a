/*
 * Lazily reads a String extra from the Activity's intent and caches it, so the Bundle is read only
 * once.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StringExtras(private val key: String, private val def: String = "") : ReadOnlyProperty<Activity, String> {
    private var value: String? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): String {
        return value ?: let {
            // Safe calls on both intent and extras send either null case to def, as does a missing
            // key.
            thisRef.intent?.extras?.getString(key, def) ?: def
        }.also { value = it }
    }
}
