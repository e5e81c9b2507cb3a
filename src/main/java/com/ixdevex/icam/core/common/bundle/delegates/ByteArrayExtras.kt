/*
 * Activity property delegate that reads a ByteArray from the intent extras on first access and
 * returns the same cached array afterwards.
 */
package com.ixdevex.icam.core.common.bundle.delegates

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ByteArrayExtras(
    private val key: String,
    private val def: ByteArray = byteArrayOf(),
) : ReadOnlyProperty<Activity, ByteArray> {

    private var value: ByteArray? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): ByteArray {
        return value ?: run {
            val extras = thisRef.intent.extras
            // A missing key, a value of another type or absent extras all fall back to def.
            val newVal = extras?.getByteArray(key) ?: def
            value = newVal
            newVal
        }
    }
}
