package com.ixdevex.icam.core.common.mmkv

import com.tencent.mmkv.MMKV
import java.io.Serializable

/**
 * Stored and read types must match: a key written as Long must be read with a Long default.
 */
object MMKVWrapper {

    /**
     * 获取 MMKV 实例。
     * [file] 为 null 或无法按 ID 获取时，使用默认实例 MMKV.defaultMMKV()
     * @param file String
     * @return MMKV
     */
    private fun getMMKV(file: String? = null): MMKV = when (file) {
        null -> MMKV.defaultMMKV()
        else -> MMKV.mmkvWithID(file) ?: MMKV.defaultMMKV()
    }

    /**
     * 通过键获取值，若不存在返回传入的默认值
     */
    fun <T> getValue(key: String, default: T, file: String? = null): T {
        val mmkv = getMMKV(file)
        // The branch follows the runtime type of default, so the default's type decides which
        // decode call runs.
        val res: Any? = when (default) {
            is Int -> mmkv.decodeInt(key, default)
            is Long -> mmkv.decodeLong(key, default)
            is Float -> mmkv.decodeFloat(key, default)
            is Double -> mmkv.decodeDouble(key, default)
            is Boolean -> mmkv.decodeBool(key, default)
            is ByteArray -> mmkv.decodeBytes(key, default)
            is String -> mmkv.decodeString(key, default)
            // 不支持的类型不抛出，而是把异常对象作为结果返回
            else -> IllegalArgumentException("The type used by key $key is not supported")
        }
        @Suppress("UNCHECKED_CAST")
        return res as T
    }

    /**
     * 保存值，通过键
     */
    fun <T> setValue(key: String, value: T, file: String? = null): Serializable {
        val mmkv = getMMKV(file)
        // The branch follows the runtime type of value, so a nullable T holding null falls to the
        // else branch.
        return when (value) {
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is Double -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is ByteArray -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            // 不支持的类型不抛出，而是把异常对象作为结果返回
            else -> IllegalArgumentException("The type used by key $key is not supported")
        }
    }
}
