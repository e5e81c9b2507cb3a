/*
 * Reads a Serializable from the Activity's intent extras on first access and caches it, returning
 * def when the extras or the key are absent.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import android.os.Build
import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SerializableExtras<out T : Serializable>(
    private val key: String,
    private val def: T,
) : ReadOnlyProperty<Activity, T> {
    private var value: T? = null

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(
        thisRef: Activity,
        property: KProperty<*>,
    ): T {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            val extras = thisRef.intent.extras
            val v = if (extras != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The lookup class is def's runtime class.
                    extras.getSerializable(key, def::class.java)
                } else {
                    // Before API 33 the lookup is untyped, and the cast to T below is unchecked
                    // because T is erased.
                    extras.getSerializable(key)
                } ?: def
            } else {
                def
            }
            (v as T).also { value = it }
        }
    }
}
