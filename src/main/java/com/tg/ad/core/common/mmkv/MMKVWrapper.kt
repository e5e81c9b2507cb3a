/*
 * Reads and writes MMKV values, picking the decode or encode call from the runtime type of the
 * default value or the value being stored. Each call looks up the store for the given file ID, and
 * MMKVDelegates routes property reads and writes through here.
 */
package com.tg.ad.core.common.mmkv

import com.tencent.mmkv.MMKV
import java.io.Serializable

/**
 * MMKV 库的封装工具类，按值的类型进行存取操作。
 */
object MMKVWrapper {

    /**
     * A null ID falls back to the default instance, but the public methods pass a non-null ID, so
     * they always use the per-ID store.
     */
    private fun getMMKV(fileId: String? = null) = fileId?.let { MMKV.mmkvWithID(it) } ?: MMKV.defaultMMKV()

    fun containsKey(key: String, fileId: String): Boolean = getMMKV(fileId).containsKey(key)

    /**
     * 通用的获取值方法。
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, defaultValue: T, fileId: String): T {
        return with (getMMKV(fileId)) {
            // A null defaultValue matches none of the branches and falls to else.
            when (defaultValue) {
                is Int -> decodeInt(key, defaultValue)
                is Long -> decodeLong(key, defaultValue)
                is Float -> decodeFloat(key, defaultValue)
                is Double -> decodeDouble(key, defaultValue)
                is Boolean -> decodeBool(key, defaultValue)
                is ByteArray -> decodeBytes(key, defaultValue)
                is String -> decodeString(key, defaultValue)
                // 不支持的类型返回异常对象，而不是抛出
                else -> IllegalArgumentException("The type used by key $key is not supported")
            }
        } as T

    }

    fun <T> setValue(key: String, value: T, fileId: String): Serializable {
        return with (getMMKV(fileId)) {
            // Supported types return the Boolean result of encode; Boolean and
            // IllegalArgumentException are both Serializable, which gives the declared return
            // type.
            when (value) {
                is Int -> encode(key, value)
                is Long  -> encode(key, value)
                is Float  -> encode(key, value)
                is Double  -> encode(key, value)
                is Boolean  -> encode(key, value)
                is ByteArray  -> encode(key, value)
                is String  -> encode(key, value)
                // 不支持的类型返回异常对象，而不是抛出
                else -> IllegalArgumentException("The type used by key $key is not supported")
            }
        }
    }
}
