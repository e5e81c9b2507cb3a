/*
 * Reads a Parcelable from the Activity's intent extras on first access, falling back to def, and
 * caches the result for later reads.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import android.os.Build
import android.os.Parcelable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ParcelableExtras<out T : Parcelable>(
    private val key: String,
    private val def: T,
) : ReadOnlyProperty<Activity, T> {
    private var value: T? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            // The intent is accessed null-safely here, so a null intent also yields def.
            val extras = thisRef.intent?.extras
            val v = if (extras != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The lookup class is Parcelable, since T is erased at runtime.
                    extras.getParcelable(key, Parcelable::class.java) as T?
                } else {
                    // Untyped lookup for versions before API 33. T is erased, so no type check
                    // happens here.
                    extras.getParcelable<T>(key)
                } ?: def
            } else {
                def
            }
            v.also { value = v }
        }
    }
}
