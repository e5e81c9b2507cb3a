/*
 * Reads an ArrayList of Parcelables from the Activity's intent extras on first access and caches
 * it, returning def when the extras or the key are absent.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import android.os.Build
import android.os.Parcelable
import java.util.ArrayList
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ParcelableArrayListExtras<T : Parcelable>(
    private val key: String,
    private val def: ArrayList<T> = arrayListOf(),
) : ReadOnlyProperty<Activity, ArrayList<T>> {
    private var value: ArrayList<T>? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(
        thisRef: Activity,
        property: KProperty<*>,
    ): ArrayList<T> {
        val temp = value
        return if (temp != null) {
            // The cached list itself is returned on each read, so edits to it persist across
            // reads. When def was used, def itself is what gets edited.
            temp
        } else {
            val extras = thisRef.intent.extras
            val v = if (extras != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelableArrayList(key, Parcelable::class.java)
                } else {
                    extras.getParcelableArrayList<T>(key)
                } ?: def
            } else {
                def
            }
            (v as ArrayList<T>).also { value = it }
        }
    }
}
