/*
 * Keeps a persistent list of device ids, joined by commas into one string stored through
 * MMKVDelegates, so callers can mark a device as newly added, test for it, and clear the list.
 */
package com.tg.app.activity.device.squeal

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates
import kotlin.jvm.JvmStatic
import kotlin.text.isBlank

/**
 * 蜂鸣相关配置
 */
object SquealConfig {

    private const val STORAGE_FILE = "squeal_config"
    private var newDeviceIds by MMKVDelegates("new_device_ids", "", STORAGE_FILE)
    private const val SEPARATOR_DEVICE_ID = ","

    /**
     * 增加新设备 id
     */
    @JvmStatic
    fun addNewDeviceId(id: String) {
        if (id.isBlank()) return
        newDeviceIds = if (newDeviceIds.isBlank()) id else "${newDeviceIds}${SEPARATOR_DEVICE_ID}${id}"
    }

    /**
     * 判断 id 是新添加的设备
     */
    @JvmStatic
    fun isNewlyAddedDevice(id: String): Boolean {
        if (id.isBlank()) return false
        // This is a substring test on the joined string, so with "ab,cd" stored, both "ab" and "b"
        // return true.
        return newDeviceIds.contains(id)
    }

    /**
     * 新设备 id 数据重置
     */
    @JvmStatic
    fun reset() {
        newDeviceIds = ""
    }

}
