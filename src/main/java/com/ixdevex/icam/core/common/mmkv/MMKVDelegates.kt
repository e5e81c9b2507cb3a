package com.ixdevex.icam.core.common.mmkv

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate over MMKVWrapper: def is returned when key is absent, and null file uses the
 * default instance.
 */
class MMKVDelegates<T>(
    private val key: String,
    private val def: T,
    private val file: String? = null
) : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        MMKVWrapper.getValue(key, def, file)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        MMKVWrapper.setValue(key, value, file)
    }
}
