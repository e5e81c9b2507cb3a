/*
 * Reads a Serializable from a Fragment's arguments on first access and caches it, with def filling
 * in when the arguments or the key are missing.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.os.Build
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SerializableArguments<out T : Serializable>(
    private val key: String,
    private val def: T,
) : ReadOnlyProperty<Fragment, T> {
    private var value: T? = null

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Requests def's runtime class, so the stored value is expected to be of that
                    // class or a subclass. For example, def = 0L asks for java.lang.Long.
                    arguments.getSerializable(key, def::class.java)
                } else {
                    arguments.getSerializable(key)
                } ?: def
            } else {
                def
            }
            (v as T).also { value = it }
        }
    }
}
