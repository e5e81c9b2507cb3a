/*
 * Lazily reads a Short extra from the Activity's intent and caches it, so the Bundle is read only
 * on the first access.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ShortExtras(private val key: String, private val def: Short = 0) : ReadOnlyProperty<Activity, Short> {
    private var value: Short? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): Short {
        var tmp = value
        if (tmp == null) {
            // def is used both when the key is absent and when the intent has no extras; the cache
            // is never cleared, so later intent changes are not seen.
            tmp = thisRef.intent.extras?.getShort(key, def) ?: def
            value = tmp
        }
        return tmp
    }
}
