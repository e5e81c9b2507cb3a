/*
 * Reads an ArrayList of Parcelables from a Fragment's arguments on first access and caches it.
 * Arguments that are still null at that moment make def the permanent result.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.os.Build
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.util.ArrayList
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ParcelableArrayListArguments<T : Parcelable>(
    private val key: String,
    private val def: ArrayList<T> = arrayListOf(),
) : ReadOnlyProperty<Fragment, ArrayList<T>> {
    private var value: ArrayList<T>? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>,
    ): ArrayList<T> {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            val arguments = thisRef.arguments
            val v = if (arguments != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Asks only for Parcelable since T is erased. The cast below checks no
                    // elements, so a wrong element type fails only where it is used as T.
                    arguments.getParcelableArrayList(key, Parcelable::class.java)
                } else {
                    arguments.getParcelableArrayList<T>(key)
                } ?: def
            } else {
                def
            }
            (v as ArrayList<T>).also { value = it }
        }
    }
}
