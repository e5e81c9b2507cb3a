package com.ixdevex.icam.core.common.bundle.delegates

import android.os.Build
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.util.Arrays
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Caches the first read, so later changes to the Fragment arguments are not seen through this
 * delegate.
 */
class ParcelableArrayArguments<out T : Parcelable>(
    private val key: String,
    private val def: Array<out T>,
) : ReadOnlyProperty<Fragment, Array<out T>> {
    private var value: Array<out T>? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>,
    ): Array<out T> {
        val temp = value
        return if (temp != null) {
            temp
        } else {
            val arguments = thisRef.arguments
            val v = if (arguments != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // T is erased at runtime, so the typed lookup asks only for Parcelable
                    // elements. The result is then copied into an array of def's runtime type below.
                    arguments.getParcelableArray(key, Parcelable::class.java)
                } else {
                    arguments.getParcelableArray(key)
                } ?: def
            } else {
                def
            }
            val typed = if (def.javaClass.isInstance(v)) v else Arrays.copyOf(v, v.size, def.javaClass)
            (typed as Array<out T>).also { value = it }
        }
    }
}
