package com.tg.ad.core.common.mmkv

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 自定义 MMKV 属性委托。
 * T 是属性的类型 (例如 String, Int)。
 *
 * @param key MMKV 中用于存取数据的唯一标识符。
 * @param defaultValue 属性的默认值，当 MMKV 中不存在对应 key 时返回。
 * @param fileId MMKV 存储文件的 ID。
 */
class MMKVDelegates<T>(
    private val key: String,
    private val defaultValue: T,
    private val fileId: String
) : ReadWriteProperty<Any, T> {

    /**
     * 获取属性值的回调函数。
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // 调用 MMKVWrapper 按类型读取
        return MMKVWrapper.getValue(key, defaultValue, fileId)
    }

    /**
     * 设置属性值的回调函数。
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // 调用 MMKVWrapper 按类型写入
        MMKVWrapper.setValue(key, value, fileId)
    }
}
