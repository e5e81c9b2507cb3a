/*
 * Reads a Parcelable from a Fragment's arguments on first access and caches it. If arguments are
 * still null at that moment, def is cached and arguments set later are ignored, so read it only
 * after arguments are set.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.os.Build
import android.os.Parcelable
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ParcelableArguments<out T : Parcelable>(
    private val key: String,
    private val def: T,
) : ReadOnlyProperty<Fragment, T> {
    private var value: T? = null

    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>,
    ): T {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            val arguments = thisRef.arguments
            val v = if (arguments != null) {
                // Android 13 (API 33) added the class-checked getParcelable, and older versions
                // only have the untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The lookup class is Parcelable, so any stored subclass is returned as T,
                    // matching the untyped lookup below.
                    arguments.getParcelable(key, Parcelable::class.java) as T?
                } else {
                    arguments.getParcelable<T>(key)
                } ?: def
            } else {
                def
            }
            v.also { value = v }
        }
    }
}
