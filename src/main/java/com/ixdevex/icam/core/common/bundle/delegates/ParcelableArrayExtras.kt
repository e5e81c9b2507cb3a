/*
 * Reads a Parcelable array from the Activity's intent extras once, falling back to def, and caches
 * it. The lookups return a Parcelable[], so the result is rebuilt with def's runtime array class
 * before it is returned as Array<T>.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import android.os.Build
import android.os.Parcelable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ParcelableArrayExtras<out T : Parcelable>(
    private val key: String,
    private val def: Array<out T>,
) : ReadOnlyProperty<Activity, Array<out T>> {
    private var value: Array<out T>? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(
        thisRef: Activity,
        property: KProperty<*>,
    ): Array<out T> {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            val extras = thisRef.intent.extras
            val v = if (extras != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // T is erased at runtime, so the typed lookup asks only for Parcelable
                    // elements. The result is then copied into an array of def's element type below.
                    extras.getParcelableArray(key, Parcelable::class.java)
                } else {
                    extras.getParcelableArray(key)
                } ?: def
            } else {
                def
            }
            // A missing key leaves v as def, so no copy is made. With def = emptyArray<Item>() and
            // a stored Parcelable[3], a new Item[3] is filled.
            val arr = if (v.javaClass == def.javaClass) {
                v
            } else {
                (java.lang.reflect.Array.newInstance(def.javaClass.componentType, v.size) as Array<Any?>).also {
                    // Throws ArrayStoreException if any element is not of def's component type.
                    System.arraycopy(v, 0, it, 0, v.size)
                }
            }
            (arr as Array<out T>).also { value = it }
        }
    }
}
